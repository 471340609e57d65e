/*
 * Handles dialog cancellation for the splash screen and for the spending limit flow. It casts
 * target back according to kind and forwards the dialog to the matching static handler.
 */
package com.quaravex.gamesshop.activities;

import android.content.DialogInterface;

import com.quaravex.gamesshop.managers.GamesUserManager;

public final class SplashCancelListener implements DialogInterface.OnCancelListener {

    public final int kind;
    public final Object target;

    /**
     * The caller supplies kind: 0 routes to the update dialog handler and 1 to the progress dialog
     * handler. Any other value reaches the spending limit branch.
     */
    public SplashCancelListener(SplashActivity activity, int k) { kind = k; target = activity; }
    public SplashCancelListener(GamesUserManager.SpendingLimitCallback callback) { kind = 2; target = callback; }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0: SplashActivity.onProcessUpdateDialogCancelled((SplashActivity) target, dialog); break;
            case 1: SplashActivity.onProgressDialogCancelled((SplashActivity) target, dialog); break;
            default: GamesUserManager.handleSpendingLimitCancel((GamesUserManager.SpendingLimitCallback) target, dialog); break;
        }
    }
}
