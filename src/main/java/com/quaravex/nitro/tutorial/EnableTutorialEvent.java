package com.quaravex.nitro.tutorial;

/**
 * Turns showing tutorial overlays on or off.
 */
public class EnableTutorialEvent {

    private final boolean enabled;

    public EnableTutorialEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
