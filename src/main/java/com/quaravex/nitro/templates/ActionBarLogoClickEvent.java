package com.quaravex.nitro.templates;

/**
 * Simple event to handle the click on logo in action bar.
 */

class ActionBarLogoClickEvent {

    /**
     * Carries no fields, so receivers react to the event type alone.
     */
    public ActionBarLogoClickEvent() {}
}
