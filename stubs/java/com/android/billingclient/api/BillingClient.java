// Stand-in for Play Billing Library 4.0.0 BillingClient (com.android.billingclient:billing), which needs the
// Play Store's billing service. Only the members the app calls. It answers as an account that has bought
// nothing: no purchases are owned and a purchase flow ends without a purchase (USER_CANCELED).
// setAnswerPaidForTestsOnly(true) is for test code only: purchase flows then succeed and their purchases
// are owned until the switch is turned off again.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    private static volatile boolean answerPaid = false;
    private static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    /** Test code only: true makes purchase flows succeed; false (the default) drops every owned purchase. */
    @VisibleForTesting
    public static void setAnswerPaidForTestsOnly(boolean paid) {
        answerPaid = paid;
        if (!paid) {
            synchronized (ownedPurchases) {
                ownedPurchases.clear();
            }
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK; the library binds to the Play Store's billing service and can report
        // a failed setup.
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        if (!ready) {
            mainHandler.post(() -> skuListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each requested id gets details holding only id and type, with no price or title,
                // unlike the library, which returns the store's listings.
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> skuListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * Shows no purchase screen, unlike the library, which opens Google Play's purchase UI over the
     * activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            BillingResult disconnected = result(BillingResponseCode.SERVICE_DISCONNECTED);
            mainHandler.post(() -> listener.onPurchasesUpdated(disconnected, null));
            return disconnected;
        }
        if (!answerPaid) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        SkuDetails sku = params.getSkuDetails();
        List<Purchase> bought = new ArrayList<>();
        try {
            bought.add(new Purchase(new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", sku.getSku())
                    .put("type", sku.getType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", "subs".equals(sku.getType()))
                    .put("acknowledged", false).toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (ownedPurchases) {
            ownedPurchases.addAll(bought);
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought));
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (Purchase purchase : ownedPurchases) {
                if (skuType.equals(typeOf(purchase))) {
                    purchases.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (!ready) {
            code = BillingResponseCode.SERVICE_DISCONNECTED;
        } else if (params.getPurchaseToken() == null || params.getPurchaseToken().isEmpty()) {
            code = BillingResponseCode.DEVELOPER_ERROR;
        } else {
            synchronized (ownedPurchases) {
                for (Purchase purchase : ownedPurchases) {
                    if (params.getPurchaseToken().equals(purchase.getPurchaseToken())) {
                        code = BillingResponseCode.OK;
                    }
                }
            }
        }
        // Only answers; the stored purchase stays unacknowledged, whereas the library records the
        // acknowledgement with Google Play.
        BillingResult ackResult = result(code);
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(ackResult));
    }

    private static String typeOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("type");
        } catch (JSONException e) {
            return "";
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }
}
