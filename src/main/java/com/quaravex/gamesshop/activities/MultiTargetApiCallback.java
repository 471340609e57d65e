/*
 * Bundles eleven API manager result routes into one Serializable callback. Each route pairs a
 * receiver with one companion object, such as a view, a map, a runnable or a nested callback. The
 * constructor's parameter types fix kind. onResult casts target and callback back to those types
 * and forwards them, with the call, map, two payload objects and status code, to a static handler
 * on the details activity, dialog builder, flavor delegation, streaming tracker or user manager.
 */
package com.quaravex.gamesshop.activities;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import retrofit2.Call;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.interfaces.FlavorDelegation;
import com.quaravex.nitro.managers.StreamingTrackingManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.OperationCallback;

import java.io.Serializable;
import java.util.HashMap;

public final class MultiTargetApiCallback implements APIManager.ApiManagerCallback, Serializable {

    /**
     * Runs from 0 to 10; kind 10 has no case and is served by default, as would any value above 9.
     */
    public final int kind;
    public final Object target;
    /**
     * For kind 4, both target and callback are HashMaps, passed to the tracking handler in the
     * order the constructor received them.
     */
    public final Object callback;

    public MultiTargetApiCallback(RenderableGamesDetailsActivity activity, View view) { kind = 0; target = activity; callback = view; }
    public MultiTargetApiCallback(RenderableGamesDetailsActivity activity, JsonObject badges) { kind = 1; target = activity; callback = badges; }
    public MultiTargetApiCallback(NitroDialogBuilder builder, RenderableFrameLayout layout) { kind = 2; target = builder; callback = layout; }
    public MultiTargetApiCallback(FlavorDelegation delegation, OperationCallback operationCallback) { kind = 3; target = delegation; callback = operationCallback; }
    public MultiTargetApiCallback(HashMap first, HashMap second) { kind = 4; target = first; callback = second; }
    public MultiTargetApiCallback(UserManager userManager, Runnable runnable) { kind = 5; target = userManager; callback = runnable; }
    public MultiTargetApiCallback(UserManager userManager, Activity activity) { kind = 6; target = userManager; callback = activity; }
    /**
     * The parameter named callback shadows the field, so this.callback is needed here and in the
     * OperationCallback constructor. Kinds 3 and 9 both take an OperationCallback but differ in
     * receiver type.
     */
    public MultiTargetApiCallback(UserManager userManager, APIManager.ApiManagerCallback callback) { kind = 7; target = userManager; this.callback = callback; }
    public MultiTargetApiCallback(UserManager.SubscribeCallback subscribeCallback, Dialog dialog) { kind = 8; target = subscribeCallback; callback = dialog; }
    public MultiTargetApiCallback(UserManager userManager, OperationCallback callback) { kind = 9; target = userManager; this.callback = callback; }
    public MultiTargetApiCallback(UserManager userManager, Library.ActionCallback actionCallback) { kind = 10; target = userManager; callback = actionCallback; }

    @Override
    public void onResult(Call r, HashMap q, Object text, Object res, int s) {
        switch (kind) {
            case 0: RenderableGamesDetailsActivity.forwardRatingSubmitted((RenderableGamesDetailsActivity)target, (View)callback, r, q, text, res, s); break;
            case 1: RenderableGamesDetailsActivity.forwardMarketingBadgesResult((RenderableGamesDetailsActivity) target, (JsonObject) callback, r, q, text, res, s); break;
            case 2: NitroDialogBuilder.onFrameLayoutResult((NitroDialogBuilder) target, (RenderableFrameLayout) callback, r, q, text, res, s); break;
            case 3: forwardToFlavor(r, q, text, res, s); break;
            case 4: StreamingTrackingManager.handleTrackingResponse((HashMap)target, (HashMap)callback, r, q, text, res, s); break;
            case 5: UserManager.onFetchSubscriptionsResult((UserManager)target, (Runnable)callback, r, q, text, res, s); break;
            case 6: UserManager.onRequestSubscriptionsResult((UserManager)target, (Activity)callback, r, q, text, res, s); break;
            case 7: UserManager.onRedeemVoucherResult((UserManager)target, (APIManager.ApiManagerCallback)callback, r, q, text, res, s); break;
            case 8: UserManager.onVerifyInAppSubscriptionResult((UserManager.SubscribeCallback)target, (Dialog)callback, r, q, text, res, s); break;
            case 9: UserManager.onFetchUserDataResult((UserManager)target, (OperationCallback)callback, r, q, text, res, s); break;
            default: UserManager.onActionCallbackResult((UserManager)target, (Library.ActionCallback)callback, r, q, text, res, s); break;
        }
    }

    /**
     * Kind 3's cast-and-forward lives in this private helper instead of inline in the switch.
     */
    private void forwardToFlavor(Call response, HashMap map, Object data, Object extra, int code) {
        FlavorDelegation.handleDeviceIdCallback((FlavorDelegation)target, (OperationCallback)callback, response, map, data, extra, code);
    }
}
