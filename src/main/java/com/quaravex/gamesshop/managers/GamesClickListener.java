/*
 * Binds a GamesApplicationManager instance to one of eleven click handlers and passes it, ahead of
 * the six click arguments, to the handler for its kind. Each instance is built with its own
 * manager and kind rather than taken from shared constants, so the same kind can serve different
 * managers.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class GamesClickListener implements Library.OnClickListener {
    public final GamesApplicationManager manager;
    public final int kind;
    /**
     * The switch has only a default branch, so the manager is stored for every kind.
     */
    public GamesClickListener(GamesApplicationManager manager, int kind) {
        this.kind = kind;
        switch (kind) {
            default:
                this.manager = manager;
                break;
        }
    }

    @Override
    public final void onClick(Context context, String clickActionName, View clickingView,
                              HashMap params, Library.ClickCallback callback,
                              String clickContext) {
        // Kinds 0 to 9 each select one handler. The manager is always passed first, and the click
        // arguments follow unchanged.
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onGameActionButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 1:
                GamesApplicationManager.onAutoLoginButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 2:
                GamesApplicationManager.onLoginButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 3:
                GamesApplicationManager.onClickUrlButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 4:
                GamesApplicationManager.onGameVideoButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 5:
                GamesApplicationManager.onVoucherButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 6:
                GamesApplicationManager.onNewsletterButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 7:
                GamesApplicationManager.onPurchaseOptionClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 8:
                GamesApplicationManager.onSubscriptionPopupButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 9:
                GamesApplicationManager.onSubscribeButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
            // Kind 10 and any other value, negative or above 10, end here, so an unknown kind runs
            // onRestoreButtonClick rather than failing.
            default:
                GamesApplicationManager.onRestoreButtonClick(manager, context, clickActionName, clickingView, params, callback, clickContext);
                break;
        }
    }
}
