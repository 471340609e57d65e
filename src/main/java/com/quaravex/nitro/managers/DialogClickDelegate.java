package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;

/**
 * Dialog delegate that passes the captured manager and context, with the
 * click arguments, to the UserManager handler that kind selects.
 */
public final class DialogClickDelegate
        implements NitroDialog.NitroDialogDelegate {

    public final int kind;
    public final UserManager manager;
    public final Context context;

    public DialogClickDelegate(UserManager manager, Context context, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.context = context;
    }

    /**
     * Kind 0 handles the terms dialog's negative button, and any other value handles deactivation.
     * The captured manager and context go ahead of the click arguments.
     */
    @Override public final void onClick(NitroDialog dialog, int index, Object result, Library.ClickCallback response) {
        switch (kind) {
            case 0: UserManager.onAcceptTermsNegativeButtonResult(manager, context, dialog, index, result, response); break;
            default: UserManager.onDeactivateSubscriptionClicked(manager, context, dialog, index, result, response); break;
        }
    }
}
