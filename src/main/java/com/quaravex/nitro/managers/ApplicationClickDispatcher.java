/*
 * Routes a Library click to one of three ApplicationManager handlers, picked by the action code
 * fixed at construction; all six onClick arguments pass through unchanged.
 */
package com.quaravex.nitro.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;

import java.util.HashMap;

public final class ApplicationClickDispatcher implements Library.OnClickListener {
    /** Selects the action: 0 login, 1 logout, otherwise like or login. */
    public final int action;
    public final ApplicationManager applicationManager;

    public ApplicationClickDispatcher(ApplicationManager applicationManager, int i) {
        this.action = i;
        this.applicationManager = applicationManager;
    }

    @Override
    public final void onClick(Context context, String str, View view, HashMap hashMap, Library.ClickCallback clickCallback, String str2) {
        switch (this.action) {
            case 0:
                this.applicationManager.userLogin(context, str, view, hashMap, clickCallback, str2);
                return;
            case 1:
                this.applicationManager.userLogout(context, str, view, hashMap, clickCallback, str2);
                return;
            default:
                // Every code other than 0 and 1, negative ones included, lands here; this static
                // handler takes the manager as its first argument rather than being called on it.
                ApplicationManager.changeLikeOrLogin(this.applicationManager, context, str, view, hashMap, clickCallback, str2);
                return;
        }
    }
}
