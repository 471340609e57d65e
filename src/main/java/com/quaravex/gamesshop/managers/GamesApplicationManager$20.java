/*
 * Handles the outcome of a subscribe request for one article. Each cancel or failure path notifies
 * the click callback and cancels the PURCHASING operation for the article data; login and
 * subscribe failures also show a dialog. On success it builds an action callback that refreshes
 * the wallet and then either starts the article's action or consumes the subscription. It wraps
 * that callback in the popup button handler and shows one of two activation popups. The action
 * callback then runs from the popup's positive button, or is handed to the refund request on its
 * negative button.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.LicenseUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

import gametype.GameTypeUtils;
import player.ArticleStateCodes;

class GamesApplicationManager$20 implements UserManager.SubscribeCallback {
    public final GamesApplicationManager manager;
    public final Library.ClickCallback clickCallback;
    public final Context context;
    /**
     * Raw map describing the article, read for its articleState key. It may be null, and then a
     * successful subscription only notifies the click callback.
     */
    public final HashMap articleData;

    public GamesApplicationManager$20(GamesApplicationManager gamesApplicationManager, HashMap hashMap, Context context, Library.ClickCallback clickCallback) {
        this.manager = gamesApplicationManager;
        this.articleData = hashMap;
        this.context = context;
        this.clickCallback = clickCallback;
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onCancelled() {
        Utils.notifyClickCallback(this.clickCallback);
        Library.getStateManager().cancelOperation(this.articleData, ArticleState.PURCHASING);
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onLoginFailed(String error) {
        Utils.notifyClickCallback(this.clickCallback);
        Library.getStateManager().cancelOperation(this.articleData, ArticleState.PURCHASING);
        this.manager.showLoginFailedDialog(error, this.context);
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onSubscribeFailed(String error) {
        Utils.notifyClickCallback(this.clickCallback);
        Library.getStateManager().cancelOperation(this.articleData, ArticleState.PURCHASING);
        this.manager.showPurchaseFailedDialog(this.context, error);
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onSubscribeSucceeded(String subscriptionId, String error) {
        HashMap hashMap = this.articleData;
        Context context = this.context;
        Library.ClickCallback clickCallback = this.clickCallback;
        // Starts the action for articles already in one of the given states, otherwise consumes the subscription.
        Library.ActionCallback actionCallback = finished -> {
            if (hashMap != null) {
                this.manager.refreshWalletArticles(context);
                // The state is turned into text with String.valueOf and then parsed, so any stored
                // type whose text is an integer works. A missing key gives the text "null", which
                // makes parseInt throw NumberFormatException.
                int articleState = Integer.parseInt(String.valueOf(hashMap.get("articleState")));
                if (ArticleState.checkCurrentState(articleState, ArticleStateCodes.PURCHASED) || ArticleState.checkCurrentState(articleState, ArticleStateCodes.INSTALLED)) {
                    this.manager.startAction(context, null, (Integer) hashMap.get("articleState"), hashMap, LicenseUtils.getLicense(hashMap), clickCallback);
                    return;
                }
                // Articles that are neither purchased nor installed have the subscription
                // consumed. The callback object built here receives this handler and the
                // subscription id.
                this.manager.consumeSubscription(context, hashMap, new GamesApplicationManager$20$1(this, subscriptionId), clickCallback);
            } else {
                Utils.notifyClickCallback(clickCallback);
            }
        };
        GamesApplicationManager$20$2 activationPopupCallback = new GamesApplicationManager$20$2(this, actionCallback, subscriptionId);
        Boolean popupWasShown = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
        // A null stored value counts as not shown.
        boolean unknownSourcesPopupWasShown = popupWasShown != null && popupWasShown;
        // The guide popup is chosen only when the client config flag is on, the article is an
        // online game, the guide has not been shown before and article data exists. In every other
        // case the plain activation popup is used with the same button handler.
        if (ClientConfigFlags.isClientConfigEnabled("showUnknownSourcesPopups", "false") && GameTypeUtils.isOnlineGame(this.articleData) && !unknownSourcesPopupWasShown && this.articleData != null) {
            NitroApplication.getInstance().getUserManager().showSubscriptionActivatedGuidePopup(this.context, activationPopupCallback);
        } else {
            NitroApplication.getInstance().getUserManager().showActivationPopup(this.context, activationPopupCallback);
        }
    }
}
