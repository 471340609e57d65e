/*
 * Dialog delegate with two preset behaviours. Mode 0 forwards the click to
 * dismissLoginFailedDialog, and every other mode handles it inline.
 */
package com.quaravex.gamesshop.managers;

import android.content.DialogInterface;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;

public final class PurchaseDialogClickHandler implements NitroDialog.NitroDialogDelegate {
     public static final PurchaseDialogClickHandler purchaseAction = new PurchaseDialogClickHandler(0);

     public static final PurchaseDialogClickHandler dismissAction = new PurchaseDialogClickHandler(1);

    public final int mode;

    public PurchaseDialogClickHandler(int id) {
        mode = id;
    }
    @Override
    public void onClick(NitroDialog dialog, int which, Object data, Library.ClickCallback finished) {
        switch(mode) {
            case 0 :
                GamesApplicationManager.dismissLoginFailedDialog(dialog, which, data, finished);
                break;
            default:
                // Only the positive button dismisses the dialog and clears the stored purchase
                // identifier. Other buttons leave both as they are.
                if (which == DialogInterface.BUTTON_POSITIVE) {

                    dialog.dismiss();
                    NitroApplication.getInstance().getSettingsManager().purchaseIdentifier.setValue(null);

                }
                // The callback is optional. When it is given, it is notified for every button, not
                // just the positive one.
                if (finished != null) {
                    finished.isFinished();
                }

        }
    }
}
