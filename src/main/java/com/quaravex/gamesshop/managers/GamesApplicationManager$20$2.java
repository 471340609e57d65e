package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.Utils;

/**
 * Answers the activation popup shown after a successful subscription. Confirming runs the prepared
 * action; declining undoes the subscription.
 */
class GamesApplicationManager$20$2 implements UserManager.ActivationPopupClickCallback {
    public final GamesApplicationManager$20 this$1;
    public final Library.ActionCallback val$actionCallback;
    public final String val$subscriptionId;

    public GamesApplicationManager$20$2(GamesApplicationManager$20 subscribeCallback, Library.ActionCallback actionCallback, String str) {
        this.this$1 = subscribeCallback;
        this.val$actionCallback = actionCallback;
        this.val$subscriptionId = str;
    }

    @Override // com.quaravex.nitro.managers.UserManager.ActivationPopupClickCallback
    public void onPositiveButtonClicked() {
        this.val$actionCallback.onActionFinished(true);
    }

    @Override // com.quaravex.nitro.managers.UserManager.ActivationPopupClickCallback
    public void onNegativeButtonClicked() {
        // Declining refunds the subscription just taken and hands the action callback to the
        // refund. Only then is the click callback released.
        this.this$1.this$0.refundSubscription(this.this$1.val$context, this.val$subscriptionId, this.val$actionCallback);
        Utils.notifyClickCallback(this.this$1.val$clickCallback);
    }
}
