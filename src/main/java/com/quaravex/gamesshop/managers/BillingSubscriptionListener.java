/*
 * Carries the state that three billing continuations need and forwards each callback to a manager
 * routine. The first constructor serves SKU detail lookups, the second serves purchase
 * verification, and the third counts finished subscription refreshes on a UserManager. The four
 * Object fields take different types per constructor. Each callback therefore casts them back and
 * must only be reached on an instance built for it.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.managers.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

public final class BillingSubscriptionListener implements PurchaseListener.VerifyCallback, SkuDetailsResponseListener, UserManager.SubscriptionTypesListener {
    public final Object owner;
    public final Object callback;
    public final Object data;
    public final Object extra;
    /**
     * Valid only for onSkuDetailsResponse; the SKU result goes to onSkuDetailsResult with the callback, data and
     * outer verify callback.
     */
    public BillingSubscriptionListener(GamesApplicationManager owner, Library.ClickCallback callback, HashMap data, PurchaseListener.VerifyCallback extra) {
        this.owner = owner;
        this.callback = callback;
        this.data = data;
        this.extra = extra;
    }
    public BillingSubscriptionListener(GamesApplicationManager owner, HashMap data, Context extra, Library.ClickCallback callback) {
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.callback = callback;
    }
    /**
     * For refresh counting, data holds the total and extra holds a counter that rises once per
     * finished request.
     */
    public BillingSubscriptionListener(UserManager owner, AtomicInteger data, AtomicInteger extra, Runnable callback) {
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public final void onSkuDetailsResponse(BillingResult response, List<SkuDetails> names) {
        GamesApplicationManager.onSkuDetailsResult((GamesApplicationManager) this.owner, (Library.ClickCallback) this.callback, (HashMap) this.data, (PurchaseListener.VerifyCallback) this.extra, response, names);
    }

    /**
     * Increments before passing the count, so with a total of 3 the first finishing request passes
     * 3 and 1 and the third passes 3 and 3. incrementAndGet gives each call its own count even
     * when calls overlap.
     */
    @Override
    public final void notifyRequestFinishedWithResult() {
        ((UserManager) this.owner).notifyRefreshAllSubscriptionsFinished(((AtomicInteger) this.data).get(), ((AtomicInteger) this.extra).incrementAndGet(), (Runnable) this.callback);
    }

    /**
     * Only the second constructor stores a Context in extra, so this call assumes such an
     * instance. The token is appended after the stored data, context and callback.
     */
    @Override
    public final void onVerified(String verificationToken) {
        GamesApplicationManager.onInAppSubscriptionSucceeded((GamesApplicationManager) this.owner, (HashMap) this.data, (Context) this.extra, (Library.ClickCallback) this.callback, verificationToken);
    }
}
