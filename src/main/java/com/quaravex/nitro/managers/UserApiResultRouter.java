/*
 * Forwards an API result, with a captured UserManager, to one of three static UserManager
 * handlers: onOpenPasscodeSettingsResult for kind 0, onCheckTermsAndConditionsResult for kind 1
 * and onDeleteDeviceInfoResult for any other kind.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that forwards its result, with the captured manager, to the
 * UserManager handler that kind selects.
 */
public final class UserApiResultRouter
        implements APIManager.ApiManagerCallback,
                   Serializable {

    public final int kind;
    /**
     * Handed explicitly as the first argument, because the handlers are called through the class
     * and not on an instance.
     */
    public final UserManager manager;

    public UserApiResultRouter(UserManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        // Here the caller supplies kind, so a value such as 5 silently takes the
        // onDeleteDeviceInfoResult branch.
        switch (kind) {
            case 0: UserManager.onOpenPasscodeSettingsResult(manager, response, params, resultObj, contextData, requestCode); break;
            case 1: UserManager.onCheckTermsAndConditionsResult(manager, response, params, resultObj, contextData, requestCode); break;
            default: UserManager.onDeleteDeviceInfoResult(manager, response, params, resultObj, contextData, requestCode); break;
        }
    }
}
