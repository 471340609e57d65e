/*
 * Defers one of two GamesApplicationManager routines until isFinished is called and keeps that
 * routine's arguments in fields. Kind 0 pairs the callback with a HashMap payload, and kind 1
 * pairs it with an EventBusNitroEventHelper payload.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.tools.EventBusNitroEventHelper;

import java.util.HashMap;

public final class ClickCallbackRouter implements Library.ClickCallback {
    public final Library.ClickCallback callback;
    public final Object payload;
    public final int kind;
    public ClickCallbackRouter(Library.ClickCallback callback, HashMap payload) {
        this.kind = 0;
        this.callback = callback;
        this.payload = payload;
    }
    public ClickCallbackRouter(EventBusNitroEventHelper payload, Library.ClickCallback callback) {
        this.kind = 1;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void isFinished() {
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onInAppPurchaseCancelled(this.callback, (HashMap) this.payload);
                break;
            // Only kind 1 reaches here, because the constructors set no other value; the payload
            // cast relies on that.
            default:
                GamesApplicationManager.cancelHelperAndNotify((EventBusNitroEventHelper) this.payload, this.callback);
                break;
        }
    }
}
