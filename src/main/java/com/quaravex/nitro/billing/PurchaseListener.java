/*
 * Receives Play Billing purchase updates and turns them into calls on an app-supplied
 * PurchaseCallback, attaching whatever subscription-type map was set beforehand. BillingManager
 * registers it with the billing client and also calls its callback for restore results. The
 * callback can be swapped with setPurchaseCallback, and both paths then follow the new one.
 */
package com.quaravex.nitro.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.HashMap;
import java.util.List;

public class PurchaseListener implements PurchasesUpdatedListener {

    private PurchaseCallback mPurchaseCallback;
    private VerifyCallback mVerifyCallback;
    /**
     * Passed untouched as the body argument of onPurchaseSucceeded; null unless
     * setSubscriptionType ran first.
     */
    private HashMap<String, Object> mSubscriptionType;

    public PurchaseListener(PurchaseCallback mPurchaseCallback) {
        this.mPurchaseCallback = mPurchaseCallback;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 (OK) with a non-null list succeeds, and code 1 (USER_CANCELED) is dropped without
        // any callback. Every other case goes to onError, including OK with a null list, for
        // example code 7 for an already-owned item.
        int responseCode = billingResult.getResponseCode();
        if(responseCode == 0 && list != null){
            mPurchaseCallback.onPurchaseSucceeded(list, mSubscriptionType);
            return;
        }else if(responseCode == 1){
            return;
        }
        mPurchaseCallback.onError(billingResult);

    }

    //region getters & setters
    public PurchaseCallback getPurchaseCallback() {
        return mPurchaseCallback;
    }

    public void setPurchaseCallback(PurchaseCallback mPurchaseCallback) {
        this.mPurchaseCallback = mPurchaseCallback;
    }

    public HashMap<String, Object> getSubscriptionType() {
        return mSubscriptionType;
    }

    public void setSubscriptionType(HashMap<String, Object> mSubscriptionType) {
        this.mSubscriptionType = mSubscriptionType;
    }

    public VerifyCallback getVerifyCallback() {
        return mVerifyCallback;
    }

    public void setVerifyCallback(VerifyCallback mVerifyCallback) {
        this.mVerifyCallback = mVerifyCallback;
    }
    //endregion

    //region Listeners
    public interface PurchaseCallback {
        void onPurchaseSucceeded(List<Purchase> purchases, HashMap<String, Object> body);
        void onError(BillingResult billingResult);
        void onRestore(List<Purchase> purchases);
        void onRestoreFailed();
        void onServiceDisconnected();
    }

    public interface VerifyCallback {
        void onVerified(String response);
    }
    //endregion

}
