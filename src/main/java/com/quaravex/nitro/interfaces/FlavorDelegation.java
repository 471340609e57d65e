/*
 * Provides default hooks that a build variant can override to change its subscription, purchase,
 * token, device, dialog and styling behavior. Each default returns a fixed value, does nothing, or
 * runs shared behavior through app-wide singletons such as NitroApplication's settings manager,
 * APIManager and LocalizationManager. The asynchronous network hooks pass a callback to
 * APIManager.performCall and write the results into settings values such as the device id and the
 * access and refresh tokens. getClientTokenSync does the same token exchange while blocking the
 * caller. The interface holds no state of its own; everything is read from or written to those
 * singletons.
 */
package com.quaravex.nitro.interfaces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.quaravex.gamesshop.managers.PurchaseDialogClickHandler;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.api.PoliceService;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.StringUtils;
import com.quaravex.nitro.tools.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Every method here has a default, so an implementation overrides only the hooks whose behavior it
 * needs to change.
 */
public interface FlavorDelegation {

    /**
     * The string resource is looked up by its name at run time rather than through R, so the value
     * comes from whatever resource the build packages under that name.
     */
    default String getDeveloperStructure() {
        return Utils.getStringResourceByName("structure_developer_details_id");
    }

    default boolean includeInactiveSubscriptions() {
        return false;
    }

    default HashMap<String, HashMap<String, Object>> getPurchasableSubscriptionTypes() {
        return NitroApplication.getInstance().getSettingsManager().subscriptionTypes.value();
    }

    default void setupSubscriptionBuyButton(Button button, HashMap<String, Object> subscriptionData) {
        button.setText(LocalizationManager.getInstance()
                .getTranslatedStringById(R.string.subscriptions_activity_package_subscribe));
    }

    /**
     * Mutates the passed map in place by adding cellTitle and cellButton. The amount entry must be
     * a decimal string such as "4.99", because new BigDecimal throws NumberFormatException on
     * anything else and a null amount throws as well.
     */
    default void initDtoPurchaseOption(HashMap<String, Object> optionDto) {
        optionDto.put("cellTitle",
                LocalizationManager.getInstance().getTranslatedStringById(R.string.paymentOptionsDialog_singlePurchase));
        String amount = Utils.getValueByKey(optionDto, "amount");
        String currency = Utils.getValueByKey(optionDto, "currency");
        optionDto.put("cellButton", Utils.composePriceText(new BigDecimal(amount), Currency.valueOfSafe(currency)));
    }

    /**
     * Returns the decor view's current background, so by default the dialog keeps its existing
     * look.
     */
    default Drawable getDialogBackground(Dialog dialog) {
        return dialog.getWindow().getDecorView().getBackground();
    }

    default void appendExtraDataToActivityIntent(Intent intent, Context context, String data, HashMap<String, Object> itemDto, Class targetActivityClass) {
    }

    default boolean isInAppSubscriptionRestoreEnabled() {
        return true;
    }

