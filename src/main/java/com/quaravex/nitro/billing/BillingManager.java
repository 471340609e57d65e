package com.quaravex.nitro.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.quaravex.nitro.tools.LoggerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.executor.DispatchTask;
import logging.BillingLog;
import tasks.AcknowledgeListener;
import tasks.AcknowledgeParams;
import tasks.BillingCall;
import app.tasks.BillingListener;
import app.tasks.BillingResult;
import tasks.BillingResults;
import tasks.BillingServiceConnection;
import tasks.BillingStateListener;
import tasks.PurchaseFlowParams;
import tasks.PurchasesUpdatedHolder;
import tasks.SkuEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one billing client built in the constructor. Setup starts immediately and its outcome is
 * only logged, so callers cannot wait on it. Apart from the argument checks, purchase-flow
 * failures are not thrown; they are delivered to an onPurchasesUpdated listener with a null
 * purchase list.
 */
public class BillingManager {

    private static final String TAG = "BillingManager";

    private final com.android.billingclient.api.a_2 mBillingClient;
    private PurchaseListener mPurchaseListener;

    public static final String GOOGLE_SUBSCRIPTIONS_URL =
            "https://play.google.com/store/account/subscriptions";

    /**
     * %googleSubscriptionId% and %googlePackageName% are literal placeholders, and callers must
     * replace both before use.
     */
    public static final String GOOGLE_SPECIFIC_SUBSCRIPTION_URL =
            "https://play.google.com/store/account/subscriptions?sku=%googleSubscriptionId%&package=%googlePackageName%";

    public String purchaseToken = null;



