/*
 * Adds game-shop behaviour to the base user manager as a lazily created singleton. It shows
 * web-view dialogs for spending limits and article payments, decides when the rate-the-app popup
 * may appear, runs action lists from promo and GDPR popup clicks, and pages through the user's
 * wallet. The rate-the-app logic keeps two persisted settings: onRateTheAppPopupConditionTriggered
 * writes the window start and GAMES_PLAYED_COUNT, and areRateTheAppPopupConditionsMet reads them.
 * fetchUserData runs the base fetch and then fetchWallet from offset 0, which calls itself with
 * the next offset while pages come back full. Promo subscriptions hand off to
 * GamesUserManagerPromoPopupCallback.
 */
package com.quaravex.gamesshop.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.gamesshop.activities.NetworkErrorActivity;
import com.quaravex.gamesshop.activities.SplashActivity;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.LifecycleReportingDialog;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.api.LcmUrls;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.templates.WebViewClientDelegate;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import gametype.GameTypeUtils;
import com.google.gson.JsonObject;
import org.greenrobot.eventbus.EventBus;
import player.ArticleStateCodes;

public class GamesUserManager extends UserManager {
    public static final String POPUP_KEY_NEW_OFFER_POPUP = "newOfferPopup";
    public static final String CONFIG_SHOW_NEW_OFFER_POPUP = "showNewOfferPopup";
    public static final String POPUP_KEY_PUSH_OPT_IN = "pushOptInPopup";
    public static final String CONFIG_PUSH_OPT_IN_POPUP_DELAY = "pushOptInPopupDelay";
    public static final String CONFIG_PUSH_OPT_IN_INTERVALS = "pushOptInIntervals";
    public static final String SINGLE_PURCHASE_MAX_COUNT = "singlePurchaseMaxCount";
    public static final String SINGLE_PURCHASE_COUNT = "singlePurchaseCount";
    public static final String OFFER_SPENDING_LIMIT = "offerSpendingLimit";
    public static final String CONFIG_SPENDING_LIMIT_ENABLED = "spendingLimitEnabled";
    public static final String CONFIG_MAX_USER_ACTION_COUNT = "maxUserActionsCount";
    public static final String CONFIG_DONT_APPEND_PRICE_WHILE_DISPLAY_SUBSCRIPTION = "dontAppendPriceWhileDisplaySubscription";
    public static final String SHOW_ACTIVATION_POPUP = "showActivationPopup";
    /**
     * Page size for wallet requests; a page holding exactly this many items makes fetchWallet
     * request the next page.
     */
    public static final int DEFAULT_WALLET_LIMIT = 50;


    /**
     * Settings key for the play counter that onRateTheAppPopupConditionTriggered increments and
     * resets and areRateTheAppPopupConditionsMet reads back as an Integer.
     */
    private static final String GAMES_PLAYED_COUNT = "gamesPlayedCount";
    private static final String CONDITION_GAME_PLAYS = "gamePlays";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile GamesUserManager sInstance;

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from each creating an instance.
     */
    public static GamesUserManager getInstance() {
        if (sInstance == null) {
            synchronized (GamesUserManager.class) {
                if (sInstance == null) {
                    sInstance = new GamesUserManager();
                }
            }
        }

        return sInstance;
    }

    @Override
    public void onSignedInChanged(Boolean signedIn) {
        // Only an explicit false clears the local database; null leaves it intact, and the base
        // handling runs after any clearing.
        if (signedIn != null && !signedIn) {
            DataManager.getInstance().clearDatabase();
        }
        super.onSignedInChanged(signedIn);
    }

    public void activationPopupPositiveButtonClick(Context context, Object clickSource) {
        // Both arguments are ignored; the click only asks listeners to refresh subscriptions.
        EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
    }

    public void showSpendingLimitView() {
        // Uses the current activity as context and passes no callback, so every outcome just
        // dismisses the dialog.
        showSpendingLimitView(NitroApplication.getCurrentActivity(), null);
    }

    /**
     * Runs when the dialog is cancelled outside the web flow, such as by back press, and reports
     * an empty map; with a null callback it does nothing.
     */
    public static void handleSpendingLimitCancel(SpendingLimitCallback callback, DialogInterface dialog) {
        if (callback != null) {
            HashMap<String, Object> response = new HashMap<>();
            callback.onCanceled(response);
        }
    }

