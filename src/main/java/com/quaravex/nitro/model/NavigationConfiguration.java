package com.quaravex.nitro.model;

import o9.j_2;

/**
 * Wraps a single navigation items value. The constructor and the setter store the reference as
 * given.
 */
public class NavigationConfiguration {
    private j_2 mNavigationItems;

    public NavigationConfiguration(j_2 navigationItems) {
        this.mNavigationItems = navigationItems;
    }

    public j_2 getNavigationItems() {
        return mNavigationItems;
    }

    public void setNavigationItems(j_2 navigationItems) {
        this.mNavigationItems = navigationItems;
    }
}
