/*
 * Carries the objects needed to finish a login-related request and hands them, with the API
 * result, to one of two static handlers when the call returns. Each constructor fixes kind and
 * stores its arguments in shared fields, so those fields hold different types depending on kind.
 * onResult casts them back, sending kind 0 to UserManager$6.handlePositiveResponse and any other
 * kind to UserManager.onUserLoginResult.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import android.app.Dialog;
import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.OperationCallback;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that forwards its result, with the captured objects, to
 * UserManager$6 (kind 0) or to UserManager's login result handling.
 */
public final class LoginApiResultRouter
        implements APIManager.ApiManagerCallback,
                   Serializable {

    public final int kind;
    /**
     * Declared Object because the two constructors store different types here: a UserManager with
     * kind 1 and a UserManager$6 with kind 0. callback, context and extra vary the same way.
     */
    public final Object manager;
    public final Object callback;
    public final Object context;
    public final Dialog dialog;
    public final Object extra;

    public LoginApiResultRouter(UserManager manager, UserManager.LoginCallback callback, Context context,
                         Dialog dialog, String profileId) {
        this.kind = 1;
        this.manager = manager;
        this.callback = callback;
        this.context = context;
        this.dialog = dialog;
        // The profile id string travels in extra and is cast back to String for onUserLoginResult.
        this.extra = profileId;
    }

    public LoginApiResultRouter(UserManager$6 manager, HashMap callback, OperationCallback context,
                         Dialog dialog, Library.ClickCallback publishResult) {
        this.kind = 0;
        this.manager = manager;
        this.callback = callback;
        this.context = context;
        this.dialog = dialog;
        this.extra = publishResult;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        switch (kind) {
            case 0: UserManager$6.handlePositiveResponse((UserManager$6) manager, (HashMap) callback,
                     (OperationCallback) context, dialog, (Library.ClickCallback) extra,
                     response, params, resultObj, contextData, requestCode); break;
            default: UserManager.onUserLoginResult((UserManager) manager, (UserManager.LoginCallback) callback,
                     (Context) context, dialog, (String) extra,
                     response, params, resultObj, contextData, requestCode); break;
        }
    }
}