    public void showSpendingLimitView(final Context context, final SpendingLimitCallback spendingLimitCallback) {
        final Dialog dialog = new LifecycleReportingDialog(context, com.quaravex.nitro.R.style.WebDialog);

        String url = LcmUrls.buildLimitConfigUrl();
        // With an empty or null URL the method returns without showing anything and without
        // calling the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        RenderableWebView webView = (RenderableWebView) LayoutInflater.from(context).inflate(R.layout.renderable_web_view, null);

        // Each web outcome dismisses the dialog first, then forwards the web view's params to the
        // callback if one was given, then logs.
        APIManager.getInstance().performWebViewCall(webView, url, new WebViewClientDelegate() {
            @Override
            public void onSuccess(String url, HashMap<String, Object> initialParams) {
                dialog.dismiss();
                if (spendingLimitCallback != null)
                    spendingLimitCallback.onSucceeded(initialParams);

                LoggerManager.info("showSpendingLimitView onSuccess %s" + "1 ", url);
            }

            @Override
            public void onFailed(String url, HashMap<String, Object> initialParams) {
                dialog.dismiss();
                if (spendingLimitCallback != null) {
                    spendingLimitCallback.onFailed(initialParams);
                }
                LoggerManager.info("showSpendingLimitView onFailed %s" + "1 ", url);
            }

            @Override
            public void onCanceled(String url, HashMap<String, Object> initialParams) {
                dialog.dismiss();
                if (spendingLimitCallback != null) {
                    spendingLimitCallback.onCanceled(initialParams);
                }
                LoggerManager.info("showSpendingLimitView onCanceled %s" + "1 ", url);
            }
        });

        dialog.setContentView(webView);
        // The cancel listener is set before showing so a back-press cancel still reaches the
        // callback.
        dialog.setOnCancelListener(dialogInterface -> handleSpendingLimitCancel(spendingLimitCallback, dialogInterface));
        // The dialog is shown over the current activity, which may differ from the context used to
        // build it.
        DialogUtils.showDialog(dialog, NitroApplication.getCurrentActivity(), true);
    }

    /**
     * Same web-dialog flow as showSpendingLimitView, but the callback is called without a null
     * check and no cancel listener is set, so a back-press cancel does not notify it.
     */
    public void verifyArticlePayment(final Context context, String articleId, String articleType, final WebArticlePaymentCallback webArticlePaymentCallback) {
        final Dialog dialog = new LifecycleReportingDialog(context, com.quaravex.nitro.R.style.WebDialog);

        String url = LcmUrls.buildPurchaseArticleUrl(articleId, articleType);
        // An empty URL returns silently and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        RenderableWebView webView = (RenderableWebView) LayoutInflater.from(context).inflate(R.layout.renderable_web_view, null);

        APIManager.getInstance().performWebViewCall(webView, url, new WebViewClientDelegate() {
            @Override
            public void onSuccess(String url, HashMap<String, Object> initialParams) {
                dialog.dismiss();
                webArticlePaymentCallback.onSucceeded(initialParams);

                LoggerManager.info("verifyArticlePayment onSuccess %s" + "1 ", url);
            }

            @Override
            public void onFailed(String url, HashMap<String, Object> initialParams) {
                dialog.dismiss();
                webArticlePaymentCallback.onFailed(initialParams);
                LoggerManager.info("verifyArticlePayment onFailed %s" + "1 ", url);
            }

            @Override
            public void onCanceled(String url, HashMap<String, Object> initialParams) {
                dialog.dismiss();
                webArticlePaymentCallback.onCanceled(initialParams);
                LoggerManager.info("verifyArticlePayment onCanceled %s" + "1 ", url);
            }
        });

        dialog.setContentView(webView);
        DialogUtils.showDialog(dialog, NitroApplication.getCurrentActivity(), true);
    }

    private List<HashMap<String, Object>> getPlayableArticles() {
        int articleStateCodes = ArticleStateCodes.PLAYABLE;
        return DataManager.getInstance().getArticlesByState(articleStateCodes);
    }