    public BillingManager(Context context, PurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
        // This runs before the client is built, so a null context or listener fails with
        // IllegalArgumentException instead of reaching b_2.
        validateArgs(context, purchaseListener);
        mBillingClient = new b_2(null, context, purchaseListener);
        // The setup result is only logged and nothing retries after a disconnect. Later calls
        // check b() themselves and report SERVICE_DISCONNECTED when it is false.
        startServiceConnection(new BillingStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LoggerManager.debug(TAG + " -> onBillingSetupFinished() response: " + billingResult.responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                LoggerManager.warn(TAG + " -> onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Every path calls the listener exactly once, except a successful bindService. On that path
     * the listener is handed to the BillingServiceConnection instead.
     */
    private void startServiceConnection(final BillingStateListener listener) {
        com.android.billingclient.api.a_2 billingClient = mBillingClient;
        if (((b_2)billingClient).b()) {
            BillingLog.info("BillingClient", "Service connection is valid. No need to re-initialize.");
            listener.onBillingSetupFinished(BillingResults.OK);
            return;
        }

        // A value of 1 or 3 ends setup early. Any other value falls through and is overwritten
        // with 1 before binding, then reset to 0 if no bind happens.
        int i = ((b_2)billingClient).a;
        if (i == 1) {
            BillingLog.warn("BillingClient", "Client is already in the process of connecting to billing service.");
            listener.onBillingSetupFinished(BillingResults.ALREADY_CONNECTING);
            return;
        }
        if (i == 3) {
            BillingLog.warn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            listener.onBillingSetupFinished(BillingResults.SERVICE_DISCONNECTED);
            return;
        }
        ((b_2)billingClient).a = 1;
        ((b_2)billingClient).d.m();
        BillingLog.info("BillingClient", "Starting in-app billing setup.");
        ((b_2)billingClient).h = new BillingServiceConnection((b_2)billingClient, listener);
        // The intent is pinned to the Play Store package, and the resolved service must also come
        // from that package before it is bound.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Only the first resolved service is tried. A null or empty result goes straight to the
        // BILLING_UNAVAILABLE path.
        List<ResolveInfo> list = ((b_2)billingClient).f.getPackageManager().queryIntentServices(intent, 0);
        if (list != null && !list.isEmpty()) {
            ServiceInfo serviceInfo = list.get(0).serviceInfo;
            if (serviceInfo != null) {
                String packageName = serviceInfo.packageName;
                String className = serviceInfo.name;
                if ("com.android.vending".equals(packageName) && className != null) {
                    ComponentName component =  new ComponentName(packageName, className);
                    Intent bindIntent = new Intent(intent);
                    bindIntent.setComponent(component);
                    bindIntent.putExtra("playBillingLibraryVersion", ((b_2)billingClient).b);
                    // Flag 1 is Context.BIND_AUTO_CREATE. On success the listener is not called
                    // here.
                    if (((b_2)billingClient).f.bindService(bindIntent, ((b_2)billingClient).h, 1)) {
                        BillingLog.info("BillingClient", "Service was bonded successfully.");
                        return;
                    }

                    BillingLog.warn("BillingClient", "Connection to Billing service is blocked.");
                } else {
                    BillingLog.warn("BillingClient", "The device doesn't have valid Play Store.");
                }

            }
        }

        ((b_2)billingClient).a = 0;
        // This is reached when no service resolved, the service is not from the Play Store, or
        // bindService returned false. The field goes back to 0, so it is not left at 1.
        BillingLog.info("BillingClient", "Billing service unavailable on device.");
        listener.onBillingSetupFinished(BillingResults.BILLING_UNAVAILABLE);
    }


    /**
     * Launches the buy flow for a single SKU and blocks the calling thread for up to 5000 ms on
     * the buy-intent future. On success, ProxyBillingActivity is started from the given activity.
     */
    public void startPurchaseFlow(Activity activity, SkuDetails skuDetails) {

        ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(skuDetails);
        if (skuDetailsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        int skuCount = skuDetailsList.size();
        int i=0;
        while (i < skuCount) {
            int next = i + 1;
            // A null skuDetails throws here, before c() is called on it below.
            if (skuDetailsList.get(i) == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
            i = next;
        }
        PurchaseFlowParams params = new PurchaseFlowParams();
        boolean hasSkuPackageName = !skuDetailsList.get(0).c().isEmpty();

        // The type and package checks run only for multi-item lists; with one SKU they cannot
        // fail.
        if (skuDetailsList.size() > 1) {
            SkuDetails firstSku = skuDetailsList.get(0);
            String firstType = firstSku.b();
            i=0;
            int listSize = skuDetailsList.size();
            while (i < listSize) {
                int next = i + 1;
                if (!firstType.equals(skuDetailsList.get(i).b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
                i = next;
            }
            String firstPackageName = firstSku.c();
            i=0;
            listSize = skuDetailsList.size();
            while (i < listSize) {
                int next = i + 1;
                if (!firstPackageName.equals(skuDetailsList.get(i).c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
                i = next;
            }
        }
        params.hasSkuPackageName = hasSkuPackageName;
        params.accountId = null;
        params.obfuscatedProfileId = null;
        params.oldSku = null;
        params.oldSkuPurchaseToken = null;
        // Zero means no proration mode. Both the extra-params check and the bundle builder treat
        // only a non-zero value as set.
        params.prorationMode = 0;
        params.skuDetailsList = skuDetailsList;
        params.vrPurchaseFlow = false;

        b_2 billingClient = (b_2)mBillingClient;
        if (!billingClient.b()) {
            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
            ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
        } else {
            // The rest of the flow reads this copy, so index lookups are not affected by later
            // changes to params.skuDetailsList.
            ArrayList<SkuDetails> skuCopy = new ArrayList<>();
            skuCopy.addAll(params.skuDetailsList);
            SkuDetails sku = skuCopy.get(0);
            String type = sku.b();
            // These checks run in a fixed order and stop at the first failure: subscriptions,
            // subscription update, extra params, then multi-item.
            if (type.equals("subs") && !billingClient.i) {
                BillingLog.warn("BillingClient", "Current client doesn't support subscriptions.");
                BillingResult billingResult = BillingResults.SUBSCRIPTIONS_NOT_SUPPORTED;
                ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
            }
            else {
                String oldSku = params.oldSku;
                if (oldSku != null && !billingClient.j) {
                    BillingLog.warn("BillingClient", "Current client doesn't support subscriptions update.");
                    BillingResult billingResult = BillingResults.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
                    ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
                }
                else {
                    // Any non-default field requires l. A non-empty package name on the first SKU
                    // is enough on its own to require it.
                    int extraParams = (params.vrPurchaseFlow || params.accountId != null || params.obfuscatedProfileId != null || params.prorationMode != 0 || params.hasSkuPackageName) ? 1 : 0;
                    if (extraParams != 0 && !billingClient.l) {
                        BillingLog.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        BillingResult billingResult = BillingResults.EXTRA_PARAMS_NOT_SUPPORTED;
                        ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
                    }
                    else if (skuCopy.size() > 1 && !billingClient.o) {
                        BillingLog.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                        BillingResult billingResult = BillingResults.MULTI_ITEM_NOT_SUPPORTED;
                        ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
                    }
                    else {
                        String skuListString = "";
                        for (int index = 0; index < skuCopy.size(); index++) {
                            skuListString = String.valueOf(skuListString) + String.valueOf(skuCopy.get(index));
                            if (index < skuCopy.size() - 1) {
                                skuListString = String.valueOf(skuListString).concat(", ");
                            }
                        }
                        boolean hasPackageName = true;
                        int skuListLength = String.valueOf(skuListString).length();
                        int typeLength = type.length();
                        // The capacity is only a sizing hint. The 41 covers the two fixed strings,
                        // 28 + 13 characters.
                        StringBuilder logMessage = new StringBuilder(skuListLength + 41 + typeLength);
                        logMessage.append("Constructing buy intent for ");
                        logMessage.append(skuListString);
                        logMessage.append(", item type: ");
                        logMessage.append(type);
                        BillingLog.info("BillingClient", logMessage.toString());
                        boolean offerIdTokensSupported = true;
                        Future<?> future = null;
                        if (billingClient.l) {
                            boolean supportsAcknowledge = billingClient.m;
                            boolean pendingPurchasesEnabled = billingClient.q;
                            String billingVersion = billingClient.b;

                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", billingVersion);
                            int prorationMode = params.prorationMode;
                            if (prorationMode != 0) {
                                bundle.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(params.accountId)) {
                                bundle.putString("accountId", params.accountId);
                            }
                            if (!TextUtils.isEmpty(params.obfuscatedProfileId)) {
                                bundle.putString("obfuscatedProfileId", params.obfuscatedProfileId);
                            }
                            if (params.vrPurchaseFlow) {
                                bundle.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(params.oldSku)) {
                                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{params.oldSku})));
                            }
                            if (!TextUtils.isEmpty(params.oldSkuPurchaseToken)) {
                                bundle.putString("oldSkuPurchaseToken", params.oldSkuPurchaseToken);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsSessionData", null);
                            }
                            // enablePendingPurchases is added only when both m and q are true.
                            if (supportsAcknowledge && pendingPurchasesEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }

                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            int skuCopySize = skuCopy.size();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            int index = 0;
                            // offerIdTokens, offerIds and offerTypes each get exactly one entry
                            // per SKU, even when empty or 0. This keeps index i referring to the
                            // same SKU in all three. skuDetailsTokens gets only non-empty tokens,
                            // so it can be shorter.
                            while (index < skuCopySize) {
                                SkuDetails details = skuCopy.get(index);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String offerIdToken = details.a;
                                try {
                                    // Text that is not valid JSON yields an empty token instead of
                                    // aborting the flow.
                                    offerIdToken = new JSONObject(offerIdToken).optString("offer_id_token");
                                } catch (JSONException unused) {
                                    offerIdToken = "";
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(Integer.valueOf(offerType));
                                hasOfferType |= offerType != 0;
                                index++;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            // Tokens are sent only if at least one SKU has one. Without o, the
                            // flow stops with OFFER_ID_TOKEN_NOT_SUPPORTED before any request is
                            // made.
                            if (hasOfferIdToken) {
                                if (!billingClient.o) {
                                    offerIdTokensSupported = false;
                                }
                                if (offerIdTokensSupported) {
                                    bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                } else {
                                    BillingResult billingResult = BillingResults.OFFER_ID_TOKEN_NOT_SUPPORTED;
                                    ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
                                    return;
                                }
                            }

                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            if (!TextUtils.isEmpty(sku.c())) {
                                bundle.putString("skuPackageName", sku.c());
                            }
                            else {
                                hasPackageName = false;}
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // The first SKU is sent separately, and only the rest go into
                            // additionalSkus. For example, three SKUs give a two-element list.
                            if (skuCopy.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuCopy.size() - 1);
                                int additionalIndex = 1;
                                while (additionalIndex < skuCopy.size()) {
                                    additionalSkus.add(skuCopy.get(additionalIndex).a());
                                    additionalIndex++;
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                            }

                            // PROXY_PACKAGE is taken from the launching activity's intent. A
                            // package that cannot be found is recorded as "package not found"
                            // rather than failing the flow.
                            if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String packageName = activity.getIntent().getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", packageName);
                                try {
                                    bundle.putString("proxyPackageVersion", billingClient.e.getPackageManager().getPackageInfo(packageName, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e2) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }

                            // Precedence is 15 when both p and a package name are present, then 9
                            // when m is set, then 7 for a VR flow, otherwise 6.
                            int flowType = 6;
                            if(billingClient.p && hasPackageName) {
                                flowType = 15;
                            }
                            else if(billingClient.m) {
                                flowType = 9;
                            }
                            else if(params.vrPurchaseFlow) {
                                flowType = 7;
                            }
                            future = billingClient.f(new f_2(billingClient, flowType, sku, type, params, bundle), 5000L, null);
                        } else {
                            if (params.oldSku != null) {
                                future = billingClient.f(new BillingCall(billingClient, params, sku), 5000L, null);
                            } else {
                                future = billingClient.f(new BillingCall(billingClient, sku, type), 5000L, null);
                            }
                        }

                        // If f returned null, future.get throws NullPointerException. The generic
                        // catch below then reports it as SERVICE_DISCONNECTED.
                        try {
                            Bundle resultBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int billingResponseCode = BillingLog.getResponseCode(resultBundle, "BillingClient");
                            BillingLog.getDebugMessage(resultBundle, "BillingClient");
                            // A non-zero code goes to e() with only responseCode set. Zero hands
                            // the BUY_INTENT to ProxyBillingActivity.
                            if (billingResponseCode != 0) {
                                BillingLog.warn("BillingClient", "Unable to buy item, Error response code: " + billingResponseCode);
                                BillingResult billingResult = new BillingResult();
                                billingResult.responseCode = billingResponseCode;
                                billingClient.e(billingResult);
                                return;
                            } else {
                                Intent intent = new Intent(activity, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) resultBundle.getParcelable("BUY_INTENT"));
                                activity.startActivity(intent);
                                return;
                            }
                        } catch (TimeoutException | CancellationException e3) {
                            // Timeouts and cancellations map to SERVICE_TIMEOUT. Every other
                            // exception, including interruption and execution failures, maps to
                            // SERVICE_DISCONNECTED.
                            BillingLog.warn("BillingClient", "Time out while launching billing flow: ; for sku: " + skuListString + "; try to reconnect");
                            BillingResult billingResult = BillingResults.SERVICE_TIMEOUT;
                            ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
                            return;

                        } catch (Exception e3) {
                            BillingLog.warn("BillingClient", "Exception while launching billing flow: ; for sku: " + skuListString + "; try to reconnect");
                            BillingResult billingResult = BillingResults.SERVICE_DISCONNECTED;
                            ((PurchasesUpdatedHolder)billingClient.d.j).listener.onPurchasesUpdated(billingResult, null);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * skuList is copied first, so a null list throws NullPointerException before the type check. A
     * null type throws, but an empty type is reported through the listener as EMPTY_SKU_TYPE.
     */
    public void querySkuDetailsAsync(String skuType, List<String> skuList, BillingListener listener) {

        ArrayList<String> skuCopy = new ArrayList<>(skuList);
        if (skuType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        com.android.billingclient.api.a_2 billingClient = mBillingClient;
        BillingListener callback = (billingResult, list) -> notifySkuDetailsResult(listener, billingResult, list);
        final b_2 billingClient2 = (b_2) billingClient;
        if (!billingClient2.b()) {
            callback.onSkuDetailsResponse(BillingResults.SERVICE_DISCONNECTED, null);
        }
        else if (TextUtils.isEmpty(skuType)) {
            BillingLog.warn("BillingClient", "Please fix the input params. SKU type can't be empty.");
            callback.onSkuDetailsResponse(BillingResults.EMPTY_SKU_TYPE, null);
        }
        else {
            ArrayList<SkuEntry> skuEntries = new ArrayList<>();
            for (String sku : skuCopy) {
                // Empty SKUs throw only when b() is true. A disconnected client reports
                // SERVICE_DISCONNECTED without checking the SKUs.
                if (TextUtils.isEmpty(sku)) {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                skuEntries.add(new SkuEntry(sku));
            }
            // When f returns null, the listener gets the result of c() instead.
            Future<?> future = billingClient2.f(new d_2(billingClient2, skuType, skuEntries, callback), 30000L, new DispatchTask(callback));

            if (future == null) {
                callback.onSkuDetailsResponse(billingClient2.c(), null);
            }

        }
    }

    /**
     * Reads subscription purchases synchronously. A code of -1 calls onServiceDisconnected. Any
     * other non-zero code, or a null or empty list, calls onRestoreFailed. Only a non-empty list
     * reaches onRestore.
     */
    public void restore() {

        String type = "subs";
        Purchase.a_2 purchasesResult = mBillingClient.a(type);
        int billingClientResponseCode = purchasesResult.b.responseCode;
        if(billingClientResponseCode == -1) {
            mPurchaseListener.getPurchaseCallback().onServiceDisconnected();
            return;
        } else if(billingClientResponseCode != 0) {
            mPurchaseListener.getPurchaseCallback().onRestoreFailed();
            return;
        }

        List<Purchase> subList = purchasesResult.a;
        if(subList == null || subList.size() <= 0) {
            mPurchaseListener.getPurchaseCallback().onRestoreFailed();
            return;
        }
        mPurchaseListener.getPurchaseCallback().onRestore(purchasesResult.a);

    }

    /**
     * The list is null on every failure path in querySkuDetailsAsync.
     */
    public static void notifySkuDetailsResult(final BillingListener listener, final BillingResult billingResult, final List list) {
        listener.onSkuDetailsResponse(billingResult, list);
    }

    public static void onAcknowledgeResult(BillingResult billingResult) {

    }

    /**
     * A null token throws, but an empty token is reported as INVALID_PURCHASE_TOKEN. Every
     * outcome, including the asynchronous one through the lambda, ends in onAcknowledgeResult.
     */
    public void acknowledge(Purchase purchase) {

        String purchaseToken = purchase.a();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }

        AcknowledgeParams acknowledgePurchaseParams = new AcknowledgeParams();
        acknowledgePurchaseParams.purchaseToken = purchaseToken;

        com.android.billingclient.api.a_2 billingClient = mBillingClient;
        AcknowledgeListener listener = billingResult -> onAcknowledgeResult(billingResult);
        b_2 bVar = (b_2) billingClient;
        if (!bVar.b()) {
            onAcknowledgeResult(BillingResults.SERVICE_DISCONNECTED);
        } else if (TextUtils.isEmpty(acknowledgePurchaseParams.purchaseToken)) {
            BillingLog.warn("BillingClient", "Please provide a valid purchase token.");
            onAcknowledgeResult(BillingResults.INVALID_PURCHASE_TOKEN);
        } else if (!bVar.m) {
            onAcknowledgeResult(BillingResults.ACKNOWLEDGE_NOT_SUPPORTED);
        } else if (bVar.f(new BillingCall(bVar, acknowledgePurchaseParams, listener), 30000L, new DispatchTask(listener)) == null) {
            onAcknowledgeResult(bVar.c());
        }
    }

    /**
     * The response code is not checked here, so callers must handle a null list, as restore does.
     */
    public List<Purchase> getPurchasesList(){
        return mBillingClient.a("subs").a;
    }


    private void validateArgs(Context mContext, PurchaseListener listener) {
        if(mContext == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        } else if(listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
    }

}
