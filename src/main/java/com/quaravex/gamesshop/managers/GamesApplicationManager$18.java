/*
 * Receives the result of a subscription activation for an article. The no-argument onSucceeded and
 * the no-argument and map-argument cancel and fail methods pass this callback to
 * OperationCallbacks helpers. onSucceeded(HashMap) shows an activation popup. Declining it refunds
 * the subscription stored in the purchaseIdentifier setting and notifies the click callback.
 * Accepting it runs handleSucceededCallback with forceDownload true, which consumes the
 * subscription for articles with a content type and shows a success message.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.OperationCallbacks;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

/**
 * Operation callback that shows the activation popup once a subscription was activated.
 */
class GamesApplicationManager$18 implements OperationCallback {

    public final GamesApplicationManager manager;
    public final HashMap articleData;
    public final Context context;
    public final Library.ClickCallback clickCallback;

    public GamesApplicationManager$18(GamesApplicationManager manager, HashMap data, Context context, Library.ClickCallback clickCallback) {
        this.manager = manager;
        this.articleData = data;
        this.context = context;
        this.clickCallback = clickCallback;
    }


    public void onCanceled() {
        OperationCallbacks.startOperation(this);
    }

    @Override
    public void onCanceled(HashMap params) {
        OperationCallbacks.startOperationWithParams(this, params);
    }

    public void onFailed() {
        OperationCallbacks.stopOperation(this);
    }

    @Override
    public void onFailed(HashMap params) {
        OperationCallbacks.stopOperationWithParams(this, params);
    }


    /**
     * Shows the activation popup; a negative click refunds the subscription.
     *
     * @param map the activation data
     */

    public void onSucceeded(HashMap<String, Object> map) {
        // The same action callback is also passed to refundSubscription, so that call can lead to
        // handleSucceededCallback as well, with whatever flag it supplies.
        Library.ActionCallback callback = forceDownload -> handleSucceededCallback(this, map, articleData, context, clickCallback, forceDownload);

        NitroApplication.getInstance().getUserManager().showActivationPopup(NitroApplication.getCurrentActivity(), new UserManager.ActivationPopupClickCallback() {
            @Override
            public void onNegativeButtonClicked() {
                // The refund uses the purchaseIdentifier setting as read when the button is
                // clicked, not a value captured when the popup opened.
                manager.refundSubscription(context, SettingsManager.getInstance().purchaseIdentifier.value(), callback);
                Utils.notifyClickCallback(clickCallback);
            }

            @Override
            public void onPositiveButtonClicked() {
                callback.onActionFinished(true);
            }
        });
    }


    public void onSucceeded() {
        OperationCallbacks.cancelOperation(this);
    }

    static void handleSucceededCallback(GamesApplicationManager$18 GamesApplicationManager$18, HashMap activationData, HashMap articleData, final Context context, final Library.ClickCallback clickCallback, boolean forceDownload)
    {
        // consume the subscription if the article has a content type
        if (activationData != null && articleData.containsKey("contentType")) {

            final String subscriptionId = (String)SettingsManager.getInstance().purchaseIdentifier.value();

            HashMap<String, Object> obtainedSubscription = new HashMap<String, Object>() {
                {
                    put("purchaseIdentifier",subscriptionId);
                }
            };


            GamesApplicationManager$18.manager.consumeSubscription(context, activationData, obtainedSubscription, clickCallback);
            // The success message is shown as soon as the consumeSubscription call returns.
            ApplicationManager.showMessage(R.string.purchaseSuccess_dialog_description, co.uk.infomedia.humley.orangejuegos.R.color.top_snack_bar_success);


        } else {
            // Without activation data or a content type, only the click callback is notified.
            Utils.notifyClickCallback(clickCallback);
        }
    }
}
