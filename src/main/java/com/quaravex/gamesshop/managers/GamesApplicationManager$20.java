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

/**
 * Handles subscription outcomes for one article. Every path releases the click callback, either
 * directly or through the action it starts.
 */
class GamesApplicationManager$20 implements UserManager.SubscribeCallback {
    public final GamesApplicationManager this$0;
    public final Library.ClickCallback val$clickCallback;
    public final Context val$context;
    public final HashMap val$articleData;

    public GamesApplicationManager$20(GamesApplicationManager gamesApplicationManager, HashMap hashMap, Context context, Library.ClickCallback clickCallback) {
        this.this$0 = gamesApplicationManager;
        this.val$articleData = hashMap;
        this.val$context = context;
        this.val$clickCallback = clickCallback;
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onCancelled() {
        Utils.notifyClickCallback(this.val$clickCallback);
        // Ends the PURCHASING operation for this article so it does not stay marked as being
        // bought after a cancel.
        Library.getStateManager().cancelOperation(this.val$articleData, ArticleState.PURCHASING);
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onLoginFailed(String str) {
        Utils.notifyClickCallback(this.val$clickCallback);
        Library.getStateManager().cancelOperation(this.val$articleData, ArticleState.PURCHASING);
        this.this$0.showLoginFailedDialog(str, this.val$context);
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onSubscribeFailed(String str) {
        Utils.notifyClickCallback(this.val$clickCallback);
        Library.getStateManager().cancelOperation(this.val$articleData, ArticleState.PURCHASING);
        this.this$0.showPurchaseFailedDialog(this.val$context, str);
    }

    @Override // com.quaravex.nitro.managers.UserManager.SubscribeCallback
    public void onSubscribeSucceeded(String str, String str2) {
        HashMap hashMap = this.val$articleData;
        Context context = this.val$context;
        Library.ClickCallback clickCallback = this.val$clickCallback;
        // Starts the action for articles already in one of the given states, otherwise consumes the subscription.
        Library.ActionCallback actionCallback = finished -> {
            if (hashMap != null) {
                this.this$0.refreshWalletArticles(context);
                // The state is read through String.valueOf before parsing. A missing key or a
                // non-numeric value makes parseInt throw NumberFormatException.
                int articleState = Integer.parseInt(String.valueOf(hashMap.get("articleState")));
                // Articles already purchased or installed start straight away. Any other state
                // consumes the subscription first.
                if (ArticleState.checkCurrentState(articleState, ArticleStateCodes.PURCHASED) || ArticleState.checkCurrentState(articleState, ArticleStateCodes.INSTALLED)) {
                    this.this$0.startAction(context, null, (Integer) hashMap.get("articleState"), hashMap, LicenseUtils.getLicense(hashMap), clickCallback);
                    return;
                }
                this.this$0.consumeSubscription(context, hashMap, new GamesApplicationManager$20$1(this, str), clickCallback);
            } else {
                // Without article data there is nothing to start, so only the click callback is
                // released.
                Utils.notifyClickCallback(clickCallback);
            }
        };
        GamesApplicationManager$20$2 activationPopupCallback = new GamesApplicationManager$20$2(this, actionCallback, str);
        Boolean popupWasShown = GamesSettingsManager.getInstance().unknownSourcesPopupWasShown.value();
        // A stored null counts as the popup not having been shown yet.
        boolean unknownSourcesPopupWasShown = popupWasShown != null && popupWasShown;
        // The guide popup is used only for HTML5 games, when the client flag is on (it defaults to
        // "false") and the guide has not been shown yet. Every other case gets the plain
        // activation popup.
        if (ClientConfigFlags.isClientConfigEnabled("showUnknownSourcesPopups", "false") && GameTypeUtils.isOnlineGame(this.val$articleData) && !unknownSourcesPopupWasShown && this.val$articleData != null) {
            NitroApplication.getInstance().getUserManager().showSubscriptionActivatedGuidePopup(this.val$context, activationPopupCallback);
        } else {
            NitroApplication.getInstance().getUserManager().showActivationPopup(this.val$context, activationPopupCallback);
        }
    }
}
