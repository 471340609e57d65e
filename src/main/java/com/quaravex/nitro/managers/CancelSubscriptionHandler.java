/*
 * Reacts to the outcome of a subscription cancellation. On success it publishes an analytics event
 * and refetches subscriptions through the UserManager. Only after that fetch completes does it
 * post subscription_canceled and show either a snackbar or a one-button dialog, depending on a
 * boolean resource. On failure it shows a generic error alert. Both success views post
 * refresh_subscriptions and clear the stored purchase identifier, the dialog view doing the
 * clearing only when its close button is pressed.
 */
package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.StringUtils;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

class CancelSubscriptionHandler implements UserManager.CancelSubscriptionCallback {

    /**
     * Handle Dialog Click event.
     *
     * @param dialog   Dialog.
     * @param which    Which button was pressed.
     * @param modifier Modifier.
     */
    private static void handleCancelDialogResult(NitroDialog dialog, int which, Object modifier, Library.ClickCallback callback) {

        // -1 is the id given to the dialog's only button in showCancelSuccessDialog, so pressing
        // Close both dismisses the dialog and clears the purchase identifier.
        if (which == -1) {

            dialog.dismiss();
            /* Reset the stored purchase identifier. */
            SettingsManager.getInstance().purchaseIdentifier.setValue(null);
        }

        // The callback is told the dialog finished for any button id, not only -1; a null callback
        // is simply skipped.
        if (callback != null) {
            callback.isFinished();
        }

    }

    /**
     * Show the cancellation success snackbar or dialog.
     *
     * @param context Context to show Dialog at.
     */
    private static void showCancelSuccessDialog(Context context) {
        EventBus.getDefault().post(new NitroEvent("subscription_canceled"));
        // The resource flag picks the presentation; the snackbar branch clears the purchase
        // identifier at once, while the dialog branch leaves that to the close button.
        if (context.getResources().getBoolean(R.bool.custom_snackbar_enabled)) {
            Utils.showSnackBarWithCloseAction(ExtensionsKt.localize(R.string.subscription_cancellation_finished_confirmation_message), R.color.top_snack_bar_success);

            /* Reset the stored purchase identifier. */
            SettingsManager.getInstance().purchaseIdentifier.setValue(null);
            EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));

        } else {
            new NitroDialogBuilder(context)
                    .setTitle(ExtensionsKt.localize(R.string.subscription_cancellation_finished_confirmation_title))
                    .setTitleSize(String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_title_text_size)))
                    .setMessage(StringUtils.wrapToHtml(
                            ExtensionsKt.localize(R.string.subscription_cancellation_finished_confirmation_message),
                            NitroApplication.getInstance().getString(R.string.CUSTOM_FONT),
                            String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_message_text_size)),
                            String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_message_text_spacing)),
                            Utils.getHexColor(context, R.color.dialog_background)))
                    .setButton(ExtensionsKt.localize(R.string.dialog_close), -1)
                    .setDelegate(CancelSubscriptionHandler::handleCancelDialogResult)
                    .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL)
                    .show();
            EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
        }
    }

    public final UserManager userManager;

    public CancelSubscriptionHandler(UserManager classThis) {
        this.userManager = classThis;
    }

    @Override
    public void onCancelFailed(Context context, HashMap<String, Object> modifierData) {

        // The alert is attached to the current activity from NitroApplication, not to the context
        // passed in, and the modifier data is not used.
        DialogUtils.showAlertDialog(NitroApplication.getCurrentActivity(), R.string.generic_error_title, R.string.cancel_subscription_error_message);
    }

    @Override
    public void onCancelSuccess(Context context, HashMap<String, Object> modifierData) {

        AnalyticsExtensionsKt.publish(
                AnalyticsExtensionsKt.getPublicationsProvider().getSubCancellationSuccessEvent(
                        null,
                        null
                )
        );
        // The success message and its events run only in the callback given to fetchSubscriptions,
        // after the refetch, not right after the cancel call.
        this.userManager.fetchSubscriptions(() -> showCancelSuccessDialog(context));
    }
}
