/*
 * Adapts the Library.OnClickListener interface to seven static click handlers and picks one by a
 * fixed kind. The seven shared constants cover kinds 0 to 6, so one constant can be registered on
 * any number of views. Each onClick passes its six arguments through unchanged.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.HashMap;

public final class ApplicationClickListener implements Library.OnClickListener {
    /**
     * Kinds 0 to 2 reach GamesApplicationManager handlers, and kinds 3 to 6 reach
     * ApplicationManager handlers.
     */
    public static final ApplicationClickListener CASE_ZERO = new ApplicationClickListener(0);
    public static final ApplicationClickListener CASE_ONE = new ApplicationClickListener(1);
    public static final ApplicationClickListener CASE_TWO = new ApplicationClickListener(2);
    public static final ApplicationClickListener CASE_THREE = new ApplicationClickListener(3);
    public static final ApplicationClickListener CASE_FOUR = new ApplicationClickListener(4);
    public static final ApplicationClickListener CASE_FIVE = new ApplicationClickListener(5);
    public static final ApplicationClickListener CASE_SIX = new ApplicationClickListener(6);
    public final int kind;

    /**
     * Any int is accepted, and every value outside 0 to 5 behaves like CASE_SIX.
     */
    public ApplicationClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(Context context, String clickActionName, View clickingView,
                              HashMap params, Library.ClickCallback callback,
                              String clickContext) {
        // Each branch forwards context, action name, view, params, callback and click context in
        // that order, and nothing is returned to the caller.
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onUninstallGameButtonClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 1:
                GamesApplicationManager.onPushOptInButtonClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 2:
                GamesApplicationManager.onSubscriptionCancellationClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 3:
                ApplicationManager.handlePushNotificationToggle(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 4:
                ApplicationManager.lcmLoginClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 5:
                ApplicationManager.renderStructureFromClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            // Reached by kind 6 and by any unlisted kind, such as 7 or -1.
            default:
                ApplicationManager.handleAppProtocolClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
        }
    }
}
