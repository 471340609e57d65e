/*
 * Turns an API result into a call on one of two static handlers, passing along three values
 * captured at construction. The constructor that builds the instance fixes kind. onResult switches
 * on kind to pick ApplicationManager.notifyLikeArticleFlagChanged or
 * UserManager.onDeactivatePersonalizationResult, and casts target and extra back to the types that
 * constructor accepted.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import android.app.Dialog;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that forwards its result, together with the captured target,
 * flag and extra object, to ApplicationManager (kind 0) or UserManager.
 */
public final class ApiResultRouter
        implements APIManager.ApiManagerCallback,
                   Serializable {

    /**
     * Set only by the constructors: 0 for the HashMap form and 1 for the UserManager form. In
     * onResult any value other than 0 takes the UserManager branch.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object extra;

    public ApiResultRouter(UserManager target, boolean flag, Dialog extra) {
        this.kind = 1;
        this.target = target;
        this.flag = flag;
        this.extra = extra;
    }

    public ApiResultRouter(HashMap target, boolean flag, Library.ClickCallback extra) {
        this.kind = 0;
        this.target = target;
        this.flag = flag;
        this.extra = extra;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        switch (kind) {
            case 0: ApplicationManager.notifyLikeArticleFlagChanged((HashMap) target,
                     flag, (Library.ClickCallback) extra, response, params, resultObj, contextData, requestCode); break;
            default: UserManager.onDeactivatePersonalizationResult((UserManager) target,
                     flag, (Dialog) extra, response, params, resultObj, contextData, requestCode); break;
        }
    }
}
