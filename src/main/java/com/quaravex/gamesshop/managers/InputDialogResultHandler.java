/*
 * Captures state for two API requests and forwards the APIManager result to the matching routine.
 * Kind 0 keeps a Dialog, callback, NitroDialog, String and TextInputLayout for
 * GamesApplicationManager$27.submitNewsletterResult. Kind 1 keeps a manager, map, Context and View
 * for an expired subscription check. The Object fields are typed per kind and cast back in
 * onResult.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import retrofit2.Call;
import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

public final class InputDialogResultHandler implements APIManager.ApiManagerCallback, Serializable {
    public final Object owner;
    public final Library.ClickCallback callback;
    public final Object data;
    /**
     * Declared Object because kind 0 stores a String here and kind 1 stores a Context.
     */
    public final Object context;
    public final Object view;
    public final int kind;
    /**
     * Here the context parameter receives a String and the view parameter receives a
     * TextInputLayout, whatever their names suggest.
     */
    public InputDialogResultHandler(Dialog owner, Library.ClickCallback callback, NitroDialog data, String context, TextInputLayout view) {
        this.kind = 0;
        this.owner = owner;
        this.callback = callback;
        this.data = data;
        this.context = context;
        this.view = view;
    }
    public InputDialogResultHandler(GamesApplicationManager owner, HashMap data, Context context, View view, Library.ClickCallback callback) {
        this.kind = 1;
        this.owner = owner;
        this.data = data;
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public final void onResult(Call response, HashMap responseResult, Object object1, Object object2, int i) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager$27.submitNewsletterResult((Dialog) this.owner, this.callback, (NitroDialog) this.data, (String) this.context, (TextInputLayout) this.view, response, responseResult, object1, object2, i);
                break;
            // Only kind 1 reaches here, and the result values follow the captured ones just as in
            // kind 0.
            default:
                GamesApplicationManager.onExpiredSubscriptionCheckResult((GamesApplicationManager) this.owner, (HashMap) this.data, (Context) this.context, (View) this.view, this.callback, response, responseResult, object1, object2, i);
                break;
        }
    }
}
