package com.quaravex.nitro.model;

/**
 * Stored count of the user's actions, and whether the latest one should trigger the follow-up
 * (the opt-in notification popup). Kept in settings through Gson, so the fields are its form.
 */
public class UserAction {

    private final int userActionCount;
    private final boolean shouldPerformAction;

    public UserAction(int userActionCount, boolean shouldPerformAction) {
        this.userActionCount = userActionCount;
        this.shouldPerformAction = shouldPerformAction;
    }

    public int getUserActionCount() {
        return userActionCount;
    }

    public boolean getShouldPerformAction() {
        return shouldPerformAction;
    }
}
