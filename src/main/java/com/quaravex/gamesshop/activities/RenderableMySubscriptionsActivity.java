/*
 * Shows the user's subscriptions. On create, and on a "refresh_subscriptions" event, it rebuilds
 * the layout, shows progress, and records the Google Play autoRenewing flag when in-app billing is
 * on. It then fetches subscriptions, requests subscription types and finally renders the
 * subscriptions structure, with each step started from the previous one's callback. When an
 * activity result with request code 4 arrives, it rereads the flag and, if the flag changed, polls
 * the backend with growing delays until the first subscription's subState differs. The displayed
 * status text is derived from that subscription's state, subState and endDate.
 */
package com.quaravex.gamesshop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import co.uk.infomedia.humley.orangejuegos.R;

import com.android.billingclient.api.Purchase;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;


import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableMySubscriptionsActivity extends RenderableActivity {
    /**
     * Same 1500 ms value as the first polling delay in actualizeSubscription.
     */
    private static final long TIME_INTERVAL = 1500L;

    /**
     * Reassigned on every rebuild in refreshSubscriptions.
     */
    private RenderableFrameLayout mRootLayout;

    /**
     * Holds the subscription's status text captured before polling, so it can be shown again if
     * polling gives up.
     */
    private String status = null;

    /**
     * Last seen autoRenewing flag. It starts true, which is also what
     * getGoogleSubscriptionAutoRenewingState returns when there are no purchases.
     */
    private boolean googleSubscriptionAutoRenewingState = true;

    private void actualizeSubscription() {
        boolean bool = getGoogleSubscriptionAutoRenewingState();
        // Polling starts only when the flag differs from the last recorded value. The new value is
        // stored first, so a repeat result with the same flag does nothing.
        if (this.googleSubscriptionAutoRenewingState != bool) {
            this.googleSubscriptionAutoRenewingState = bool;
            // The polling compares against this snapshot, taken once, not against the result of
            // the previous poll.
            HashMap<String, Object> subscription = getSubscription((HashMap)NitroApplication.getInstance().getSettingsManager().subscriptions.value());
            if (subscription != null) {
                final DynamicTextView subscriptionStatus = findViewById(R.id.status);
                // A pending-update message is shown until polling either finds a change or gives
                // up.
                subscriptionStatus.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.subscriptionsActivity_subscription_status_update_pending));
                if (subscription.containsKey("status"))
                    this.status = (String)subscription.get("status");
                // A Handler created without arguments posts to the calling thread's looper, which
                // here is the main thread that delivers onActivityResult.
                final Handler handler = new Handler();
                // Polls until the subscription's subState changes, doubling the delay, for at most 5 attempts.
                handler.postDelayed(new Runnable() {
                    // Counts completed refreshes. The fifth one with no change ends the polling.
                    public int callsCounter = 0;

                    // Doubled before each repost, so the waits are 1500, 3000, 6000, 12000 and
                    // 24000 ms: five refreshes over about 46.5 s.
                    public long interval = 1500L;

                    public void run() {
                        GamesUserManager.getInstance().refreshAllSubscriptions(RenderableMySubscriptionsActivity.this, () -> {
                            this.callsCounter++;
                            HashMap tmpSubMap = getSubscription((HashMap)NitroApplication.getInstance().getSettingsManager().subscriptions.value());
                            // A missing map, a missing subState on either side, or an equal
                            // subState all count as "not changed yet" and keep polling.
                            if (tmpSubMap == null || subscription.get("subState") == null || tmpSubMap.get("subState") == null || Objects.equals(subscription.get("subState"), tmpSubMap.get("subState"))) {
                                if (this.callsCounter >= 5) {
                                    // After five refreshes with no change, the status text saved
                                    // before polling is shown again.
                                    subscriptionStatus.setText(RenderableMySubscriptionsActivity.this.status);
                                } else {
                                    this.interval *= 2L;
                                    handler.postDelayed(this, this.interval);
                                }
                            } else {
                                // updateSubscriptionStatus writes a localized "status" into
                                // tmpSubMap, which is then displayed.
                                updateSubscriptionStatus(tmpSubMap);
                                subscriptionStatus.setText((String)tmpSubMap.get("status"));
                            }
                        });
                    }
                }, 1500L);
            }
        }
    }

    /**
     * Reads autoRenewing from the original JSON of the first purchase only. A null or empty
     * purchase list yields true.
     */
    private boolean getGoogleSubscriptionAutoRenewingState() {
        List<Purchase> purchases = NitroApplication.getInstance().getApplicationManager().getBillingManager().getPurchasesList();
        if (purchases != null && purchases.size() > 0) {
            Map billingDataMap = Utils.toMap(((Purchase)purchases.get(0)).getOriginalJson());
            return ((Boolean)billingDataMap.get("autoRenewing")).booleanValue();
        }
        return true;
    }

    /**
     * Returns the value of the first map entry, or null for a null or empty map. With several
     * entries, HashMap iteration order decides which subscription is chosen.
     */
    private HashMap getSubscription(HashMap<String, HashMap<String, Object>> paramHashMap) {
        if (paramHashMap != null && paramHashMap.size() > 0) {
            Map.Entry<String, HashMap<String, Object>> entry = paramHashMap.entrySet().iterator().next();
            return (HashMap)entry.getValue();
        }
        return null;
    }

    private static void handleInitUiResult(Object paramObject) {}

    private void initUI() {
        refreshWithURL(Utils.getStructureUrl("structureref", getString(com.quaravex.nitro.R.string.structure_my_subscriptions_id)), Boolean.valueOf(true),RenderableMySubscriptionsActivity::handleInitUiResult);
    }

    /**
     * Static bridge so code outside this class can trigger the structure render.
     */
    public static void initUiForActivity(final RenderableMySubscriptionsActivity activity) {
        activity.initUI();
    }

    public static void onInitUiResult(Object paramObject) {
        handleInitUiResult(paramObject);
    }

    private void requestSubscriptions(UserManager.SubscriptionTypesListener paramSubscriptionTypesListener) {
        GamesUserManager.getInstance().requestSubscriptions(this, paramSubscriptionTypesListener);
    }

    public static void requestSubscriptionsForActivity(final RenderableMySubscriptionsActivity activity, UserManager.SubscriptionTypesListener paramSubscriptionTypesListener) {
        activity.requestSubscriptions(paramSubscriptionTypesListener);
    }

    /**
     * Order matters here: the layout is set and the renderer initialised before progress is shown,
     * and the flag is read before fetching. initUI runs only after both fetchSubscriptions and
     * requestSubscriptions have called back.
     */
    private void refreshSubscriptions() {
        setContentView(this.mRootLayout = (RenderableFrameLayout)LayoutInflater.from(this)
                .inflate(Utils.getLayoutIdByName("renderable_frame_layout"), null, false));
        initDynamicRenderer();
        showProgressIndicator();
        // When the in-app billing flow is off, the flag keeps its previous value, which is true on
        // first creation.
        if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
            this.googleSubscriptionAutoRenewingState = getGoogleSubscriptionAutoRenewingState();
        }
        GamesUserManager.getInstance().fetchSubscriptions(() -> requestSubscriptions(() -> initUI()));
    }

    /**
     * There are four outcomes. When endDate is present, a dated message is used, in active or
     * inactive wording depending on whether state equals "ACTIVE". When endDate is absent, the
     * tagged-for-cancellation message is used, in active or inactive wording.
     */
    private void setInAppBillingStatus(HashMap paramHashMap) {
        if (paramHashMap.get("endDate") != null) {
            // formatDate and then parseLocalizedDate turn the raw endDate string into display
            // text, which is inserted through String.format into the localized template.
            String str = Utils.parseLocalizedDate(Utils.formatDate((String)paramHashMap.get("endDate")));
            if (Objects.equals(paramHashMap.get("state"), "ACTIVE")) {
                paramHashMap.put("status", String.format(
                        LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_will_be_canceled_on_end_date),
                        new Object[] { str }));
            } else {
                paramHashMap.put("status", String.format(
                        LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_will_be_canceled_on_end_date),
                        new Object[] { str }));
            }
        } else if (Objects.equals(paramHashMap.get("state"), "ACTIVE")) {
            paramHashMap.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_tagged_for_cancellation));
        } else {
            paramHashMap.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_tagged_for_cancellation));
        }
    }

    /**
     * A subState of TAGGED_FOR_CANCEL takes the cancellation wording. Otherwise, a state of
     * "ACTIVE" gives the active text, and any other state, missing included, gives the inactive
     * text.
     */
    private void updateSubscriptionStatus(HashMap paramHashMap) {
        if (paramHashMap.get("subState") != null && Objects.equals(paramHashMap.get("subState"), "TAGGED_FOR_CANCEL")) {
            setInAppBillingStatus(paramHashMap);
        } else if (Objects.equals(paramHashMap.get("state"), "ACTIVE")) {
            paramHashMap.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active));
        } else {
            paramHashMap.put("status", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive));
        }
    }

    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.my_subscriptions_activity_title);
    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList() {
            {
                add(Utils.getStructureId(com.quaravex.nitro.R.string.structure_my_subscriptions_id));
            }
        };
    }

    public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        // Only request code 4 rechecks the auto-renew flag; the result code and the data are not
        // read.
        if (paramInt1 == 4)
            actualizeSubscription();
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        showBackButton();
        initDynamicRenderer();
        refreshSubscriptions();
    }

    public void onDestroy() {
        super.onDestroy();
        GamesUserManager.getInstance().setSubscriptionTypesListener(null);
    }

    public void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        finish();
        startActivity(paramIntent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSubscriptionsEvent(NitroEvent paramNitroEvent) {
        if ("refresh_subscriptions".equals(paramNitroEvent.getEventType()))
            refreshSubscriptions();
    }

    public void renderURL(String paramString, HashMap paramHashMap) {}
}
