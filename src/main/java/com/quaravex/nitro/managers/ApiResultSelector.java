/*
 * Routes an API result to one of three static handlers without holding any state besides kind, so
 * one instance can serve any number of requests. onResult switches on kind: 0 goes to
 * ApplicationManager.handleDeviceLimitResponse, 1 to UserManager.onPushNotificationOptionResult,
 * and anything else to UserManager.onFetchUserUuidResult.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Stateless API callback; kind selects the ApplicationManager or UserManager
 * method that receives the result.
 */
public final class ApiResultSelector
        implements APIManager.ApiManagerCallback,
                   Serializable {

    /**
     * Shared instances for kinds 0, 1 and 2. Because kind is final and nothing else is stored,
     * callers can reuse them instead of building new ones.
     */
    public static final ApiResultSelector applicationRoute = new ApiResultSelector(0);
    public static final ApiResultSelector userLoginRoute = new ApiResultSelector(1);
    public static final ApiResultSelector userRoute = new ApiResultSelector(2);

    public final int kind;

    public ApiResultSelector(int kind) {
        this.kind = kind;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        switch (kind) {
            case 0: ApplicationManager.handleDeviceLimitResponse(response, params, resultObj, contextData, requestCode); break;
            case 1: UserManager.onPushNotificationOptionResult(response, params, resultObj, contextData, requestCode); break;
            default: UserManager.onFetchUserUuidResult(response, params, resultObj, contextData, requestCode); break;
        }
    }
}