    default void restoreSubscription(Context context, String subscriptionNumber) {
        // Calls revertCancellation on the lcm service with the subscription number and the literal
        // channel "APP"; the lambda runs when the call completes.
        APIManager.getInstance().performCall("lcm", "revertCancellation",
                (call, params, response, error, httpStatusCode) -> {
                    if (!HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
                        LoggerManager.error("Failed to revert subscription cancellation");
                        // The error alert goes to the current activity rather than to the passed
                        // context.
                        DialogUtils.showAlertDialog(NitroApplication.getCurrentActivity(), R.string.generic_error_title,
                                R.string.cancel_subscription_error_message);
                        return;
                    }
                    // A boolean resource picks the confirmation style: a success snackbar if it is
                    // set, otherwise a dialog.
                    if (context.getResources().getBoolean(R.bool.custom_snackbar_enabled)) {
                        Utils.showSnackBarWithCloseAction(LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.subscription_restore_finished_confirmation_message),
                                R.color.top_snack_bar_success);
                        // The pending purchase identifier is cleared only on this snackbar path.
                        NitroApplication.getInstance().getSettingsManager().purchaseIdentifier.setValue(null);
                        EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                        return;
                    }
                    // Text sizes and spacing come from integer resources and are passed as
                    // strings; the message is wrapped as HTML using the app's custom font and the
                    // dialog background color.
                    Resources resources = NitroApplication.getInstance().getResources();
                    new NitroDialogBuilder(context)
                            .setTitle(LocalizationManager.getInstance()
                            .getTranslatedStringById(R.string.subscription_restore_finished_confirmation_title))
                            .setTitleSize(String.valueOf(resources.getInteger(R.integer.dialog_title_text_size)))
                            .setMessage(StringUtils.wrapToHtml(LocalizationManager.getInstance()
                            .getTranslatedStringById(R.string.subscription_restore_finished_confirmation_message),
                            NitroApplication.getInstance().getString(R.string.CUSTOM_FONT),
                            String.valueOf(resources.getInteger(R.integer.dialog_message_text_size)),
                            String.valueOf(resources.getInteger(R.integer.dialog_message_text_spacing)),
                            Utils.getHexColor(context, R.color.dialog_background)))
                            .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close), -1)
                            .setDelegate(PurchaseDialogClickHandler.dismissAction)
                            .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL).show();
                    // Posted on the dialog path as well, so subscription lists refresh whichever
                    // confirmation style the build shows.
                    EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                },
                new Object[]{subscriptionNumber, "APP"});
    }

    /**
     * The callback runs at once, so by default the splash screen moves on without waiting.
     */
    default void onSplashScreenShown(RenderableActivity splashScreen, Runnable splashScreenCallback) {
        splashScreenCallback.run();
    }

    default String getSubscriptionDeactivationPopupNegativeButton() {
        return LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel);
    }

    default boolean showSubscriptionPackages() {
        return true;
    }

    default void setSubscriptionImage(HashMap<String, Object> subscriptionData, View imageView) {
    }

    default void setPackageImage(HashMap<String, Object> packageData, View imageView) {
    }

    default boolean isArticleAvailable(HashMap<String, Object> article) {
        // The && chain stops at the first failed check, so later checks are skipped. isDeliverable
        // takes no article, so it applies one global condition to every article.
        return ArticleState.isAvailableForDevice(article) && ArticleState.isFlaggedAvailable(article)
                && ArticleState.hasPrice(article) && ArticleState.isDeliverable() && ArticleState.isReleased(article);
    }

    default boolean isArticleAvailableWithActiveSubscription(HashMap<String, Object> article) {
        // By default an active subscription changes nothing, and the plain availability rules
        // apply.
        return isArticleAvailable(article);
    }

    default List<String> getAppContingentContentTypes() {
        return Collections.emptyList();
    }

    default void stylizeActionBarBackButton(RenderableActivity activity, Object menuItem) {
        Utils.setColorFilter(menuItem, R.color.back_button_color);
    }

    default void buildGameDetailsUrl(Context context, String gameName, Observing<String> consumer) {
        // Delivers the URL synchronously through consumer.onUpdate. substring(1) drops the first
        // character of the prefix resource, so a prefix stored as "/game" becomes the path "game"
        // after the host. An empty prefix makes substring(1) throw. appendQueryParameter
        // percent-encodes the name, so "my game" becomes id=my%20game.
        consumer.onUpdate(new Uri.Builder().scheme(context.getString(R.string.deepLink_scheme_http))
                .authority(context.getString(R.string.deepLink_host))
                .appendEncodedPath(context.getString(R.string.deepLink_prefix_game).substring(1))
                .appendQueryParameter("id", gameName).build().toString());
    }

    default void prepareCloudGame(final Context context, final HashMap<String, Object> game) {
        LoggerManager.error("Cloud game isn't supported");
    }

    default void startPlayCloudGame(final Context context, final HashMap<String, Object> game, final View cloudGameImageView) {
        LoggerManager.error("Cloud game isn't supported");
    }
    default void loadRenderableWebView(RenderableWebView webView, String sourceUrl) {
        webView.loadUrl(sourceUrl);
    }

    default void getDeviceId(OperationCallback callback) {
        // Without a gateway key the method shows an error message and returns, and the callback is
        // never invoked.
        String gatewayKey = NitroApplication.getInstance().getSettingsManager().getGatewayKey("gatewayGames");
        if (TextUtils.isEmpty(gatewayKey)) {
            ApplicationManager.showMessage(R.string.consumerDescription_INTERNAL_SERVER_ERROR);
            LoggerManager.error("gatewayKey is null");
            return;
        }
        // Sends the gateway key and the JVM's http.agent user-agent string as call parameters.
        APIManager.getInstance().performCall("gatewayGames", "device",
                (call, params, response, error, httpStatusCode) -> {
                    // A success status with a null response skips this branch and falls through to
                    // the error-status check.
                    if (HttpStatusUtils.isSuccessStatus(httpStatusCode) && response != null) {
                        String deviceId = (String) Utils.toMap((JsonObject) response).get("id");
                        // An empty id returns without invoking either callback method, so the
                        // caller gets no answer.
                        if (TextUtils.isEmpty(deviceId)) {
                            LoggerManager.error("deviceId is empty");
                            return;
                        }
                        LoggerManager.debug("deviceId : " + deviceId);
                        NitroApplication.getInstance().getSettingsManager().deviceId.setValue(deviceId);
                        if (callback != null) {
                            callback.onSucceeded();
                        }
                    } else if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
                        LoggerManager.error("Failed to get deviceId");
                        if (callback != null) {
                            // onFailed receives the status code and the error object under the
                            // keys httpStatusCode and error; the callback is optional and is
                            // null-checked.
                            callback.onFailed(new HashMap<String, Object>() {
                                {
                                    put("httpStatusCode", httpStatusCode);
                                    put("error", error);
                                }
                            });
                        }
                    }
                },
                new Object[]{gatewayKey, System.getProperty("http.agent")});
    }

    default void getClientToken() {
        // The request body is built with a null refresh token, whereas getClientTokenSync passes
        // the stored one. A non-success status stores nothing and reports nothing.
        APIManager.getInstance().performCall("police", "postAuthToken",
                (call, params, response, error, httpStatusCode) -> {
                    if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
                        JsonObject tokens = (JsonObject) response;
                        // Assumes the response contains access_token; if it is absent, get returns
                        // null and getAsString throws inside the callback.
                        NitroApplication.getInstance().getSettingsManager().accessToken
                                .setValue(tokens.get("access_token").getAsString());
                        if (tokens.has("refresh_token")) {
                            NitroApplication.getInstance().getSettingsManager().refreshToken
                                    .setValue(tokens.get("refresh_token").getAsString());
                        } else {
                            // When the response has no refresh token, a logout analytics event
                            // with cause CannotRefreshToken is published and the stored refresh
                            // token is cleared.
                            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                                    .getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.CannotRefreshToken));
                            NitroApplication.getInstance().getSettingsManager().refreshToken.setValue(null);
                        }
                    }
                },
                new Object[]{APIManager.getInstance().getRequestBodyHashMap(null)});
    }

    default int getClientTokenSync() {
        // Reported when the request fails before a status code is received
        int httpStatusCode = 501;
        try {
            String refreshToken = NitroApplication.getInstance().getSettingsManager().refreshToken.value();
            // execute() runs the request synchronously on the calling thread, so this method
            // blocks and belongs off the main thread.
            Response response = ((PoliceService) APIManager.getInstance().getService("police"))
                    .postAuthToken(APIManager.getInstance().getRequestBodyHashMap(refreshToken)).execute();
            httpStatusCode = response.code();
            // Only exactly 200 is parsed; any other status, including other 2xx codes, is returned
            // without touching the stored tokens.
            if (httpStatusCode == 200) {
                // The raw body stream is read into a string and parsed with Gson. If parsing fails
                // after a 200, the exception is logged and the method still returns 200.
                JsonObject tokens = Utils.getGson().fromJson(
                        Utils.convertStreamToString(((ResponseBody) response.body()).byteStream()), JsonObject.class);
                NitroApplication.getInstance().getSettingsManager().accessToken
                        .setValue(tokens.get("access_token").getAsString());
                if (tokens.has("refresh_token")) {
                    NitroApplication.getInstance().getSettingsManager().refreshToken
                            .setValue(tokens.get("refresh_token").getAsString());
                } else {
                    // Unlike getClientToken, a missing refresh token here clears the stored value
                    // without publishing a logout event.
                    NitroApplication.getInstance().getSettingsManager().refreshToken.setValue(null);
                }
            }
        } catch (Exception e) {
            LoggerManager.error(e, e.getMessage());
        }
        return httpStatusCode;
    }

    default void setSubscriptionCardButtonTitle(DynamicButton dynamicButton) {
    }

    default void setSubscriptionStatusButton(HashMap<String, Object> subscriptionData, View targetElement) {
    }

    /**
     * Returns the id of the first active subscription that either has the online game content type attribute
     * or whose game contingent is used up.
     */
    default String getUpgradeSubscriptionId() {
        // Returns null when no active-subscription map is stored.
        HashMap<String, HashMap<String, Object>> activeSubscriptions =
                NitroApplication.getInstance().getSettingsManager().activeSubscriptions.value();
        if (activeSubscriptions == null) {
            return null;
        }
        // HashMap iteration order is unspecified, so "first" means first in the map's iteration
        // order, not in purchase order.
        for (Map.Entry<String, HashMap<String, Object>> entry : activeSubscriptions.entrySet()) {
            Map subscription = entry.getValue();
            Object subscriptionType = subscription.get("subscriptionType");
            String id = (String) subscription.get("id");
            Object attributes;
            boolean hasOnlineGameAttribute;
            // Assigns attributes inside the condition so that one lookup serves both the null
            // check and the scan. A subscription without a type or without attributes counts as
            // lacking the online-game attribute.
            if (subscriptionType != null && (attributes = ((Map) subscriptionType).get("attributes")) != null) {
                hasOnlineGameAttribute = Utils.contains((List) attributes,
                        (HashMap attribute) -> "CONTENT_TYPES".equals(attribute.get("key"))
                                && "ONLINE_GAME".equals(attribute.get("value")));
            } else {
                hasOnlineGameAttribute = false;
            }
            if (hasOnlineGameAttribute) {
                return id;
            }
            Object contingents = subscription.get("contingents");
            if (contingents == null) {
                continue;
            }
            // Each contingent scanned must carry a contentTypes list, because a missing one makes
            // the contains call throw a NullPointerException.
            Map gameContingent = (Map) Utils.findFirst((List) contingents,
                    (Map contingent) -> ((List) contingent.get("contentTypes")).contains("GAME"));
            if (gameContingent == null) {
                continue;
            }
            // The amount is compared via its string form. For example, an amount of 0 or "0"
            // returns this id, "3" moves on to the next subscription, and a value printing as
            // "0.0" makes parseInt throw NumberFormatException.
            if (Integer.parseInt(String.valueOf(gameContingent.get("amount"))) == 0) {
                return id;
            }
        }
        return null;
    }

    default void initCrashlytics() {
    }

    default boolean isEvtetraPayNgSupported() {
        return false;
    }

    default void putLcmLoginExtraQueryParams(HashMap<String, String> extraParameters) {
    }

    default boolean isRootCheckEnabled() {
        return false;
    }
    default void showDeviceRootedDialog(Activity activity) {
        // The title is a translated template filled with the app name, and it is styled with the
        // custom alert dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme_AlertDialog_Custom))
                .setTitle(LocalizationManager.getInstance()
                .getTranslatedStringById(R.string.rootDetectedDialog_title, activity.getString(R.string.app_name)));
        builder.setMessage(LocalizationManager.getInstance().getTranslatedStringById(R.string.rootDetectedDialog_message));
        // The only button finishes the activity, and setCancelable(false) stops back-press or
        // outside-touch dismissal, so the user can leave the dialog only by closing the activity.
        builder.setPositiveButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.rootDetectedDialog_buttonPositive),
                (dialog, which) -> activity.finish());
        builder.setCancelable(false);
        builder.show();
    }

    default boolean isMultiTenantEnabled() {
        return false;
    }
    default Locale getLocale(String defaultLanguage) {
        // Builds the locale from the language code alone, with no country or variant.
        return new Locale(defaultLanguage);
    }
    default Locale getLocale(Locale locale, String defaultLanguage) {
        // Keeps the given locale and falls back to the default language only when the locale is
        // null.
        return locale == null ? new Locale(defaultLanguage) : locale;
    }

    default boolean isOfflineModeEnabled() {
        return false;
    }
    default boolean getNetworkStateBroadcastEnabled() {
        return false;
    }
        /**
         * Creates a failed view that appears when the loading of items failed. The retryHandler is executed when
         * the retry button on the failed view is pushed.
         *
         * @param viewGroup
         * @param retryHandler
         * @return a failed view with the failed message and retry button.
         */
        default View getDefaultFailedView(Refreshable viewGroup, Runnable retryHandler) {
            // getRefreshView must return a ViewGroup, otherwise the cast throws
            // ClassCastException.
            return Utils.getFailedRefreshView((ViewGroup) viewGroup.getRefreshView(), retryHandler);
        }

        /**
         * Creates a failed view that appears when the loading of items failed. The retryHandler is executed when
         * the retry button on the failed view is pushed.
         *
         * @param viewGroup
         * @param retryHandler
         * @return a failed view with the failed message and retry button.
         */
        default View getConfigurableFailedView(Refreshable viewGroup, Runnable retryHandler) {
            // Builds on getDefaultFailedView, so an override of that method also changes this
            // view; only the message text is replaced, and only when a view was returned.
            View defaultFailedView = getDefaultFailedView(viewGroup, retryHandler);
            if (defaultFailedView != null) {
                ((TextView) defaultFailedView.findViewById(R.id.error_refresh_text))
                        .setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.failed_to_load_the_data));
            }
            return defaultFailedView;
        }

    default boolean isSignatureVerificationEnabled() {
        return true;
    }

    default HashSet<String> getAllowedSignaturesSHA256() {
        // The default allows no signature digests.
        return new HashSet<>();
    }

    default void stylizeLoadingIndicator(ProgressBar progressBar) {
        Utils.setIndeterminateProgressTint(progressBar, R.color.progressBar_indeterminate);
    }

    default void trackSearchResults(String query, HashMap<String, Object> searchParameters, ArrayList<Object> results) {
        // Publishes only for a non-empty result list; the event carries the query and the result
        // count, not the results or the search parameters.
        if (!Utils.isNullOrEmpty(results)) {
            AnalyticsExtensionsKt.publish(NitroApplication.getInstance().getPublicationsProvider()
                    .getSearchResultsEvent(query, results.size()));
        }
    }

    default void publishCIMEvent(String eventName, HashMap<String, Object> eventData, LifecycleOwner lifecycleComponent) {
    }
}