    /**
     * here we store the first time we meet together the games played count and days past since then condition
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onRateTheAppPopupConditionTriggered() {
        // When the popup is disabled this returns before the counter is touched, so plays are not
        // counted meanwhile.
        SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();
        if (!settingsManager.isRateTheAppPopupEnabled())
            return;

        Long firstTimeTriggerValue = (Long) SettingsManager.fetchValue("firstTimeRateTheAppConditionTriggered", true);
        // The first trigger only records the start of the counting window.
        if (firstTimeTriggerValue == null) {
            SettingsManager.storeValue("firstTimeRateTheAppConditionTriggered", System.currentTimeMillis(), true);
        } else {
            // Days are truncated, so 7 days 23 hours counts as 7. Example with withinDays 7: a
            // window started 9 days ago gives 9 > 7, so the window restarts now and the count
            // resets to 0, then rises to 1 below.
            long diff = System.currentTimeMillis() - firstTimeTriggerValue;
            int daysDiff = (int) TimeUnit.MILLISECONDS.toDays(diff);
            int daysLimit = Integer.parseInt(String.valueOf(getRateTheAppPopupShowConditions().get("withinDays")));

            if (daysDiff > daysLimit) {
                SettingsManager.storeValue("firstTimeRateTheAppConditionTriggered", System.currentTimeMillis(), true);
                SettingsManager.storeValue(GAMES_PLAYED_COUNT, 0, true);
            }
        }

        // Runs on every enabled trigger, including the first one and the one right after a reset.
        SettingsManager.incrementValue(GAMES_PLAYED_COUNT, true);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean areRateTheAppPopupConditionsMet() {
        // First gate: once the popup has been shown timesToShow times it never qualifies again.
        HashMap<String, Object> popupConfig = getPopupConfigurations("rateTheAppPopup");
        Integer displayCount = getPopupShowCount("rateTheAppPopup");
        int timesToShow = Integer.valueOf(String.valueOf(popupConfig.get("timesToShow")));
        // A null display count means the popup has not been shown yet, so this check passes.
        if (displayCount != null && displayCount >= timesToShow) {
            return false;
        }
        HashMap<String, Object> showConditions = getRateTheAppPopupShowConditions();
        final int gamesPlayedCount = Integer.valueOf(String.valueOf(showConditions.get(CONDITION_GAME_PLAYS)));

        Long firstTimeTriggerValue = (Long) SettingsManager.fetchValue("firstTimeRateTheAppConditionTriggered", true);
        Integer gamesPlayed = (Integer) SettingsManager.fetchValue(GAMES_PLAYED_COUNT, true);

        // With no window started or no plays recorded, the conditions hold only when the required
        // play count is 0.
        if (firstTimeTriggerValue == null || gamesPlayed == null) {
            return gamesPlayedCount == 0;
        }

        int daysLimitValue = Integer.parseInt(String.valueOf(showConditions.get("withinDays")));

        long diff = System.currentTimeMillis() - firstTimeTriggerValue;
        int daysDiff = (int) TimeUnit.MILLISECONDS.toDays(diff);


        // Example with gamePlays 5 and withinDays 7: 6 plays in a window started 3 days ago gives
        // true; if the window started 8 days ago it gives false until the next trigger resets it.
        boolean enoughNumberOfGameWereLaunched = gamesPlayed >= gamesPlayedCount;
        // Whatever its name says, this checks that the window start lies within withinDays days.
        boolean clickedOnRateTheAppPopupInThePast = daysDiff <= daysLimitValue;

        return enoughNumberOfGameWereLaunched && clickedOnRateTheAppPopupInThePast;
    }

    @Override
    public void onRateTheAppPopupPositiveButtonClick() {
        super.onRateTheAppPopupPositiveButtonClick();

        // With no current app-compat activity the Play Store page is not opened.
        Activity currentActivity = NitroApplication.getCurrentAppcompatActivity();
        if (currentActivity != null) {
            Utils.openAppPageInGooglePlay(currentActivity, currentActivity.getString(R.string.app_id_in_google_play));
        }
    }

    @Override
    public void onRateTheAppPopupNegativeButtonClick() {
        super.onRateTheAppPopupNegativeButtonClick();
        // After a decline the play count must build up again from 0; the window start is kept.
        SettingsManager.storeValue(GAMES_PLAYED_COUNT, 0, true);
    }

    @Override
    public boolean checkActivityForRateTheAppPopUp() {
        Activity currentActivity = NitroApplication.getCurrentAppcompatActivity();
        // Activities on which the popup must not appear; isInstance also matches their subclasses.
        List<Class> disabledActivities = new ArrayList<Class>() {
            {
                add(NetworkErrorActivity.class);
                add(SplashActivity.class);
            }
        };

        // isInstance returns false for null, so with no current activity the method returns true.
        for (Class clazz : disabledActivities) {
            if (clazz.isInstance(currentActivity)) {
                return false;
            }
        }
        return true;
    }

    public void subscribeFromOverlayPopup() {
        subscribeFromOverlayPopup(NitroApplication.getCurrentActivity(), false);
    }

    public void subscribeFromOverlayPopup(final Context context, final boolean autocloseShowsNext) {
        // If the popup configuration has no promoPopup entry, nothing is shown.
        HashMap<String, Object> configMap = GamesSettingsManager.getInstance().popupsConfigurations.value().get("promoPopup");
        if (configMap == null) {
            return;
        }
        // String.valueOf turns a missing id into the string "null" rather than failing.
        final String subId = String.valueOf(configMap.get("subscriptionTypeId"));

        // The callback keeps this manager, the subscription id and the context, and the subscribe
        // flow later reads all three.
        getInstance().showPopup(context, "promoPopup", autocloseShowsNext, new GamesUserManagerPromoPopupCallback(this, subId, context));
    }

    public static void handlePromoPopupPositiveClick(Object clickSource, Context context, Boolean success) {
        // Actions run only when success is true; clickSource is expected to be a map whose actions
        // entry is a List.
        if (success) {
            Object actions = ((HashMap) clickSource).get("actions");
            if (actions instanceof List) {
                Library.handleListOfActions(context, (List) actions);
            }
        }
    }

    public void promoPopupPositiveButtonClick(Context context, Object clickSource) {
        // Registers a handler on the subscribed setting, owned by this manager, so the click's
        // actions run only once that setting reports success.
        NitroApplication.getInstance().getSettingsManager().subscribed.onChanged(this, success -> handlePromoPopupPositiveClick(clickSource, context, success));
    }

    public void gdprPopupPositiveButtonClick(Context context, Object clickSource) {
        // Same action handling as the promo popup, but it runs immediately with no subscription
        // check.
        Object actions = ((HashMap) clickSource).get("actions");
        if (actions instanceof List) {
            Library.handleListOfActions(context, (List) actions);
        }
    }

    public void subscribeToNewsletter(HashMap<String, Object> newsletterRequest) {
        // The newsletter request is sent to the URL taken from the client configuration.
        APIManager.getInstance().performCall("gatewayGames", "sendNewsletter", newsletterRequest, SettingsManager.getInstance().getValueFromClientConfig("newsletterUrl"));
    }

    @Override
    public String getSubscriptionUpgradePopUpKey(HashMap<String, Object> clickSource) {
        // Online games get their own upgrade popup key; every other click source gets the default
        // one.
        if (GameTypeUtils.isOnlineGame(clickSource)) {
            return "subscriptionUpgradePopupOnlineGame";
        }

        return "subscriptionUpgradePopup";
    }


    @Override
    public void fetchUserData() {
        super.fetchUserData();

        // Paging always starts from the first wallet item.
        fetchWallet(0);
    }

    public void fetchWallet(final int offset) {
        APIManager
                .getInstance()
                .performCall("structure", "structure", (response, request, body, url, statusCode) -> {
                    // On an error status or missing body the page is dropped and walletItemsCount
                    // is left unchanged.
                    if (HttpStatusUtils.isErrorOrMissing(statusCode, body)) {
                        LoggerManager.debug("No wallet: %s", statusCode);
                        return;
                    }

                    try {
                        // Walks body.substructure[0].substructure[0].data.wallet; any missing step
                        // throws and is caught below.
                        ArrayList<HashMap<String, Object>> wallet = Utils.toArrayList(
                                ((JsonObject) body).get("substructure").getAsJsonArray()
                                .get(0).getAsJsonObject().get("substructure").getAsJsonArray()
                                .get(0).getAsJsonObject().get("data").getAsJsonObject()
                                .get("wallet").getAsJsonArray());

                        // An empty page sets the count to offset, which is the total when the
                        // previous page was full. Example: 100 items give full pages at offsets 0
                        // and 50, then an empty page that sets 100.
                        if (wallet == null || wallet.isEmpty()) {
                            GamesSettingsManager.getInstance().walletItemsCount.setValue(offset);
                            return;
                        }

                        // Each page sets the count to the items seen so far. Example: with 120
                        // items, the pages set 50, 100, then 120.
                        GamesSettingsManager.getInstance().walletItemsCount.setValue(offset + wallet.size());

                        EventBus eventBus = EventBus.getDefault();
                        // Each item is normalised, stored locally, and announced so listeners can
                        // update that article's state.
                        for ( HashMap<String, Object> articleMap : wallet) {
                            ArticleUtils.prepareArticle(articleMap);
                            DataManager.getInstance().storeArticle(articleMap);
                            eventBus.post(new ArticleStateUpdateEvent(articleMap));
                        }

                        // a full page means there may be more wallet items to fetch
                        if(wallet.size() == DEFAULT_WALLET_LIMIT) {
                            fetchWallet(offset + DEFAULT_WALLET_LIMIT);
                        }
                    } catch(Exception ex) {
                        LoggerManager.warn("Exception while parsing wallet: %s", ex);
                    }
                }, Utils.getStructureUrl(UserManager.getApplicationContext().getString(R.string.structure_my_wallet_id)), true, APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
                    {
                        put("omitCache", "true");
                        put("limit", String.valueOf(DEFAULT_WALLET_LIMIT));
                        put("offset", String.valueOf(offset));
                    }
                }));
    }

    /**
     * Receives the outcome of the spending-limit web flow with the params the web view reported,
     * or an empty map when the dialog is cancelled.
     */
    public interface SpendingLimitCallback {
        void onSucceeded(HashMap<String, Object> response);

        void onFailed(HashMap<String, Object> response);

        void onCanceled(HashMap<String, Object> response);

    }

    /**
     * Receives the outcome of the article-payment web flow with the params the web view reported.
     */
    public interface WebArticlePaymentCallback {
        void onSucceeded(HashMap<String, Object> response);

        void onFailed(HashMap<String, Object> response);

        void onCanceled(HashMap<String, Object> response);

    }
}
