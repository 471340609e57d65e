/*
 * Holds navigation items as a Gson JsonArray; the constructor and setter keep the caller's array
 * reference, so both sides see later changes.
 */
package com.quaravex.nitro.model;

import com.google.gson.JsonArray;

public class NavigationConfiguration {
    private JsonArray mNavigationItems;

    public NavigationConfiguration(JsonArray navigationItems) {
        this.mNavigationItems = navigationItems;
    }

    public JsonArray getNavigationItems() {
        return mNavigationItems;
    }

    public void setNavigationItems(JsonArray navigationItems) {
        this.mNavigationItems = navigationItems;
    }
}
