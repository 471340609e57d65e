/*
 * Routes a NitroDialog click to one of two static handlers chosen by kind, passing the dialog,
 * request code, result object and click callback through unchanged.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;

/**
 * Stateless dialog delegate; kind selects the handler that receives the
 * click arguments.
 */
public final class DialogClickRouter
        implements NitroDialog.NitroDialogDelegate {

    /**
     * Shared instances: kind 0 reaches UserManager$17.handleCancelDialogResult, and kind 1, like
     * any value other than 0, reaches UserManager.onPausedSubscriptionDialogClicked.
     */
    public static final DialogClickRouter cancelDelegate = new DialogClickRouter(0);
    public static final DialogClickRouter okDelegate = new DialogClickRouter(1);

    public final int kind;

    public DialogClickRouter(int kind) {
        this.kind = kind;
    }

    @Override public final void onClick(NitroDialog nitroDialog, int requestCode, Object object, Library.ClickCallback clickCallback) {
        switch (kind) {
            case 0: UserManager$17.handleCancelDialogResult(nitroDialog, requestCode, object, clickCallback); break;
            default: UserManager.onPausedSubscriptionDialogClicked(nitroDialog, requestCode, object, clickCallback); break;
        }
    }
}
