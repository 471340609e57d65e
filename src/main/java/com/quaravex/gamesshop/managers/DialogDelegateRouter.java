/*
 * Routes a NitroDialog button click to one of two static handlers and passes all four arguments
 * unchanged: GAMES_DELEGATE to GamesApplicationManager, APPLICATION_DELEGATE to
 * ApplicationManager.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.managers.ApplicationManager;

public final class DialogDelegateRouter implements NitroDialog.NitroDialogDelegate {
    public static final DialogDelegateRouter GAMES_DELEGATE = new DialogDelegateRouter(0);
    public static final DialogDelegateRouter APPLICATION_DELEGATE = new DialogDelegateRouter(1);
    public final int kind;

    /**
     * Any value other than 0 acts like APPLICATION_DELEGATE.
     */
    public DialogDelegateRouter(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(NitroDialog p1, int p2, Object p3, Library.ClickCallback p4) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager.dismissCurrencyValidationDialog(p1, p2, p3, p4);
                break;
            default:
                ApplicationManager.handleDialogButton(p1, p2, p3, p4);
                break;
        }
    }
}
