/*
 * Handles the two buttons of the activation popup shown after a successful subscription. The
 * positive button calls the shared action callback with true. The negative button asks the owning
 * subscribe callback's manager to refund this subscription, passing the same action callback to
 * it, and then notifies the owner's click callback.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.Utils;

class GamesApplicationManager$20$2 implements UserManager.ActivationPopupClickCallback {
    public final GamesApplicationManager$20 owner;
    public final Library.ActionCallback actionCallback;
    public final String subscriptionId;

    public GamesApplicationManager$20$2(GamesApplicationManager$20 subscribeCallback, Library.ActionCallback actionCallback, String subscriptionId) {
        this.owner = subscribeCallback;
        this.actionCallback = actionCallback;
        this.subscriptionId = subscriptionId;
    }

    @Override // com.quaravex.nitro.managers.UserManager.ActivationPopupClickCallback
    public void onPositiveButtonClicked() {
        this.actionCallback.onActionFinished(true);
    }

    @Override // com.quaravex.nitro.managers.UserManager.ActivationPopupClickCallback
    public void onNegativeButtonClicked() {
        this.owner.manager.refundSubscription(this.owner.context, this.subscriptionId, this.actionCallback);
        Utils.notifyClickCallback(this.owner.clickCallback);
    }
}
