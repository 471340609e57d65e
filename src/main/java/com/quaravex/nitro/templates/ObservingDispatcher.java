/*
 * Routes observed updates either to one of two menu-item badge handlers on RenderableActivity or
 * to GamesUserManager's promo popup handler. The constructor fixes the route, and onUpdate passes
 * the stored pair and the new data through.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.view.MenuItem;

import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.interfaces.Observing;

public final class ObservingDispatcher implements Observing {
    // selects which handler onUpdate forwards to
    public final int kind;
    public final Object target;
    public final Object argument;

    public ObservingDispatcher(RenderableActivity activity, MenuItem menuItem, int variant) {
        // Variant is stored as given: 0 and 1 select the two badge handlers, and any other value
        // falls to the promo handler.
        this.kind = variant;
        this.target = activity;
        this.argument = menuItem;
    }

    public ObservingDispatcher(Object owner, Context context) {
        this.kind = 2;
        this.target = owner;
        this.argument = context;
    }

    @Override
    public final void onUpdate(Object data) {
        switch (this.kind) {
            case 0:
                RenderableActivity.forwardMenuItemBadgeShowOnce((RenderableActivity) this.target, (MenuItem) this.argument, data);
                break;
            case 1:
                RenderableActivity.forwardMenuItemBadgeShowOnChange((RenderableActivity) this.target, (MenuItem) this.argument, data);
                break;
            default:
                // Data is cast to Boolean here, so a non-Boolean update on this route throws
                // ClassCastException.
                GamesUserManager.handlePromoPopupPositiveClick(this.target, (Context) this.argument, (Boolean) data);
                break;
        }
    }
}
