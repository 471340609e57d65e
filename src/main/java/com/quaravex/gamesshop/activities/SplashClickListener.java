/*
 * Handles dialog button clicks. For a SplashActivity, the caller's kind picks the dismiss, confirm
 * or download error handler, each of which also receives the dialog and the clicked button. The
 * Activity constructor sets kind 3, which just finishes that activity.
 */
package com.quaravex.gamesshop.activities;

import android.app.Activity;
import android.content.DialogInterface;

public final class SplashClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public SplashClickListener(SplashActivity activity, int k) {
        kind = k;
        target = activity;
    }
    public SplashClickListener(Activity a) { kind = 3; target = a; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: SplashActivity.onProcessUpdateDialogDismissed((SplashActivity) target, dialog, which); break;
            case 1: SplashActivity.onProcessUpdateDialogConfirmed((SplashActivity) target, dialog, which); break;
            case 2: SplashActivity.onHandleDownloadErrorClick((SplashActivity) target, dialog, which); break;
            // Ignores the dialog and the pressed button; any kind above 2 ends here.
            default: ((Activity) target).finish(); break;
        }
    }
}
