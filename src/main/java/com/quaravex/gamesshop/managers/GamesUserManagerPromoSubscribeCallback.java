/*
 * Reacts to the outcome of a promo subscription started by the popup callback held in parent. On
 * success it shows the activation popup: confirming posts refresh_subscriptions, while declining
 * asks the application manager to refund the subscription, which reports back through the same
 * callback that posts the event. Login and subscribe failures each show a dialog, and cancelling
 * does nothing.
 */
package com.quaravex.gamesshop.managers;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.StringUtils;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

class GamesUserManagerPromoSubscribeCallback implements UserManager.SubscribeCallback {
    public final GamesUserManagerPromoPopupCallback parent;

    public GamesUserManagerPromoSubscribeCallback(GamesUserManagerPromoPopupCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSubscribeSucceeded(final String subscriptionId, String amount) {
        // refreshes the subscriptions once the activation popup is confirmed or the refund is done
        final Library.ActionCallback actionCallback = success -> EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
        // The activation popup is shown over the current activity, while the refund below uses the
        // popup's stored context.
        parent.manager.showActivationPopup(NitroApplication.getCurrentActivity(), new UserManager.ActivationPopupClickCallback() {
            @Override
            public void onPositiveButtonClicked() {
                actionCallback.onActionFinished(true);
            }

            // Declining refunds the new subscription; the application manager must be a
            // GamesApplicationManager for this cast to succeed.
            @Override
            public void onNegativeButtonClicked() {
                ((GamesApplicationManager) NitroApplication.getInstance().getApplicationManager()).refundSubscription(parent.context, subscriptionId, actionCallback);
            }
        });
    }

    @Override
    public void onCancelled() {
        // A cancelled promo subscribe bought nothing: there is no popup to show and nothing to refund.
    }

    @Override
    public void onLoginFailed(String message) {
        // Login failures use the application manager's shared dialog with the popup's context.
        GamesApplicationManager.getInstance().showLoginFailedDialog(message, parent.context);
    }

    @Override
    public void onSubscribeFailed(String message) {
        // Builds an error dialog with a translated title and an HTML-wrapped message in the app
        // font, sizes, spacing and background colour, plus one close button with id -2; any button
        // press only dismisses the dialog.
        new NitroDialogBuilder(NitroApplication.getCurrentActivity()).setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.errorDialog_subscriptionFailedTitle)).setTitleSize(String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_title_text_size))).setMessage(StringUtils.wrapToHtml(message, NitroApplication.getInstance().getString(R.string.CUSTOM_FONT), String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_message_text_size)), String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_message_text_spacing)), Utils.getHexColor(parent.context, R.color.dialog_background))).setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close), -2).setDelegate((dialog, buttonId, data, callback) -> dialog.dismiss()).setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL).show();
    }
}
