/*
 * Handles the two buttons of the voucher popup for one article and subscription type. Cancelling
 * marks the article's PURCHASING state as failed. Confirming checks the entered code, sends a
 * redeem request while a loading dialog is shown, and on success stores the activation ID in the
 * purchaseIdentifier setting. It then shows either a guide popup or the voucher activation popup,
 * both wired to the same callback. That callback's positive button can open a configured URL,
 * consumes the subscription for articles with a content type, and refetches subscriptions.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;
import android.content.Context;

import kotlin.Unit;
import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import com.google.android.material.textfield.TextInputLayout;
import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import com.google.gson.JsonObject;

import gametype.GameTypeUtils;

import java.util.HashMap;

/**
 * Click callback of the voucher popup.
 */
class GamesApplicationManager$15 implements UserManager.PopupClickCallback {

    public final GamesApplicationManager manager;
    public final String subscriptionTypeId;
    public final Context context;

    /**
     * Article data; it can be null, which the positive activation click checks before it looks for
     * contentType.
     */
    public final HashMap articleMap;

    public final Library.ClickCallback clickCallback;

    public GamesApplicationManager$15(GamesApplicationManager manager, String subscriptionTypeId, Context context, HashMap articleMap, Library.ClickCallback clickCallback) {
        this.manager = manager;
        this.subscriptionTypeId = subscriptionTypeId;
        this.context = context;
        this.articleMap = articleMap;
        this.clickCallback = clickCallback;
    }

    public void onNegativeButtonClick(NitroDialog dialog) {

        // The PURCHASING operation is marked as failed, not cancelled, and the cancellation is
        // then recorded in analytics.
        Library.getStateManager().failOperation(articleMap, ArticleState.PURCHASING);

        AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.Event, null, "Voucher"
                , "Voucher Redeem Failed",  "Cancelled By User",bundle -> Unit.INSTANCE), 1);
    }

    public void onPositiveButtonClick(NitroDialog dialog) {

        AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.Event, null, "Voucher"
                , "Redeem Voucher Clicked",  null,
                bundle -> Unit.INSTANCE), 1);

        final TextInputLayout textInputLayout = dialog.getTextInputLayout();
        String voucherCode = textInputLayout.getEditText().getText().toString();

        // An empty code shows an error under the input and returns before any request is sent, so
        // the popup stays open for another try. A code made only of spaces is not empty and is
        // sent.
        if (voucherCode.isEmpty()) {
            textInputLayout.setErrorEnabled(true);
            LocalizationManager localizationManager = LocalizationManager.getInstance();
            String MISSING_VOUCHER = localizationManager.getTranslatedStringById(R.string.consumption_error_VoucherCoedEmpty);
            textInputLayout.setError(MISSING_VOUCHER);
            return;
        }


        HashMap<String, Object> map = new HashMap<>();
        map.put("voucherCode", textInputLayout.getEditText().getText().toString());
        map.put("typeId", subscriptionTypeId);
        map.put("endsAfterVoucherDuration", true);
        map.put("distributionChannel", "APP");

        // Campaign ID, source and name are added only when a campaign ID is set. Source and name
        // are sent as read, even if null.
        if (NitroApplication.getInstance().getSettingsManager().getCampaignID() != null) {
            HashMap<String, String> marketingCampaign = new HashMap<>();
            marketingCampaign.put("source",(String) NitroApplication.getInstance().getSettingsManager().campaignSource.value());
            marketingCampaign.put("name", (String) NitroApplication.getInstance().getSettingsManager().campaignName.value());
            map.put("campaignId",NitroApplication.getInstance().getSettingsManager().getCampaignID());
            map.put("marketingCampaign",marketingCampaign);
        }

        Dialog loadingDialog = DialogUtils.getLoadingDialog(context,
								LocalizationManager.getInstance().getTranslatedStringById(co.uk.infomedia.humley.orangejuegos.R.string.loading),
								false);
        loadingDialog.show();

        NitroApplication.getInstance().getUserManager().redeemVoucher(map, (response, responseHeaders, body, errorBody, responseCode) -> {
            // The loading dialog is dismissed first so that it closes on both the error branch and
            // the success branch.
            loadingDialog.dismiss();
            JsonObject activation = (JsonObject) body;


            // A body that holds a description counts as a failed redemption: the popup stays open
            // and the error body text is shown under the input.
            if (activation.has("description")) {
                LoggerManager.warn(activation.get("description").getAsString());
                textInputLayout.setErrorEnabled(true);

                textInputLayout.setError(String.valueOf(errorBody));
            } else {

                dialog.dismiss();
                // The positive button of the activation popup reads this value back to build the
                // subscription it consumes, so it must be stored before either popup is shown.
                SettingsManager.getInstance().purchaseIdentifier.setValue(activation.get("id").getAsString());

                UserManager.ActivationPopupClickCallback callback1 = new UserManager.ActivationPopupClickCallback() {
                    @Override
                    public void onNegativeButtonClicked() {
                        // Declining only notifies the click callback, and nothing is consumed.
                        Utils.notifyClickCallback(clickCallback);
                    }

                    @Override
                    public void onPositiveButtonClicked() {

                        // open the configured button click url, if there is one

                        HashMap popupConfig = NitroApplication.getInstance().getUserManager().getPopupConfigurations("voucherActivationPopup");

                        android.view.View artLoaderURL = null;

                        // The click is passed to Library.handleClick with the popup configuration
                        // and no view.
                        if (popupConfig.containsKey("buttonClickUrl")) {

                            Library.handleClick(context, artLoaderURL, "buttonClickUrl", popupConfig);
                        }

                        // consume the subscription for the article if it has a content type,
                        // otherwise just notify the click callback
                        if (articleMap == null || !articleMap.containsKey("contentType")) {
                            Utils.notifyClickCallback(clickCallback);
                        } else {

                            final String subscriptionId = (String) SettingsManager.getInstance().purchaseIdentifier.value();

                            HashMap<String, Object> obtainedSubscription = new HashMap<String, Object>() {
                                {
                                    put("purchaseIdentifier",subscriptionId);
                                }
                            };

                            manager.consumeSubscription(context, articleMap, obtainedSubscription, clickCallback);
                        }

                        // This runs after both branches above, so subscriptions are refetched
                        // whether or not a consumption was started.
                        UserManager.getInstance().fetchSubscriptions(null);
                    }


                };


                AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.Event, null, "Voucher"
                        , "Voucher Redeem Success",  subscriptionTypeId,bundle -> Unit.INSTANCE), 1);

                // An unset flag counts as not shown.
                Boolean wasShown = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
                if(wasShown == null)
                    wasShown = false;

                boolean descriptionEnabled = ClientConfigFlags.isClientConfigEnabled("showUnknownSourcesPopups","false");

                boolean requiresUnknownSourcesPopup = descriptionEnabled && GameTypeUtils.isLocalGame(articleMap);

                // Example: with the client flag "true", a local game and the flag unset, the guide
                // popup is shown. If any one of these fails, the voucher activation popup is shown
                // instead.
                if (requiresUnknownSourcesPopup && !wasShown) {
                    NitroApplication.getInstance().getUserManager().showSubscriptionActivatedGuidePopup(context,callback1);
                } else {

                    NitroApplication.getInstance().getUserManager().showVoucherActivationPopup(context, callback1);
                }
            }
        });

    }
}
