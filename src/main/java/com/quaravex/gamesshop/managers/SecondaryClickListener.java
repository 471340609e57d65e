/*
 * Shares six static click handlers as Library.OnClickListener constants, one for each kind from 0
 * to 5, and onClick forwards its six arguments unchanged. Kinds 0 and 1 reach
 * GamesApplicationManager, and the rest reach ApplicationManager.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.HashMap;

public final class SecondaryClickListener implements Library.OnClickListener {
    public static final SecondaryClickListener CASE_ZERO = new SecondaryClickListener(0);
    public static final SecondaryClickListener CASE_ONE = new SecondaryClickListener(1);
    public static final SecondaryClickListener CASE_TWO = new SecondaryClickListener(2);
    public static final SecondaryClickListener CASE_THREE = new SecondaryClickListener(3);
    public static final SecondaryClickListener CASE_FOUR = new SecondaryClickListener(4);
    public static final SecondaryClickListener CASE_FIVE = new SecondaryClickListener(5);
    public final int kind;

    /**
     * Any int is accepted, and values outside 0 to 4 behave like CASE_FIVE.
     */
    public SecondaryClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(Context context, String clickActionName, View clickingView,
                              HashMap params, Library.ClickCallback callback,
                              String clickContext) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onPushNotificationToggle(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 1:
                GamesApplicationManager.onPushOptInBannerAccepted(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 2:
                ApplicationManager.openActivityByName(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 3:
                ApplicationManager.verifyPinLoginClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            case 4:
                ApplicationManager.showPopupClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
            // Kind 5 and any unlisted value end here.
            default:
                ApplicationManager.handleAppProtocolCheckBoxClick(context, clickActionName, clickingView, params, callback, clickContext);
                break;
        }
    }
}
