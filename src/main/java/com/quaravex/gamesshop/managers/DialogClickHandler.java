/*
 * Dialog button delegate that captures a target object and a payload map at construction. Each
 * click is forwarded, together with both, to a handler chosen by mode. Modes 0 and 1 treat the
 * target as a Context. The second constructor fixes mode 2 and supplies a GamesApplicationManager
 * target.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.templates.RenderableCellMySubscriptions;

import java.util.HashMap;

public final class DialogClickHandler implements NitroDialog.NitroDialogDelegate{
    /**
     * onClick casts this to the type its mode needs, so the runtime type must match the mode. A
     * plain Context paired with mode 2 or higher would throw ClassCastException.
     */
    public final Object target;
    public final HashMap params;
    public final int mode;

    /**
     * A mode of 2 or more passed here takes the default branch, which casts target to
     * GamesApplicationManager.
     */
    public DialogClickHandler(Context activityContext, HashMap dataToCheck,int mode) {
        this.mode = mode;
        target = activityContext;
        params = dataToCheck;

    }

    public DialogClickHandler(GamesApplicationManager manager, HashMap payload) {
        this.mode = 2;
        target = manager;
        params = payload;

    }

    @Override
    public void onClick(NitroDialog dialog, int which, Object data, Library.ClickCallback finished) {
        switch(mode) {
            case 0 :
                GamesApplicationManager.onCancelSubscriptionDialogClick((Context) target, params, dialog, which, data, finished);
                break;
            case 1:
                RenderableCellMySubscriptions.onRestoreDialogButtonClicked((Context) target, params, dialog, which, data, finished);
                break;
            default :
                GamesApplicationManager.onSubscriptionManagementDialogClick((GamesApplicationManager) target, params, dialog, which, data, finished);
        }
    }
}
