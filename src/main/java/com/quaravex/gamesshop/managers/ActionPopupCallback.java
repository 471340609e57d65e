/*
 * Holds the arguments of one deferred GamesApplicationManager call and replays them when a library
 * action finishes or a single-button popup is clicked. Each constructor fixes kind and fills the
 * shared fields, and the callbacks cast the fields back to that constructor's types. Kinds 0 and 1
 * are used through onActionFinished, and kind 2 is used through onPopupButtonClicked.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.UserManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActionPopupCallback implements Library.ActionCallback, UserManager.SingleButtonPopupClickCallback {
    public final Object manager;
    public final HashMap params;
    /**
     * Holds a HashMap for kind 0, a String for kind 1 and an ArrayList for kind 2.
     */
    public final Object extra;
    public final Context context;
    public final Library.ClickCallback callback;
    /**
     * Set only by the constructors to 0, 1 or 2, according to which overload built the instance.
     */
    public final int kind;
    public ActionPopupCallback(GamesApplicationManager$18 manager, HashMap params, HashMap extra, Context context, Library.ClickCallback callback) {
        this.kind = 0;
        this.manager = manager;
        this.params = params;
        this.extra = extra;
        this.context = context;
        this.callback = callback;
    }
    public ActionPopupCallback(GamesApplicationManager$20 manager, HashMap params, Context context, Library.ClickCallback callback, String extra) {
        this.kind = 1;
        this.manager = manager;
        this.params = params;
        this.context = context;
        this.callback = callback;
        this.extra = extra;
    }
    public ActionPopupCallback(GamesApplicationManager manager, Context context, HashMap params, ArrayList extra, Library.ClickCallback callback) {
        this.kind = 2;
        this.manager = manager;
        this.context = context;
        this.params = params;
        this.extra = extra;
        this.callback = callback;
    }

    /**
     * Appends the success flag after the stored arguments and calls the routine for this kind.
     */
    @Override
    public final void onActionFinished(boolean succeeded) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager$18.handleSucceededCallback((GamesApplicationManager$18) this.manager, this.params, (HashMap) this.extra, this.context, this.callback, succeeded);
                break;
            // Every kind other than 0 lands here, so this branch assumes the fields came from the
            // GamesApplicationManager$20 constructor; a kind 2 instance would fail these casts.
            default:
                GamesApplicationManager$20.invokeSubscribeSucceededAction((GamesApplicationManager$20) this.manager, this.params, this.context, this.callback, (String) this.extra, succeeded);
                break;
        }
    }

    /**
     * Ignores kind and casts for the third constructor's types, so only kind 2 instances can take
     * this call.
     */
    @Override
    public final void onPopupButtonClicked() {
        GamesApplicationManager.consumeFirstSubscription((GamesApplicationManager) this.manager, this.context, this.params, (ArrayList) this.extra, this.callback);
    }
}
