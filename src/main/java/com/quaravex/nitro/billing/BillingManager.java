/*
 * Wraps a Play Billing client for subscriptions: the constructor checks its arguments, builds the
 * client with the given PurchaseListener as the purchase-update receiver, and starts the
 * connection. Callers look up product details with querySkuDetailsAsync, pass a returned
 * SkuDetails to startPurchaseFlow, and later acknowledge the purchase. The results of the flow
 * arrive at the listener, not here. restore() and getPurchasesList() query owned subscriptions
 * synchronously, and restore() reports through the listener's PurchaseCallback, so that callback
 * must be set before restore() is called.
 */
package com.quaravex.nitro.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quaravex.nitro.tools.LoggerManager;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    private static final String TAG = "BillingManager";

    /**
     * Built once in the constructor; every query, flow and acknowledgement goes through this
     * single client.
     */
    private final BillingClient mBillingClient;
    /**
     * The same object the client reports purchase updates to; restore() reaches the app's callback
     * through it.
     */
    private PurchaseListener mPurchaseListener;

    public static final String GOOGLE_SUBSCRIPTIONS_URL =
            "https://play.google.com/store/account/subscriptions";

    public static final String GOOGLE_SPECIFIC_SUBSCRIPTION_URL =
            "https://play.google.com/store/account/subscriptions?sku=%googleSubscriptionId%&package=%googlePackageName%";

    public String purchaseToken = null;



    /**
     * The listener serves twice: the client delivers purchase updates to it, and restore() uses
     * its PurchaseCallback.
     */
    public BillingManager(Context context, PurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
        // This runs before the client is built, so a null context or listener fails with
        // IllegalArgumentException instead of reaching the builder.
        validateArgs(context, purchaseListener);
        // Play Billing's builder requires enablePendingPurchases(); build() throws without it.
        mBillingClient = BillingClient.newBuilder(context).setListener(purchaseListener).enablePendingPurchases().build();
        // The setup result is only logged and nothing retries after a disconnect. Later calls
        // report SERVICE_DISCONNECTED while the client is not ready.
        startServiceConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LoggerManager.debug(TAG + " -> onBillingSetupFinished() response: " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                LoggerManager.warn(TAG + " -> onBillingServiceDisconnected()");
            }
        });
    }

    private void startServiceConnection(final BillingClientStateListener listener) {
        mBillingClient.startConnection(listener);
    }


    /**
     * Launches the buy flow for a single SKU. Its outcome, including a failed launch, is delivered
     * to the onPurchasesUpdated listener.
     */
    public void startPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        mBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }


    /**
     * skuList is copied first, so a null list throws NullPointerException.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        // The lambda routes the result through notifySkuDetailsResult, which passes the result and
        // list on unchanged.
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skuList)).setType(skuType).build(),
                (billingResult, list) -> notifySkuDetailsResult(listener, billingResult, list));
    }

    /**
     * Only subscriptions ("subs") are queried, and the answer comes back synchronously. Code -1
     * (SERVICE_DISCONNECTED) goes to onServiceDisconnected. Any other non-zero code goes to
     * onRestoreFailed, and so does OK with a null or empty list. onRestore therefore only ever
     * gets a non-empty list; for example, OK with two subscriptions passes both.
     */
    public void restore() {

        String type = "subs";
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(type);
        int billingClientResponseCode = purchasesResult.getResponseCode();
        if(billingClientResponseCode == -1) {
            mPurchaseListener.getPurchaseCallback().onServiceDisconnected();
            return;
        } else if(billingClientResponseCode != 0) {
            mPurchaseListener.getPurchaseCallback().onRestoreFailed();
            return;
        }

        List<Purchase> subList = purchasesResult.getPurchasesList();
        if(subList == null || subList.size() <= 0) {
            mPurchaseListener.getPurchaseCallback().onRestoreFailed();
            return;
        }
        mPurchaseListener.getPurchaseCallback().onRestore(purchasesResult.getPurchasesList());

    }

    /**
     * Static and untyped: whatever list the client returns reaches the caller's listener as is.
     */
    public static void notifySkuDetailsResult(final SkuDetailsResponseListener listener, final BillingResult billingResult, final List list) {
        listener.onSkuDetailsResponse(billingResult, list);
    }

    public static void onAcknowledgeResult(BillingResult billingResult) {

    }

    /**
     * Every outcome, including the asynchronous one through the method reference, ends in
     * onAcknowledgeResult.
     */
    public void acknowledge(Purchase purchase) {
        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                BillingManager::onAcknowledgeResult);
    }

    /**
     * Unlike restore(), no response code is checked and no callback fires; the caller gets the
     * result's list directly and should allow for null, which restore() also guards against.
     */
    public List<Purchase> getPurchasesList(){
        return mBillingClient.queryPurchases("subs").getPurchasesList();
    }


    /**
     * Context is checked first, so with both arguments null the context message is the one thrown.
     */
    private void validateArgs(Context mContext, PurchaseListener listener) {
        if(mContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else if(listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
    }

}
