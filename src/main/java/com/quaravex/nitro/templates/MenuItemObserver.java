/*
 * Ties a menu item's badge to an activity: on each update it forwards the activity, menu item,
 * stored value, key and new data to RenderableActivity's badge-count or badge-visibility handler.
 */
package com.quaravex.nitro.templates;

import android.view.MenuItem;

import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.tools.Property;

public final class MenuItemObserver implements Observing {
    // 0: badge count change, otherwise badge visibility change
    public final int kind;
    public final RenderableActivity activity;
    public final MenuItem menuItem;
    /**
     * Holds an Integer or a Property; kind records which, so onUpdate casts it correctly.
     */
    public final Object value;
    public final String key;

    public MenuItemObserver(RenderableActivity activity, MenuItem menuItem, Property value, String key) {
        // The Property overload sets kind 1 and the Integer overload kind 0, so the static type of
        // the third argument picks the handler.
        this.kind = 1;
        this.activity = activity;
        this.menuItem = menuItem;
        this.value = value;
        this.key = key;
    }

    public MenuItemObserver(RenderableActivity activity, MenuItem menuItem, Integer value, String key) {
        this.kind = 0;
        this.activity = activity;
        this.menuItem = menuItem;
        this.value = value;
        this.key = key;
    }

    @Override
    public final void onUpdate(Object data) {
        switch (this.kind) {
            case 0:
                RenderableActivity.forwardMenuItemBadgeCountChange(this.activity, this.menuItem, (Integer) this.value, this.key, data);
                break;
            default:
                RenderableActivity.forwardMenuItemBadgeVisibilityChange(this.activity, this.menuItem, (Property) this.value, this.key, data);
                break;
        }
    }
}
