/*
 * Routes a NitroDialog button click by kind. USER_DELEGATE only dismisses the dialog, while the
 * other two instances hand the dialog, int, payload and callback to GamesApplicationManager
 * handlers.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;

public final class DialogDelegateSelector implements NitroDialog.NitroDialogDelegate {
    public static final DialogDelegateSelector USER_DELEGATE = new DialogDelegateSelector(0);
    public static final DialogDelegateSelector APPLICATION_DELEGATE = new DialogDelegateSelector(1);
    public static final DialogDelegateSelector HELPER_DELEGATE = new DialogDelegateSelector(2);
    public final int kind;

    public DialogDelegateSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(NitroDialog p1, int p2, Object p3, Library.ClickCallback p4) {
        switch (this.kind) {
            case 0:
                // Ignores the other arguments, so this branch does not invoke the callback it is
                // given.
                p1.dismiss();
                break;
            case 1:
                GamesApplicationManager.dismissSubscriptionFailedDialog(p1, p2, p3, p4);
                break;
            // Kind 2 and any value other than 0 or 1 end here.
            default:
                GamesApplicationManager.dismissPurchaseStatusDialog(p1, p2, p3, p4);
                break;
        }
    }
}
