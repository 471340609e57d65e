package com.quaravex.nitro.model;

/**
 * Asks the navigation views to select the item with the given id.
 */
public class NavigationEvent {

    private final String id;

    public NavigationEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
