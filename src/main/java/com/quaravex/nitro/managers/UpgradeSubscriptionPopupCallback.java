/*
 * Handles the two buttons of the subscription upgrade confirmation popup, using the article,
 * callbacks and ids captured at construction. Both buttons publish a confirmation analytics event
 * with the target type id. Cancelling ends the article's PURCHASING operation and reports
 * onCanceled. Confirming shows a loading dialog and sends an lcm upgradeSubscription request. Its
 * response either refetches subscriptions before reporting success, or shows an error and reports
 * failure; both paths end the PURCHASING operation and dismiss the loading dialog.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import android.app.Dialog;
import android.content.Context;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

class UpgradeSubscriptionPopupCallback implements UserManager.PopupClickCallback {
    public final UserManager userManager;
    public final Object targetSubscriptionTypeId;
    public final Context context;
    public final HashMap articleData;
    public final OperationCallback operationCallback;
    public final Library.ClickCallback clickCallback;
    public final String subscriptionId;

    public UpgradeSubscriptionPopupCallback(UserManager userManager, Object obj, Context context, HashMap hashMap, OperationCallback operationCallback, Library.ClickCallback clickCallback, String str) {
        this.userManager = userManager;
        this.targetSubscriptionTypeId = obj;
        this.context = context;
        this.articleData = hashMap;
        this.operationCallback = operationCallback;
        this.clickCallback = clickCallback;
        this.subscriptionId = str;
    }

    /**
     * Runs only after the post-upgrade subscription refetch; the PURCHASING operation is ended
     * through failOperation here as well, and the click callback is not notified on this path.
     */
    private static void onSubscriptionsFetched(HashMap articleData, OperationCallback operationCallback, Dialog loadingDialog) {
        Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
        if (operationCallback != null) {
            operationCallback.onSucceeded(articleData);
        }
        loadingDialog.dismiss();
    }

    private void onUpgradeResponse(HashMap articleData, OperationCallback operationCallback, Dialog loadingDialog,
            Library.ClickCallback clickCallback, Call call, HashMap responseHeaders, Object result, Object error, int httpStatusCode) {
        // Both a success status and a non-null result are required; a success status with a null
        // result takes the error branch.
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode) && result != null) {
            this.userManager.fetchSubscriptions(() -> onSubscriptionsFetched(articleData, operationCallback, loadingDialog));
        } else {
            // The empty array means the message has no format arguments.
            ApplicationManager.showMessage(R.string.consumerDescription_INTERNAL_SERVER_ERROR, new Object[0]);
            Library.getStateManager().failOperation(articleData, ArticleState.PURCHASING);
            if (operationCallback != null) {
                operationCallback.onFailed(articleData);
            }
            loadingDialog.dismiss();
            Utils.notifyClickCallback(clickCallback);
        }
    }

    @Override
    public void onNegativeButtonClick(NitroDialog dialog) {
        AnalyticPublicationsProvider.ConfirmationResponse response = AnalyticPublicationsProvider.ConfirmationResponse.Cancelled;
        // String.valueOf turns a null type id into the string null rather than throwing.
        String str = String.valueOf(this.targetSubscriptionTypeId);
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubUpgradeConfirmationResponseEvent(response, str, null));
        Library.getStateManager().failOperation(this.articleData, ArticleState.PURCHASING);
        if (this.operationCallback != null) {
            this.operationCallback.onCanceled(this.articleData);
        }
        Utils.notifyClickCallback(this.clickCallback);
    }

    @Override
    public void onPositiveButtonClick(NitroDialog dialog) {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubUpgradeConfirmationResponseEvent(AnalyticPublicationsProvider.ConfirmationResponse.Confirmed, String.valueOf(this.targetSubscriptionTypeId), null));
        // The loading dialog is created before the request so the response handler can dismiss it
        // on either outcome.
        Dialog loadingDialog = DialogUtils.showLoadingDialog(this.context, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        // The body names the target type, the APP channel and immediately set to true; the
        // subscription id is passed to performCall separately from these parameters.
        params.put("typeId", this.targetSubscriptionTypeId);
        params.put("requestChannel", "APP");
        params.put("immediately", Boolean.TRUE);
        HashMap articleData = this.articleData;
        OperationCallback operationCallback = this.operationCallback;
        Library.ClickCallback clickCallback = this.clickCallback;
        APIManager.getInstance().performCall("lcm", "upgradeSubscription",
                (call, responseHeaders, result, error, httpStatusCode) -> onUpgradeResponse(articleData, operationCallback, loadingDialog, clickCallback, call, responseHeaders, result, error, httpStatusCode),
                this.subscriptionId, params);
    }
}
