package com.quaravex.nitro.tools;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Prerequisites that must be met before a click action runs, in the order they are listed.
 */
public enum Action {
    AUTHENTICATED,
    SUBSCRIBED,
    PASSCODE,
    GEOLOCATION,
    RESTRICTED;

    /**
     * Parses a comma-separated list such as "authenticated,subscribed" (case-insensitive, spaces
     * allowed). Unknown names are left out; null or empty gives an empty deque.
     */
    public static Deque<Action> valueOfIfKnown(String prerequisites) {
        Deque<Action> actions = new ArrayDeque<>();
        if (prerequisites == null) return actions;

        for (String name : prerequisites.split(",")) {
            for (Action action : values()) {
                if (action.name().equalsIgnoreCase(name.trim())) {
                    actions.add(action);
                    break;
                }
            }
        }
        return actions;
    }
}
