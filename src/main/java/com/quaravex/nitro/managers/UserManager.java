/*
 * Manages the user's session, popups, subscriptions and user settings by issuing APIManager calls
 * and reacting in result handlers that write into SettingsManager properties. Login runs through
 * an auto-login call, a web-view login dialog or a phone-number and PIN popup pair, and outcomes
 * reach callers through LoginCallback. A change of the signedIn property triggers fetchUserData,
 * which loads the uuid, subscriptions, personalisation, the push option and user settings. Popups
 * are driven by maps from popupsConfigurations: showPopup resolves the map, optional show limits
 * and delays gate it, buildPopup turns its keys into a NitroDialog, and clicks go both to a
 * PopupClickCallback and, by reflection, to public methods named after the popup key. Shared state
 * is the scheduled-popup list, the current subscription-types listener and the values held in
 * SettingsManager.
 */
package com.quaravex.nitro.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.TextView;

import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.Subscription;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.api.LcmUrls;
import com.quaravex.nitro.api.EvtetraPayNgService;
import com.quaravex.nitro.interfaces.TrackingHandler;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.templates.WebViewClientDelegate;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.InputValidator;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.OperationCallbacks;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.StringUtils;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tools.WebViewClickHandler;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

import kotlin.Unit;

import app.analytics2.ActivityToggle;
import app.analytics2.AppEventFactory;
import app.analytics2.EventType;
import app.analytics2.UserUuidEvent;

import functions.Function0;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.quaravex.nitro.NitroDialog.ButtonOrientation.HORIZONTAL;
import static com.quaravex.nitro.NitroDialog.ButtonOrientation.VERTICAL;

/**
 * Constructing an instance has side effects: it observes signedIn and installs the app-wide
 * Library action-prerequisite listener. getInstance() builds one instance lazily, while many call
 * sites reach the manager through NitroApplication.getInstance().getUserManager() instead.
 */
public class UserManager {

    /**
     * Keys for the rate-the-app flow, read from its popup configuration and from SettingsManager
     * storage. checkAndShowRateTheAppPopup compares the days elapsed since
     * RATE_THE_APP_POPUP_CLOSED_TIMESTAMP with the withinDays value stored under
     * showConditions.afterClosedByUser.
     */
    public static final String CONDITION_WITHIN_DAYS = "withinDays";
    public static final String POPUP_RATE_THE_APP_WAS_DISMISSED_BY_USER = "rateTheAppPopupWasDissmissedByUser";
    public static final String POPUP_SHOW_CONDITIONS = "showConditions";
    public static final String POPUP_SHOW_CONDITIONS_AFTER_DISMISSED_BY_USER = "afterClosedByUser";
    public static final String FIRST_TIME_RATE_THE_APP_CONDITION_TRIGGERED = "firstTimeRateTheAppConditionTriggered";
    public static final String RATE_THE_APP_POPUP_CLOSED_TIMESTAMP = "rateTheAppPopupClosedTimestamp";
    public static final String POPUP_KEY_RATE_THE_APP_POPUP = "rateTheAppPopup";
    public static final String POPUP_KEY_REMOVE_FROM_FAVORITES = "removeFromFavoritesPopup";

    public static final String POPUP_KEY_SUBSCRIPTION_ACTIVATION_TIMEOUT_POPUP = "subscriptionActivationTimeoutPopup";
    /**
     * Appended to a popup key to form per-popup storage keys. For "rateTheAppPopup" the show count
     * lives under "rateTheAppPopupCount", and the time of the last show, in epoch millis, lives
     * under "rateTheAppPopupLastDateShowed".
     */
    public static final String POPUP_COUNT_POSTFIX = "Count";
    private static final String HAS_USER_RATED_THE_GAME = "hasUserRatedTheGame";
    /**
     * The current version comes from client config, and the accepted version is stored per user
     * through gatewayUserData under the accepted-version key. Both are parsed as integers before
     * they are compared.
     */
    private static final String TERMS_AND_CONDITIONS_CURRENT_VERSION = "termsAndConditionsCurrentVersion";
    private static final String TERMS_AND_CONDITIONS_ACCEPTED_VERSION = "termsAndConditionsAcceptedVersion";
    public static final String POPUP_LAST_DATE_SHOWED_POSTFIX = "LastDateShowed";
    /**
     * Delay values are in seconds. checkTimeDelay converts them with TimeUnit.SECONDS, so "5"
     * schedules the popup 5000 ms later.
     */
    public static final String POPUP_DELAY_DURATION = "delayDuration";
    public static final String SUBSCRIPTION_ID = "subscriptionId";
    public static final String SUBSCRIPTION_TYPE_ID = "subscriptionTypeId";
    /**
     * This key is compared with PaymentMethod.IN_APP. subscribe matches the value
     * case-insensitively, while checkSubscriptionFlow requires exactly the lowercase "in_app".
     */
    public static final String SUBSCRIPTION_PAYMENT_PLATFORM = "payment_platform";

    public static final String PAYMENTSTATUS = "paymentStatus";
    public static final String PAYMENTSTATUS_REASON_CODE = "statusReasonCode";

    /**
     * These are the statuses the subscription web view returns. showSubscriptionDialog upper-cases
     * a status before matching, so "success" counts as SUCCESS, while SUBSCRIBE falls into the
     * failure branch along with any unknown status.
     */
    public static final String SUBSCRIPTION_CALLBACK_STATUS_SUCCESS = "SUCCESS";
    public static final String SUBSCRIPTION_CALLBACK_STATUS_SUBSCRIBE = "SUBSCRIBE";
    /**
     * PENDING is matched against a subscription's subState and INACTIVE against its state when
     * choosing between the pending and the inactive paused-subscription dialog.
     */
    public static final String SUBSCRIPTION_STATUS_PENDING = "PENDING";
    public static final String SUBSCRIPTION_STATUS_INACTIVE = "INACTIVE";

    /**
     * Client-config keys offered to other classes. Within this class, only
     * CONFIG_SUBSCRIPTION_FLOW, CONFIG_CHECK_TERMS_AND_CONDITIONS and
     * CONFIG_SUCCESS_ON_SUBSCRIPTION_ACTIVATION_TIMEOUT are read.
     */
    public static final String CONFIG_IN_APP_PURCHASE_ENABLED = "inAppPurchaseEnable";
    public static final String CONFIG_SHOW_GDPR_POPUP = "showGdprPopup";
    public static final String CONFIG_SHOW_TUTORIAL = "showTutorial";
    public static final String CONFIG_MAX_USER_ACTION_COUNT = "maxUserActionsCount";
    public static final String CONFIG_SHOW_UNKNOWN_SOURCES_POPUPS = "showUnknownSourcesPopups";
    public static final String CONFIG_SHOW_DEACTIVATION_BUTTON = "showSubscriptionDeactivationButton";
    public static final String CONFIG_ANIMATE_ERROR_VIEW = "animateErrorView";
    public static final String CONFIG_CHECK_TERMS_AND_CONDITIONS = "checkTermsAndConditionsVersion";
    public static final String CONFIG_SUBSCRIPTION_FLOW = "subscriptionFlow";
    public static final String CONFIG_ONE_CLICK_FLOW_TO_SUBSCRIBE_ENABLED = "oneClickFlowToSubscribeEnabled";
    public static final String CONFIG_SHOW_RESTORE_BUTTON = "showRestoreSubscriptionButton";
    public static final String CONFIG_NEW_DESIGN = "newDesign";
    public static final String CONFIG_POPUPS_TITLE_BOLD_TYPEFACE = "popupsTitleBoldTypeface";
    public static final String CONFIG_SHOW_LOGO_INSTEAD_OF_TITLE = "showLogoInsteadOfTitle";
    public static final String CONFIG_SHOW_OPTIN_NOTIFICATION_POPUP = "showNotificationPopup";
    public static final String CONFIG_SHOW_PROMO_POPUP = "showPromoPopup";
    public static final String CONFIG_SHOW_ACTIVATED_GUIDE_POPUP_IN_MY_SUBSCRIPTIONS = "showActivatedGuidePopupInMySubscriptions";
    public static final String CONFIG_INSTALLER_TIMEOUT = "installerTimeout";
    public static final String CONFIG_SUCCESS_ON_SUBSCRIPTION_ACTIVATION_TIMEOUT = "successOnSubscriptionActivationTimeout";
    public static final String CONFIG_IMAGE_FILE_FORMAT = "imageFileFormat";
    public static final String CONFIG_OFFERS_FREE_TRIAL_PERIOD = "offersFreeTrialPeriod";
    public static final String CONFIG_SHOW_TOP_SEPARATOR_IN_EXPANDED_STATE = "showTopSeparatorInExpandedState";

    public static final String SUBSCRIPTION_STATE = "state";
    public static final String SUBSCRIPTION_SUB_STATE = "subState";

    /**
     * AUTH_MODE names the client-config entry that is passed to userLogin as the login flow. When
     * that entry is absent, AUTH_MODE_AUTO is used.
     */
    public static final String ERROR = "error";
    public static final String AUTH_MODE = "authMode";
    public static final String AUTH_MODE_AUTO = "AUTO";
    public static final String AUTH_MODE_SILENT = "SILENT";

    /**
     * These are keys into popupsConfigurations. displayPopup also derives a SettingsManager
     * property name from each key: "gdprPopup" becomes "showGdprPopup", which is set to false once
     * the popup has been shown.
     */
    public static final String LOGIN_POPUP = "loginPopUp";
    public static final String VERIFY_POPUP = "verifyPopUp";
    public static final String GDPR_POPUP = "gdprPopup";
    public static final String DEVICE_LIMIT_LOGOUT_POPUP = "deviceLimitLogoutPopup";
    public static final String DEVICE_LIMIT_REACHED_POPUP = "deviceLimitReachedPopup";

    /**
     * Suffixes for the reflective button handlers. The popup "acceptTermsAndConditionsPopup" plus
     * POSITIVE_BUTTON_CLICK resolves to the public method
     * acceptTermsAndConditionsPopupPositiveButtonClick(Context, Object).
     */
    public static final String POSITIVE_BUTTON_CLICK = "PositiveButtonClick";
    public static final String NEGATIVE_BUTTON_CLICK = "NegativeButtonClick";
    public static final String PUSH_NOTIFICATION_OPTION_KEY = "pushNotificationOption";
    /**
     * Query parameter checked on links clicked inside a popup. A true closeDialog value cancels
     * the dialog after the link has been passed to WebViewClickHandler.
     */
    public static final String CLOSE_DIALOG_AFTER_LINK_CLICK = "closeDialog";

    /**
     * On a positive click, the clicked action URL is stored in the popup configuration under this
     * key before the whole configuration is handed to the reflective handler.
     */
    public static final String ACTIONS = "actions";
    public static final String DUPLICATE_SUBSCRIPTION = "DUPLICATE_SUBSCRIPTION";
    /**
     * Error codes in redeemVoucher responses. getVoucherConsumptionErrorMessage maps each one to
     * its own localized message, and any other code gets the generic consumption error.
     */
    public static final String VOUCHER_ALREADY_USED = "VOUCHER_ALREADY_USED";
    public static final String VOUCHER_EXPIRED = "VOUCHER_EXPIRED";
    public static final String VOUCHER_NOT_FOUND_FOR_CODE = "VOUCHER_NOT_FOUND_FOR_CODE";
    public static final String VOUCHER_INVALID_SUBSCRIPTION_TYPE_ID = "VOUCHER_INVALID_SUBSCRIPTION_TYPE_ID";
    public static final String SUBSCRIPTION_ACTIVE_STATUS = "active";
    public static final String SUBSCRIPTION_TYPE_CATEGORY_CONTINGENT = "CONTINGENT";
    public static final String SUBSCRIPTION_TYPE_CATEGORY_STANDARD = "STANDARD";
    public static final String SUBSCRIPTION_RENEWAL_DATE = "NEXT_RENEWAL_DATE";

    /**
     * A subscription flag. When it is true, cancellation results use the IAP popup variants, and
     * setSubscriptionCancelButton either hides the button or points it at in-app management.
     */
    public static final String TAGGED_FOR_CANCELLATION = "taggedForCancellation";

    /**
     * When a subscription carries this field with any value other than GOOGLE,
     * setSubscriptionCancelButton replaces the button's click action with an alert about the other
     * platform.
     */
    public static final String PLATFORM_TYPE = "platform-Type";
    public static final String PLATFORM_APPLE = "APPLE";
    public static final String PLATFORM_GOOGLE = "GOOGLE";

    /**
     * Values of paymentStatus in a purchase response. postPurchaseSubscriptionCallSuccess treats
     * CAPTURED and TRIAL as success. PENDING also counts as success when the reason code is
     * TIMEOUT and the activation-timeout feature is enabled.
     */
    public static final String PAYMENTSTATUS_PENDING = "PENDING";
    public static final String PAYMENTSTATUS_CAPTURED = "CAPTURED";
    public static final String PAYMENTSTATUS_CAPTURE_FAILED = "CAPTURE_FAILED";
    public static final String PAYMENTSTATUS_IDENTIFICATION_FAILED = "IDENTIFICATION_FAILED";
    public static final String PAYMENTSTATUS_TRIAL = "TRIAL";

    public static final String PAYMENTSTATUS_REASON_CODE_CONTENT_BLOCK = "CONTENT_BLOCKED";
    public static final String PAYMENTSTATUS_REASON_CODE_INSUFFICIENT_FUNDS = "INSUFFICIENT_FUNDS";
    public static final String PAYMENTSTATUS_REASON_CODE_USER_DOES_NOT_EXIST = "USER_DOES_NOT_EXIST";
    public static final String PAYMENTSTATUS_REASON_CODE_TIMEOUT = "TIMEOUT";

    /**
     * nextTimeToShow is measured in hours, and timesToShow caps the stored show count.
     * checkPopupConfiguration applies both only when timesToShow is present in the popup
     * configuration.
     */
    public static final String POPUP_NEXT_TIME_TO_SHOW = "nextTimeToShow";
    public static final String POPUP_TIMES_TO_SHOW = "timesToShow";
    public static final String POPUP_NOTIFICATION_TITLE = "notificationTitle";
    public static final String POPUP_NOTIFICATION_TEXT = "notificationText";
    public static final String POPUP_SHOW_CONDITIONS_INITIAL = "initial";
    public static final String POPUP_KEY_SUBSCRIPTION_UPGRADE_POPUP ="subscriptionUpgradePopup";
    public static final String POPUP_KEY_SUBSCRIPTION_UPGRADE_POPUP_ONLINE_GAME = "subscriptionUpgradePopupOnlineGame";
    public static final String POPUP_KEY = "popupKey";

    /**
     * Set to true just before the web login dialog opens. The dismiss listener that login installs
     * on that dialog resets it to false.
     */
    public boolean loginDialogIsShowing = false;

    public static final String PURCHASE_IDENTIFIER = "purchaseIdentifier";

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile UserManager sInstance;
    /**
     * Holds the keys of popups posted to a Handler and not yet displayed. The deferring
     * checkTimeDelay overload consults it to avoid scheduling the same popup twice. The list may
     * hold duplicates, and each display removes one occurrence.
     */
    private final List<String> scheduledPopupsList;
    private boolean deviceLimitShown = false;
    /**
     * Holds one listener at a time. Each requestSubscriptions call replaces it, and
     * onRequestSubscriptionsResult notifies whichever listener is current when the response
     * arrives.
     */
    private SubscriptionTypesListener mSubscriptionTypesListener;

    /**
     * Registers onSignedInChanged on signedIn, so signing in starts fetchUserData. It also
     * installs the Library listener that gates actions on authentication, geolocation, passcode,
     * restricted access and subscription checks.
     */
    public UserManager() {
        NitroApplication.getInstance().getSettingsManager().signedIn.onChanged(this, this::onSignedInChanged);
        // Each prerequisite is forwarded to one of NitroApplication's managers, which reports back
        // through the given ActionCallback. Geolocation goes to ApplicationManager; every other
        // prerequisite goes to the UserManager.
        Library.registerActionsPrerequisitesListener(new Library.ActionListener() {
            @Override
            public void onAuthenticationRequired(Library.ActionCallback callback) {
                NitroApplication.getInstance().getUserManager().handleAuthenticationPrerequisite(callback);
            }

            @Override
            public void onGeoLocationCheckRequired(Library.ActionCallback callback) {
                NitroApplication.getInstance().getApplicationManager().checkGeoLocationAvailability(callback);
            }

            @Override
            public void onPasscodeRequired(Library.ActionCallback callback) {
                NitroApplication.getInstance().getUserManager().requirePasscode(callback);
            }

            @Override
            public void onRestrictedAccessCheckRequired(HashMap<String, Object> data, Library.ActionCallback callback) {
                NitroApplication.getInstance().getUserManager().checkRestrictedAccess(data, callback);
            }

            @Override
            public void onSubscriptionRequired(Library.ActionCallback callback) {
                NitroApplication.getInstance().getUserManager().handleSubscriptionPrerequisite(callback);
            }
        });

        scheduledPopupsList = new ArrayList<>();

    }
    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    /**
     * Resolves a server error code to text. It first looks up the resource named
     * "consumerDescription_" plus the code, for example
     * "consumerDescription_DUPLICATE_SUBSCRIPTION". An empty lookup falls back to
     * "consumerDescription_INTERNAL_SERVER_ERROR", and the result is then translated by name
     * through LocalizationManager.
     */
    public static String getConsumerErrorMessage(String errorType) {
        String consumerDescriptionStringName = Utils.getStringResourceByName(ConsumerDescriptionResourceName.DEFINED_Message.getResourceName() + errorType);

        if (TextUtils.isEmpty(consumerDescriptionStringName))
            consumerDescriptionStringName = Utils.getStringResourceByName(ConsumerDescriptionResourceName.GENERIC.getResourceName());

        return LocalizationManager.getInstance().getTranslatedStringByName(consumerDescriptionStringName);
    }

    /**
     * Double-checked locking: the unsynchronized read skips the lock once the instance exists. The
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static UserManager getInstance() {
        if (sInstance == null) {
            synchronized (UserManager.class) {
                if (sInstance == null) {
                    sInstance = new UserManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the standard upgrade popup key whatever the data holds. Both the upgrade popup and
     * its configuration lookup in getSubscriptionUpgradePopUpConfiguration take their key from
     * here.
     */
    public String getSubscriptionUpgradePopUpKey(HashMap<String, Object> ignored) {
        return POPUP_KEY_SUBSCRIPTION_UPGRADE_POPUP;
    }

    /**
     * Runs the callback only when the finished count equals the started count.
     * refreshAllSubscriptions calls this from each of its two requests. With both requests
     * started, the first completion passes (2, 1) and does nothing, and the second passes (2, 2)
     * and runs the callback.
     */
    public void notifyRefreshAllSubscriptionsFinished(int runningCount,int finishedCount,Runnable onRefreshedCallback){

        if(runningCount == finishedCount && onRefreshedCallback != null){
            onRefreshedCallback.run();
        }
    }

    /**
     * Chooses which response field holds the error code: "error" when that key is present,
     * otherwise "statusReasonCode". The caller reads that field and turns its value into a
     * consumer message.
     */
    private String getPurchaseSubscriptionErrorMessageKey(HashMap errorResult){
        if(errorResult.containsKey("error")) return ERROR;
        return PAYMENTSTATUS_REASON_CODE;
    }

    /**
     * Publishes a redemption-failure event for every code, known or not, before mapping the code
     * to localized text. Unrecognised codes, including an empty string, get the generic
     * consumption error.
     */
    private String getVoucherConsumptionErrorMessage(String error){
        //publish analytic event based on the error code
        AnalyticsExtensionsKt.publish(NitroApplication.getInstance().getPublicationsProvider().getVoucherRedemptionFailureEvent(error));
        switch (error){
            case VOUCHER_ALREADY_USED:
                return LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_VOUCHER_ALREADY_USED);
            case VOUCHER_EXPIRED:
                return LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_VOUCHER_EXPIRED);
            case VOUCHER_NOT_FOUND_FOR_CODE:
                return LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_VOUCHER_NOT_FOUND_FOR_CODE);
            case VOUCHER_INVALID_SUBSCRIPTION_TYPE_ID:
                return LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_VOUCHER_INVALID_SUBSCRIPTION_TYPE_ID);
            case DUPLICATE_SUBSCRIPTION:
                return LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_VOUCHER_DUPLICATE_SUBSCRIPTION);
            default:
                return LocalizationManager.getInstance().getTranslatedStringById(R.string.consumption_error_GenericError);
        }
    }

    /**
     * With shouldStopProgressDialogOnFinish true, the same dialog is reused for the web login
     * flow. With false, the caller only receives onLoginFailed and no login UI opens.
     */
    private void handleAutoLoginFailure(Context context,
                                        Dialog dialog,
                                        LoginCallback loginCallback,
                                        String flow,
                                        boolean shouldStopProgressDialogOnFinish) {
        if (shouldStopProgressDialogOnFinish) { // if auto login fails, then proceed manual login
            login(context, dialog, loginCallback, flow);
        } else {
            loginCallback.onLoginFailed("Failed to auto userLogin");
        }
    }

    /**
     * The branch splits at API 22. Newer releases clear cookies with removeAllCookies and then
     * flush the store. Older releases wrap the removal of all cookies and session cookies in a
     * CookieSyncManager session and sync it at the end.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            LoggerManager.debug("Using clearCookies code for API >=22");
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            LoggerManager.debug("Using clearCookies code for API <22");
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Shows the opt-in popup without show limits. A positive click reaches
     * optInFromPersonalisationPositiveButtonClick by reflection, which activates personalisation
     * with a progress dialog.
     */
    public void optInPersonalisation(Context context) {
        showPopup(context, "optInFromPersonalisation", false, HORIZONTAL, null, null);
    }

    private void addPopupToScheduledList(String popupKey) {
        scheduledPopupsList.add(popupKey);
    }

    /**
     * Builds the loading dialog on the current activity but shows it only when isShowDialog is
     * true. The dialog is returned either way so the result handler can dismiss it. The null check
     * covers DialogUtils returning no dialog.
     */
    private Dialog showLoadingDialog(boolean isShowDialog) {
        Dialog progressDialog = DialogUtils.getLoadingDialog(NitroApplication.getCurrentActivity(),
                LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);
        if (isShowDialog && progressDialog != null) {
            progressDialog.show();
        }
        return progressDialog;
    }


    /**
     * Sends putPersonalisation with true. The handler dismisses the progress dialog, stores the
     * opt-in and any refreshed tokens on success, and runs callBack whether or not the call
     * succeeded.
     */
    public void activatePersonalization(boolean showProgressDialog, Function0<Unit> callBack) {
        Dialog progressDialog = showLoadingDialog(showProgressDialog);
        APIManager.getInstance().performCall("gatewayPersonalization", "putPersonalisation", (response, data, resultData, throwable, httpStatusCode) -> onActivatePersonalizationResult(showProgressDialog, progressDialog, callBack, response, data, resultData, throwable, httpStatusCode), true);
    }

    /**
     * The progress dialog is dismissed only when it was shown, so callers that passed false never
     * touch the unshown dialog.
     */
    private void onActivatePersonalizationResult(boolean showProgressDialog, Dialog progressDialog, Function0<Unit> callBack, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {

        if (showProgressDialog) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        // On an error status, only the log entry is written when no progress dialog was requested.
        // Silent callers such as updatePersonalisationStatusWithoutConfirmation therefore see no
        // alert.
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            LoggerManager.debug("cant Activate Personalization: %s", httpStatusCode);
            if (showProgressDialog)
                DialogUtils.getAlertDialog(NitroApplication.getCurrentActivity(), R.string.generic_error_title, R.string.failed_to_activate_personalisation_status, R.string.positive_button_text).show();

        } else {
            // On success the GDPR opt-in is marked true, and any new user or refresh token the
            // server returned in the response headers replaces the stored one.
            NitroApplication.getInstance().getSettingsManager().gdprOptIn.setValue(Boolean.TRUE);
            updateTokensFromHeaders(data);
        }

        if (callBack != null) {

            callBack.invoke();
        }
    }

    // Bundle builder for the subscription overlay analytics event; adds nothing.
    private static Unit emptyBundleResult(Bundle bundle) {
        return Unit.INSTANCE;
    }

    /**
     * With enableDeviceLimit on, the positive button requests deletion of the device registration,
     * and onDeleteDeviceInfoResult logs the user out only if that delete succeeds. With the flag
     * off, it logs out directly.
     */
    public void showLogoutPopup() {
        showPopup(NitroApplication.getCurrentActivity(), "deviceLimitLogoutPopup", false, HORIZONTAL, null, new PopupClickCallback() {
            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                if (ClientConfigFlags.isClientConfigEnabled("enableDeviceLimit", "false"))
                    deleteDeviceInfo();
                else
                    userLogout();
            }

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                PopupCallbackHelper.onPopupNegative(this, dialog);
            }
        });
    }

    /**
     * Receives the outcome of the delete-subscription call together with the subscription map that
     * was cancelled, so the handler can pick its message from that subscription's flags.
     */
    public interface CancelSubscriptionCallback {
        void onCancelFailed(Context context, HashMap<String, Object> subscription);
        void onCancelSuccess(Context context, HashMap<String, Object> subscription);
    }

    /**
     * Subscriptions tagged for cancellation, or with a PENDING payment status, get the IAP
     * variants of the popups. On success the subscriptions are refetched, and a
     * refresh_subscriptions event is posted once the fetch returns.
     */
    private CancelSubscriptionCallback getCancelCallback() {
        return new CancelSubscriptionCallback() {
            @Override
            public void onCancelFailed(Context context, HashMap<String, Object> subscription) {

                if (Utils.isTrue(subscription.get(TAGGED_FOR_CANCELLATION)) || PAYMENTSTATUS_PENDING.equals(subscription.get(PAYMENTSTATUS))) {
                    showPopup(context, "cancelSubscriptionFailedIAP");
                } else {
                    showPopup(context, "cancelSubscriptionFailed");
                }
            }

            @Override
            public void onCancelSuccess(Context context, HashMap<String, Object> subscription) {
                if (Utils.isTrue(subscription.get(TAGGED_FOR_CANCELLATION)) || PAYMENTSTATUS_PENDING.equals(subscription.get(PAYMENTSTATUS))) {
                    showPopup(context, "cancelSubscription");
                    fetchSubscriptions(() -> EventBus.getDefault().post(new NitroEvent("refresh_subscriptions")));
                } else {
                    showPopup(context, "cancelSuccessful");
                    fetchSubscriptions(() -> EventBus.getDefault().post(new NitroEvent("refresh_subscriptions")));
                }
            }
        };

    }

    /**
     * An in-app payment platform forces the api flow whatever was configured. After that, "dialog"
     * opens the web subscription dialog, and any other value, including "api", calls
     * purchaseSubscription.
     */
    private void checkSubscriptionFlow(String subscriptionFlow, Context context,
                                       HashMap<String, Object> subscriptionType,
                                       SubscribeCallback callback) {
        if (PaymentMethod.IN_APP.name().toLowerCase().equals(Utils.getValueByKey(subscriptionType, SUBSCRIPTION_PAYMENT_PLATFORM, Object.class))) {
            subscriptionFlow = "api";
        }

        switch (subscriptionFlow) {
            case "dialog":
                showSubscriptionDialog(context, subscriptionType, callback);
                break;
            default:
                purchaseSubscription(context, subscriptionType, callback);
                break;
        }
    }

    /**
     * Applies show limits only when timesToShow is configured. For example, with timesToShow 3,
     * nextTimeToShow 24, a stored count of 2 and a last show 10 hours ago, the next allowed time
     * is the last show plus 24 hours, so the popup is skipped. Thirty hours later it passes and
     * shows, and the count reaches 3, which blocks further shows. A popup never shown has no
     * stored time and passes at once.
     */
    private void checkPopupConfiguration(Context context, String popupKey,
                                         NitroDialog.ButtonOrientation buttonsOrientation,
                                         HashMap configuration,
                                         PopupClickCallback clickCallback) {

        boolean canShow;

        if (configuration.containsKey(POPUP_TIMES_TO_SHOW)) {

            Integer maxNumberToShow = Integer.valueOf(String.valueOf(configuration.get(POPUP_TIMES_TO_SHOW)));
            Integer showedCount = (Integer) SettingsManager.fetchValue(popupKey + POPUP_COUNT_POSTFIX);
            long currentTime = System.currentTimeMillis();
            Long lastDateShowed = (Long) SettingsManager.fetchValue(popupKey + POPUP_LAST_DATE_SHOWED_POSTFIX);
            Integer nextAllowedHourToShow = Integer.valueOf(String.valueOf(configuration.get(POPUP_NEXT_TIME_TO_SHOW)));

            long nextAllowedTimeToShow = lastDateShowed == null
                    ? currentTime
                    : lastDateShowed + TimeUnit.HOURS.toMillis(nextAllowedHourToShow == null ? 0 : nextAllowedHourToShow);

            canShow = currentTime >= nextAllowedTimeToShow;

            // A missing count means the popup has not been counted yet, so it passes. Only this
            // branch hands true to checkTimeDelay, which makes the display update the count and
            // the time.
            boolean isLessThenMax = showedCount == null || showedCount < maxNumberToShow;
            if(isLessThenMax && canShow) {
                checkTimeDelay(context,
                        popupKey,
                        buttonsOrientation,
                        configuration,
                        true,
                        clickCallback);
            }

        } else {
            // Without timesToShow there is no limit and nothing is counted, so incrementShowCount
            // is skipped when this popup displays.
            checkTimeDelay(context,
                    popupKey,
                    buttonsOrientation,
                    configuration,
                    false,
                    clickCallback);
        }
    }

    /**
     * A configured delayDuration posts the display to a Handler bound to the calling thread's
     * looper and records the key as scheduled. Without a delay, the popup is displayed
     * immediately. A null configuration does nothing.
     */
    private void checkTimeDelay(Context context,
                                String popupKey,
                                NitroDialog.ButtonOrientation buttonsOrientation,
                                HashMap configuration,
                                boolean shouldHandlePopUpCount,
                                PopupClickCallback clickCallback) {
        if (configuration != null) {

            if (configuration.containsKey(POPUP_DELAY_DURATION)) {

                Handler handler = new Handler();
                handler.postDelayed(() -> {

                    displayDelayedPopup(context, popupKey, buttonsOrientation, configuration, shouldHandlePopUpCount, clickCallback);

                }, TimeUnit.SECONDS.toMillis(Integer.valueOf(String.valueOf(configuration.get(POPUP_DELAY_DURATION)))));

                // The key is recorded after posting. displayDelayedPopup removes it when the
                // delayed display runs, so the deferring overload sees the popup as pending only
                // during the delay.
                addPopupToScheduledList(popupKey);

            } else {
                displayDelayedPopup(context, popupKey, buttonsOrientation, configuration, shouldHandlePopUpCount, clickCallback);
            }
        }
    }

    private boolean isPopupShowScheduled(String popupKey) {
        return scheduledPopupsList.contains(popupKey);
    }

    /**
     * With deferPopupShow true, a popup already waiting out its delay is not scheduled again. With
     * false, this behaves exactly like the six-argument overload. showRateTheAppPopup is the
     * caller that passes true.
     */
    private void checkTimeDelay(Context context,
                                String popupKey,
                                NitroDialog.ButtonOrientation buttonsOrientation,
                                HashMap configuration,
                                boolean shouldHandlePopUpCount,
                                PopupClickCallback clickCallback,
                                boolean deferPopupShow) {
        if (deferPopupShow) {
            // skip when this popup is already scheduled to be shown after a delay
            if (!isPopupShowScheduled(popupKey)) {
                checkTimeDelay(context,
                               popupKey,
                               buttonsOrientation,
                               configuration,
                               shouldHandlePopUpCount,
                               clickCallback);
            }
        } else {
            checkTimeDelay(context,
                           popupKey,
                           buttonsOrientation,
                           configuration,
                           shouldHandlePopUpCount,
                           clickCallback);
        }
    }

    /**
     * Displays on the activity that is current when the display runs, not on the context passed
     * in; for delayed popups that can be a different activity. It then counts the show if
     * requested and clears the scheduled mark.
     */
    private void displayDelayedPopup(Context context,
                                     String popupKey,
                                     NitroDialog.ButtonOrientation buttonsOrientation,
                                     HashMap configuration,
                                     boolean shouldHandlePopUpCount,
                                     PopupClickCallback clickCallback) {
        displayPopup(NitroApplication.getCurrentActivity(), popupKey, configuration, buttonsOrientation, clickCallback);

        if (shouldHandlePopUpCount) {
            incrementShowCount(popupKey);
        }

        removeFromPopupScheduledList(popupKey);

    }

    private void removeFromPopupScheduledList(String popupKey) {
        scheduledPopupsList.remove(popupKey);
    }

    /**
     * Updates both values that checkPopupConfiguration reads on the next attempt: the count under
     * key+Count and the current time in millis under key+LastDateShowed.
     */
    private void incrementShowCount(String popupKey) {
        SettingsManager.incrementValue(popupKey + POPUP_COUNT_POSTFIX);
        SettingsManager.storeValue(popupKey + POPUP_LAST_DATE_SHOWED_POSTFIX, System.currentTimeMillis());
    }

    /**
     * Returns null for a popup that has never been counted, because counting happens only for
     * popups shown through the timesToShow branch.
     */
    public Integer getPopupShowCount(String popupKey) {
        return (Integer) SettingsManager.fetchValue(popupKey + POPUP_COUNT_POSTFIX);
    }

    // Calls the public "<popupKey><Positive|Negative>ButtonClick(Context, Object)" handler by reflection, if present.
    private void invokeMethodForPopup(Context context, String popupKey, String buttonSuffix, Object data) {
        // Builds the handler name by lowering the key's first letter. For example,
        // "DeletePersonalisationDataConfirmation" with the positive suffix becomes
        // deletePersonalisationDataConfirmationPositiveButtonClick. getMethod finds only public
        // methods. Any failure, including an exception thrown inside the handler, is logged as a
        // missing method. The lookup uses the class of NitroApplication's UserManager, while the
        // call goes to this instance.
        String methodName = popupKey.substring(0, 1).toLowerCase() + popupKey.substring(1) + buttonSuffix;
        try {
            Method method = NitroApplication.getInstance().getUserManager().getClass()
                    .getMethod(methodName, Context.class, Object.class);
            method.setAccessible(true);
            method.invoke(this, context, data);
        } catch (Exception e) {
            LoggerManager.debug("Error method %s not found", methodName);
        }
    }

    private void displayPopup(Context context, String popupKey, HashMap configuration,
                              NitroDialog.ButtonOrientation buttonsOrientation,
                              PopupClickCallback clickCallback) {
        displayPopup(context, popupKey, configuration, buttonsOrientation, clickCallback, null);
    }

    /**
     * isNeedToDismissOnSuccess defaults to true when absent. An explicit false keeps the dialog
     * open after a positive click so the handler can decide when to close it.
     */
    private void displayPopup(Context context, String popupKey, HashMap configuration,
                              NitroDialog.ButtonOrientation buttonsOrientation,
                              PopupClickCallback clickCallback, Library.ActionCallback actionCallback) {
        displayPopup(context, popupKey, configuration, buttonsOrientation, clickCallback, actionCallback,
                configuration.containsKey("isNeedToDismissOnSuccess")
                        ? Utils.getBooleanValue(configuration.get("isNeedToDismissOnSuccess"), true) : true);
    }

    /**
     * Writes the popup key into the configuration, builds and shows the dialog with
     * onPopupButtonClicked as its delegate, and applies any trackingConfig. Finally it sets the
     * SettingsManager property "show" plus the capitalised key to false.
     */
    private void displayPopup(Context context, String popupKey, HashMap configuration,
                              NitroDialog.ButtonOrientation buttonsOrientation,
                              PopupClickCallback clickCallback, Library.ActionCallback actionCallback,
                              boolean shouldPopupBeDismissed) {
        if (configuration != null) {
            configuration.put(POPUP_KEY, popupKey);
        }
        buildPopup(context, configuration, buttonsOrientation, actionCallback)
                .setDelegate((dialog, which, actionUrl, anchorClickCallback) -> onPopupButtonClicked(configuration, context,
                        popupKey, clickCallback, shouldPopupBeDismissed, dialog, which, actionUrl, anchorClickCallback))
                .show();
        if (configuration != null && configuration.containsKey("trackingConfig")) {
            TrackingHandler.handleTrackingConfig((HashMap) configuration.get("trackingConfig"));
        }
        // The property is found by reflection, so a popup without a matching show property only
        // logs a warning. For "changeLanguagePopup" the property sought is
        // showChangeLanguagePopup.
        try {
            ((Property) Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(),
                    "show" + popupKey.substring(0, 1).toUpperCase() + popupKey.substring(1))).setValue(Boolean.FALSE);
        } catch (Exception e) {
            LoggerManager.warn("Failed to get the reflected fields %s", e.toString());
        }
    }

    /**
     * which is -100 for a link clicked inside the popup, otherwise a DialogInterface button
     * constant. Links go to WebViewClickHandler and close the dialog only when closeDialog is
     * true. The anchor callback is then told the click finished.
     */
    private void onPopupButtonClicked(HashMap configuration, Context context, String popupKey,
                                      PopupClickCallback clickCallback, boolean shouldPopupBeDismissed,
                                      NitroDialog dialog, int which, Object actionUrl,
                                      Library.ClickCallback anchorClickCallback) {
        if (which == -100) { // link clicked inside the popup
            new WebViewClickHandler().onAnyClick("link", String.valueOf(actionUrl));
            // Following any link from the GDPR popup counts as having seen it, so
            // gdprPopupWasShown becomes true even if the dialog stays open.
            if (popupKey.equals(GDPR_POPUP)) {
                NitroApplication.getInstance().getSettingsManager().gdprPopupWasShown.setValue(Boolean.TRUE);
            }
            if (Utils.isTrue(Utils.getUrlParams(String.valueOf(actionUrl)).get(CLOSE_DIALOG_AFTER_LINK_CLICK))) {
                dialog.cancel();
            }
            if (anchorClickCallback != null) {
                anchorClickCallback.isFinished();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            invokeMethodForPopup(context, popupKey, NEGATIVE_BUTTON_CLICK, actionUrl);
            ApplicationManager.onPopupDismissed(configuration);
            if (clickCallback != null) {
                clickCallback.onNegativeButtonClick(dialog);
            }
            dialog.dismiss();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            configuration.put(ACTIONS, actionUrl);
            invokeMethodForPopup(context, popupKey, POSITIVE_BUTTON_CLICK, configuration);
            if (clickCallback != null) {
                clickCallback.onPositiveButtonClick(dialog);
            }
            if (shouldPopupBeDismissed) {
                dialog.dismiss();
            }
        }
        LoggerManager.debug("Clicked button: " + which + " URL: " + actionUrl);
    }

    public NitroDialogBuilder buildPopup(Context context, HashMap configuration, NitroDialog.ButtonOrientation buttonsOrientation) {
        return buildPopup(context, configuration, buttonsOrientation, null);
    }

    /**
     * Maps configuration keys onto NitroDialogBuilder setters. Most values are passed as raw
     * strings, while the title, header, button texts, footer, description, input description and
     * voucher hint go through Utils.getLocalizedString. A buttonsOrientation key in the
     * configuration overrides the argument.
     */
    public NitroDialogBuilder buildPopup(Context context, HashMap configuration,
                                         NitroDialog.ButtonOrientation buttonsOrientation,
                                         Library.ActionCallback actionCallback) {
        NitroDialogBuilder builder = new NitroDialogBuilder(context)
                .setPopupKey(Utils.getLocalizedString(configuration.get("popupKey")))
                .setTitle(Utils.getLocalizedString(configuration.get("title"))).setTitleGravity((String) configuration.get("titleGravity"))
                .setTitleSize((String) configuration.get("titleSize")).setPaddingLeft((String) configuration.get("paddingLeft"))
                .setPaddingRight((String) configuration.get("paddingRight")).setPaddingTop((String) configuration.get("paddingTop"))
                .setMessageMarginStart((String) configuration.get("marginStartText"))
                .setMessageMarginEnd((String) configuration.get("marginEndText")).setBodyHTML((String) configuration.get("bodyHTML"))
                .setPaddingBottom((String) configuration.get("paddingBottom")).setTitleIcon((String) configuration.get("titleIcon"))
                .setBackground((String) configuration.get("background")).setWindowBackground((String) configuration.get("windowBackground"))
                .setPositiveButtonBackground((String) configuration.get("positiveButtonBackground"))
                .setPositiveButtonTextColor((String) configuration.get("positiveButtonTextColor"))
                .setContentBackground((String) configuration.get("contentBackground"))
                .setHeader(Utils.getLocalizedString(configuration.get("header"))).setImageWidth((String) configuration.get("imageWidth"))
                .setImageHeight((String) configuration.get("imageHeight"))
                .setShouldChangeImageSizeInUrl(Utils.getBooleanValue(configuration.get("shouldChangeImageSizeInUrl"), false))
                .setImageScaleType((String) configuration.get("imageScaleType")).setImageURL((String) configuration.get("imageUrl"))
                .setImageAlias((String) configuration.get("imageAlias"))
                .setButton(Utils.getLocalizedString(configuration.get("positiveButtonText")), DialogInterface.BUTTON_POSITIVE)
                .setButton(Utils.getLocalizedString(configuration.get("negativeButtonText")), DialogInterface.BUTTON_NEGATIVE)
                .setButtonOrientation(configuration.containsKey("buttonsOrientation")
                        ? NitroDialog.ButtonOrientation.getOrientation((String) configuration.get("buttonsOrientation")) : buttonsOrientation);
        // Footer and description are rendered as HTML. cancelable defaults to true and becomes
        // false only when the key is present with a non-true value. A theme name is resolved to a
        // style id before it is set.
        String dialogFooter = Utils.getLocalizedString(configuration.get("dialogFooter"));
        NitroDialogBuilder.ContentType htmlContentType = NitroDialogBuilder.ContentType.HTML;
        NitroDialogBuilder popupBuilder = builder.setDialogFooter(dialogFooter, htmlContentType)
                .setMessage(Utils.getLocalizedString(configuration.get("description")), htmlContentType)
                .setInputDescription(Utils.getLocalizedString(configuration.get("inputDescription")))
                .setVoucherInputType(Utils.getValue(configuration, "inputType", "0"))
                .setMessageBackgroundEnabled(Utils.getBooleanValue((String) configuration.get("messageBackgroundEnabled"), true))
                .setFooters((List) configuration.get("footers"))
                .setIsVoucher(configuration.get("isVoucher") != null && Utils.isTrue(configuration.get("isVoucher")))
                .setVoucherTextInputHint(Utils.getLocalizedString(configuration.get("voucherTextInputHint")))
                .setCancelable(!configuration.containsKey("cancelable") || Utils.isTrue(String.valueOf(configuration.get("cancelable"))))
                .setFullScreen(Utils.getBooleanValue(configuration.get("fullScreen"), false)).setActionCallback(actionCallback)
                .setTheme(configuration.containsKey("theme") ? Integer.valueOf(Utils.getStyleIdByName((String) configuration.get("theme")))
                        : null).setLayoutName((String) configuration.get("layoutName"))
                .setExtraDataTemplateName((String) configuration.get("extraDataTemplateName")).setData((HashMap) configuration.get("data"));
        // A structureId switches the dialog to the dynamically rendered layout and passes that id
        // on as text.
        if (configuration.containsKey("structureId")) {
            popupBuilder.setDialogType("dialog_layout_dynamic_render")
                    .setStructureId(String.valueOf(configuration.get("structureId")));
        }
        if (configuration.containsKey("windowRatio")) {
            popupBuilder.setWindowRatio(String.valueOf(configuration.get("windowRatio")));
        }
        // JavaScript in the popup follows the popup's own javaScriptEnabled key when present.
        // Otherwise it follows the client-config value, which defaults to "true".
        popupBuilder.setJavaScriptEnabled(configuration.containsKey("javaScriptEnabled") ? Utils.isTrue(configuration.get("javaScriptEnabled"))
                : Utils.isTrue(Utils.getValueFromClientConfig("javaScriptEnabled", "true")));
        return popupBuilder;
    }

    /**
     * An auto-verify setup skips the web view entirely and logs in by phone number and PIN.
     * Otherwise the login page URL comes from EvtetraPayNgService when isEvtetraPayNgSupported()
     * holds, else from LcmUrls for the given flow. An empty URL only publishes a GetUrl failure
     * event and returns.
     */
    private void login(Context context, Dialog dialog, LoginCallback callback, String flow) {

        // The auto-verify path replaces the web view with the phone and PIN popups, and the dialog
        // argument goes unused there.
        boolean isAutoVerify = NitroApplication.getInstance().getSettingsManager().isAutoVerify();

        if (isAutoVerify) {

            autoVerify(context, callback);
        } else {
            String url;
            if (NitroApplication.getInstance().getFlavorDelegate().isEvtetraPayNgSupported()) {

                url = EvtetraPayNgService.Companion.getLoginDialogUrl();
            } else {
                url = LcmUrls.buildLoginUrl(flow);
            }

            if (TextUtils.isEmpty(url)) {

                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin, AnalyticPublicationsProvider.LoginFailureCause.GetUrl));

                return;
            }

            RenderableWebView renderableWebView = (RenderableWebView) LayoutInflater.from(context).inflate(R.layout.renderable_web_view, null);
            renderableWebView.setJavaScriptEnabled(true);
            // The flag is cleared by this dismiss listener. Each of the three delegate callbacks
            // below dismisses the dialog, so every web-view outcome resets it.
            dialog.setOnDismissListener(dialogInterface -> loginDialogIsShowing = false);
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginScreenVisitEvent());
            loginDialogIsShowing = true;
            APIManager.getInstance().performWebViewCall(renderableWebView, url, new WebViewClientDelegate() {
                @Override
                public void onSuccess(String url, HashMap<String, Object> result) {
                    // The result map carries userToken, refreshToken and an optional trackingId.
                    // trackingId is parsed to an Integer before it is stored as portalTrackingId.
                    String userToken = (String) result.get("userToken");
                    String refreshToken = (String) result.get("refreshToken");
                    String trackingId = (String) result.get("trackingId");
                    if (trackingId != null) {
                        NitroApplication.getInstance().getSettingsManager().portalTrackingId.setValue(Integer.valueOf(trackingId));
                    }

                    dialog.dismiss();

                    // Success requires both tokens to be non-empty. Otherwise the caller gets
                    // onLoginFailed, and this class's onLoginFailed hook runs as well.
                    if (userToken == null || userToken.isEmpty() || refreshToken == null || refreshToken.isEmpty()) {
                        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin, AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken));
                        callback.onLoginFailed("No user token retrieved");
                        UserManager.this.onLoginFailed();
                    } else {
                        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.ManualLogin));

                        callback.onLoginSucceeded(userToken, refreshToken);
                        UserManager.this.onLoginSucceeded();
                    }

                    dialog.dismiss();
                }

                @Override
                public void onFailed(String url, HashMap<String, Object> result) {
                    // Failures pass the errorCode on as text, so a result without that key reaches
                    // the callback as "null".
                    String errorCode = String.valueOf(result.get("errorCode"));
                    AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin, AnalyticPublicationsProvider.LoginFailureCause.GetUrl));
                    callback.onLoginFailed(errorCode);
                    dialog.dismiss();
                }

                @Override
                public void onCanceled(String url, HashMap<String, Object> result) {
                    AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin, AnalyticPublicationsProvider.LoginFailureCause.CancelledByUser));
                    // Cancellation reports the LoginCallback.LOGIN_CANCELED constant instead of an
                    // error code.
                    callback.onLoginFailed(LoginCallback.LOGIN_CANCELED);
                    dialog.dismiss();
                }
            });


            // The web view is attached as the dialog content after the web-view call is set up,
            // and the dialog is then shown on the current activity.
            dialog.setContentView(renderableWebView);
            DialogUtils.showDialog(dialog, NitroApplication.getCurrentActivity(), true);
        }
    }

    /**
     * Trigger auto verification for automatic user login
     */
    private void autoVerify(Context context, LoginCallback callback) {
        // The observer on lcmLoginResult is registered right after the login popup is requested.
        // The result is written later by the popup's negative button or by verifyPinLogin, and
        // onLcmLoginResult forwards it to the callback.
        lcmLogin(context);
        NitroApplication.getInstance().getSettingsManager().lcmLoginResult.onAnyChanged(this, result -> onLcmLoginResult(callback, result));

    }

    /**
     * isSuccess defaults to false. A success result is read for userToken and refreshToken, and a
     * failure result for error, each through toString().
     */
    private static void onLcmLoginResult(LoginCallback callback, HashMap result) {
        if (Utils.getBooleanValue(result.get("isSuccess"), false)) {
            callback.onLoginSucceeded(result.get("userToken").toString(), result.get("refreshToken").toString());
        } else {
            callback.onLoginFailed(result.get("error").toString());
        }
    }

    /**
     * Shown with shouldCheckTimeDelays true, so the login popup passes through
     * checkPopupConfiguration. It obeys any timesToShow, nextTimeToShow and delayDuration in its
     * configuration.
     */
    public void lcmLogin(Context context) {
        HashMap configuration = NitroApplication.getInstance().getUserManager().getPopupConfigurations(LOGIN_POPUP);
        showPopup(context, LOGIN_POPUP, true, VERTICAL, null, null, new PopupClickCallback() {

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                // Cancel posts a failed result with error "canceled", so an observer registered by
                // autoVerify reports it as a login failure.
                HashMap result = new HashMap<String, Object>();
                result.put("isSuccess", false);
                result.put("error", "canceled");
                NitroApplication.getInstance().getSettingsManager().lcmLoginResult.setValue(result);
            }

            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                // The number is trimmed before validation. A valid number sends a PIN and opens
                // the verify popup carrying the number. An invalid one sets the configured
                // validationErrorMessage on the input field.
                String phoneNumber = dialog.getTextInputLayout().getEditText().getText().toString().trim();
                InputValidator inputValidator = new InputValidator();
                if (inputValidator.isValidPhoneNumberFormat(phoneNumber)) {
                    OneTabVerification.INSTANCE.sendPin(phoneNumber, NitroApplication.getCurrentAppcompatActivity());
                    NitroApplication.getInstance().getUserManager().showVerifyPopUp(context, phoneNumber);
                } else {
                    dialog.getTextInputLayout().setError(configuration.get("validationErrorMessage").toString());
                }

            }
        }, configuration);
    }

    /**
     * Posts the outcome to lcmLoginResult, which autoVerify observes. On success, the popup named
     * by dismissKey and the login popup close along with the loading dialog.
     */
    public void verifyPinLogin(String phoneNumber, String dismissKey) {
        // The loading dialog is shown before verification starts and is dismissed in both the
        // success and the failure callback.
        Dialog dialog = showLoadingDialog(true);
        OneTabVerification.INSTANCE.verifyPin(phoneNumber, NitroApplication.getCurrentAppcompatActivity(), new PinVerificationCallBack() {

            @Override
            public void verifySuccess(String userToken, String refreshToken) {

                HashMap result = new HashMap<String, Object>();

                result.put("isSuccess", true);
                result.put("userToken", userToken);
                result.put("refreshToken", refreshToken);
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.ManualLogin));
                NitroApplication.getInstance().getSettingsManager().lcmLoginResult.setValue(result);
                Utils.dismissPopup(dismissKey);
                Utils.dismissPopup(LOGIN_POPUP);
                dialog.dismiss();
            }

            @Override
            public void verifyFailed(String message) {

                HashMap result = new HashMap<String, Object>();
                result.put("isSuccess", false);
                result.put("error", message);
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin, AnalyticPublicationsProvider.LoginFailureCause.PinVerificationFailed));

                dialog.dismiss();
                // On failure, the result reaches lcmLoginResult only when the user closes the
                // invalid-PIN alert, so the waiting login callback fires at that moment.
                DialogUtils.showAlertDialog(NitroApplication.getCurrentActivity(), R.string.generic_error_title, R.string.login_invalid_pin, false, (dialog1, which) -> {
                    NitroApplication.getInstance().getSettingsManager().lcmLoginResult.setValue(result);
                });

            }
        });
    }

    /**
     * Goes through the Map overload of showPopup, which stores this map, holding phoneNumber,
     * under "data" in the verify popup's configuration.
     */
    private void showVerifyPopUp(Context context, String phoneNumber) {

        HashMap configurations = new HashMap<String, Object>();
        configurations.put("phoneNumber", phoneNumber);
        showPopup(context, VERIFY_POPUP, configurations);
    }

    /**
     * Runs the server logout page in a web-view dialog. Only a successful page result clears local
     * session state through userLogout; failure or cancel just closes the dialog. An empty logout
     * URL returns before anything is shown.
     */
    public void logout() {
        Dialog dialog = DialogUtils.createWebViewDialog(NitroApplication.getCurrentActivity());
        dialog.setCancelable(true);
        String url = LcmUrls.buildLogoutUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        RenderableWebView renderableWebView = (RenderableWebView) LayoutInflater.from(NitroApplication.getCurrentActivity()).inflate(R.layout.renderable_web_view, null);
        APIManager.getInstance().performWebViewCall(renderableWebView, url, new WebViewClientDelegate() {
            @Override
            public void onCanceled(String url, HashMap<String, Object> result) {
                dialog.dismiss();
            }

            @Override
            public void onFailed(String url, HashMap<String, Object> result) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String url, HashMap<String, Object> result) {
                UserManager.this.userLogout();
                dialog.dismiss();
            }
        });
        dialog.setContentView(renderableWebView);
        DialogUtils.showDialog(dialog, NitroApplication.getCurrentActivity(), true);
    }

    /**
     * Reflective positive handler for the logoutConfirmationPopup key. It logs out in device-limit
     * mode, which adds the post-logout snackbar.
     */
    public void logoutConfirmationPopupPositiveButtonClick(Context context, Object nilObject) {
        userLogout(true);
    }

    public void userLogout(boolean isDeviceLimitLogout) {
        userLogout();
        if (isDeviceLimitLogout) {
            Utils.showSnackBarMessage(ExtensionsKt.localize(R.string.post_logout_message));
        }
    }
    /**
     * Cancels pending downloads and, when device limits are on and a registration uuid is stored,
     * requests deletion of that registration. It then clears both tokens and all web-view cookies.
     */
    public void userLogout() {

        // Cancel all pending download requests
        APIManager.getInstance().cancelAllDownloads();

        boolean isDeviceLimitEnable = Utils.isTrue(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("enableDeviceLimit", "false"));

        if (isDeviceLimitEnable) {
            UserManager userManager = NitroApplication.getInstance().getUserManager();
            SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();
            boolean isDeviceRegistered = settingsManager.getSharedPreferences().contains("device_registration_uuid");
            if (isDeviceRegistered) {
                userManager.deleteDeviceInfo();
            }
        }


        // Passing null for both tokens clears the stored authorization before the cookies go.
        NitroApplication.getInstance().getSettingsManager().updateAuthorizationTokens(null, null);
        clearCookies(getApplicationContext());
    }

    /**
     * Signing in loads user data. Signing out resets subscribed, userUuid and subscriptions, and
     * publishes a UserUuidEvent with a null uuid.
     */
    public void onSignedInChanged(Boolean signedIn) {
        LoggerManager.debug("login got new value %s", String.valueOf(signedIn));
        if (signedIn) {
            fetchUserData();
        } else {
            NitroApplication.getInstance().getSettingsManager().subscribed.setValue(Boolean.FALSE);
            NitroApplication.getInstance().getSettingsManager().userUuid.setValue(null);
            AnalyticsExtensionsKt.publish(new UserUuidEvent(null), 1);
            NitroApplication.getInstance().getSettingsManager().subscriptions.setValue(new HashMap<>());
        }
    }

    /**
     * Uses the current activity and routes both outcomes only to LoginCallbackHelper.
     */
    public void userLogin(String flow) {
        userLogin(NitroApplication.getCurrentActivity(), new LoginCallback() {

            @Override
            public void onLoginFailed(String message) {
                LoginCallbackHelper.onLoginFailed(this, message);
            }

            @Override
            public void onLoginSucceeded(String userToken, String refreshToken) {
                LoginCallbackHelper.onLoginSucceeded(this, userToken, refreshToken);
            }
        }, flow);
    }

    /**
     * Login starts with a purchasableSubscriptionType call using the content types configured
     * under lcm's request query inclContTypes, or an empty list. Its handler then chooses between
     * auto login and the web login.
     */
    public void userLogin(Context context, final LoginCallback callback, String flow) {
        Dialog loginWebViewDialog = DialogUtils.createWebViewDialog(context, callback);

        loginWebViewDialog.setCancelable(true);


        JsonObject subscriptionTypeRequestConfig = APIManager.getRequestConfig("lcm",
                "purchasableSubscriptionType");

        List<String> contentTypes = new ArrayList<>();


        if (subscriptionTypeRequestConfig != null) {
            JsonObject query = subscriptionTypeRequestConfig.getAsJsonObject("query");
            if (query != null) {
                contentTypes = Utils.toStringsArrayList(query.getAsJsonArray("inclContTypes"));
            }
        }

        APIManager api = APIManager.getInstance();


        api.performCall("lcm", "purchasableSubscriptionType", (response, data, resultData, throwable, httpStatusCode) -> onLoginSubscriptionTypesResult(callback, context, loginWebViewDialog, flow, response, data, resultData, throwable, httpStatusCode),
                contentTypes, NitroApplication.getInstance().getSettingsManager().getLanguage());
    }

    /**
     * The response itself is not read. A missing access token fails the login and shows an alert.
     * With a token, auto login runs when it is enabled and the in-app billing flow is off;
     * otherwise the web login dialog runs.
     */
    private void onLoginSubscriptionTypesResult(LoginCallback callback, Context context, Dialog dialog, String flow, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (NitroApplication.getInstance().getSettingsManager().accessToken.value() == null) {
            LoggerManager.debug("Failed to get access token");
            callback.onLoginFailed("Failed to get access token");
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.ManualLogin, AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken));
            DialogUtils.getAlertDialog(context, R.string.generic_error_title, R.string.generic_error_message, R.string.serverError_dialog_confirm).show();
            return;
        }
        LoggerManager.debug("Login with stored access token");
        if (NitroApplication.getInstance().getSettingsManager().autoLoginEnabled()
                && !NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
            autoLogin(context, dialog, callback, flow);
            return;
        }
        login(context, dialog, callback, flow);
    }

    /**
     * Stores args under "data" in the configuration fetched for key, and shows the popup at once
     * without show limits.
     */
    public void showPopup(Context context, String key, Map<String, Object> args) {
        HashMap configurations = getPopupConfigurations(key);
        configurations.put("data", args);
        showPopup(context, key, false, null, null, null, null, configurations);
    }

    /**
     * Returns true in every case, including when no configuration exists for the key.
     */
    public boolean showPopup(Context context, String popupKey) {
        showPopup(context, popupKey, false, null, null, null, null, getPopupConfigurations(popupKey));
        return true;
    }

    public boolean showPopup(Context context, String popupKey, Library.ActionCallback actionCallback) {
        showPopup(context, popupKey, false, null, actionCallback, null, null, getPopupConfigurations(popupKey));
        return true;
    }

    public boolean showPopup(Context context, String popupKey, PopupClickCallback clickCallback) {
        showPopup(context, popupKey, false, null, clickCallback);
        return true;
    }


    public void showPopup(Context context, String popupKey, boolean shouldCheckTimeDelays, PopupClickCallback clickCallback) {
        showPopup(context, popupKey, shouldCheckTimeDelays, null, null, clickCallback);
    }

    public void showPopup(Context context, String popupKey, boolean shouldCheckTimeDelays,
                          Library.ClickCallback anchorClickCallback, PopupClickCallback clickCallback) {
        showPopup(context, popupKey, shouldCheckTimeDelays, null, anchorClickCallback, clickCallback);
    }

    /**
     * Resolves the configuration for the key. A key with no configuration ends in the final
     * overload, which only notifies the anchor callback.
     */
    public void showPopup(Context context, String popupKey,
                          boolean shouldCheckTimeDelays,
                          NitroDialog.ButtonOrientation buttonsOrientation,
                          Library.ClickCallback anchorClickCallback,
                          PopupClickCallback clickCallback) {
        HashMap configurations = getPopupConfigurations(popupKey);
        showPopup(context, popupKey, shouldCheckTimeDelays, buttonsOrientation, anchorClickCallback, clickCallback, configurations);
    }

    /**
     * Merges into a new map, configuration first and then args, so an arg with the same key
     * replaces the configured value. For example, a "description" in args overrides the popup's
     * own description.
     */
    public void showPopup(Context context, String popupKey, Map<String, Object> args, boolean shouldCheckTimeDelays, PopupClickCallback clickCallback) {
        HashMap configurations = new HashMap<String, Object>();
        configurations.putAll(getPopupConfigurations(popupKey));
        configurations.putAll(args);
        showPopup(context, popupKey, shouldCheckTimeDelays, null, null, null, clickCallback, configurations);
    }


    public void showPopup(Context context, String popupKey,
                          boolean shouldCheckTimeDelays,
                          NitroDialog.ButtonOrientation buttonsOrientation,
                          Library.ClickCallback anchorClickCallback,
                          PopupClickCallback clickCallback,
                          HashMap configurations) {
        showPopup(context, popupKey, shouldCheckTimeDelays, buttonsOrientation, null, anchorClickCallback, clickCallback, configurations);
    }

    public void showPopup(Context context, String popupKey,
                          boolean shouldCheckTimeDelays,
                          NitroDialog.ButtonOrientation buttonsOrientation,
                          Library.ActionCallback actionCallback,
                          Library.ClickCallback anchorClickCallback,
                          PopupClickCallback clickCallback,
                          HashMap configurations) {
        showPopup(context, popupKey, shouldCheckTimeDelays, buttonsOrientation, actionCallback, anchorClickCallback, clickCallback, configurations, true);
    }


    /**
     * Final overload. With shouldCheckTimeDelays, the popup goes through the show-count, interval
     * and delay checks and may not appear at all; without it, the popup is displayed at once. The
     * anchor callback is notified in every case right after that decision, not when the popup
     * closes.
     */
    public void showPopup(Context context, String popupKey,
                          boolean shouldCheckTimeDelays,
                          NitroDialog.ButtonOrientation buttonsOrientation,
                          Library.ActionCallback actionCallback,
                          Library.ClickCallback anchorClickCallback,
                          PopupClickCallback clickCallback,
                          HashMap configurations,
                          boolean shouldPopupBeDismissed
                          ) {
        if (configurations == null) {
            Utils.notifyClickCallback(anchorClickCallback);
            return;
        }

        if (shouldCheckTimeDelays) {
            checkPopupConfiguration(context, popupKey, buttonsOrientation, configurations, clickCallback);
            Utils.notifyClickCallback(anchorClickCallback);
        } else {
            displayPopup(context, popupKey, configurations, buttonsOrientation, clickCallback, actionCallback, shouldPopupBeDismissed);
            Utils.notifyClickCallback(anchorClickCallback);
        }

    }


    public void autoLogin(Context context, LoginCallback callback, String flow) {
        autoLogin(context, DialogUtils.createWebViewDialog(context, callback), callback, flow);
    }

    public void autoLogin(Context context, LoginCallback callback, String flow, boolean shouldStopProgressDialogOnFinish) {
        autoLogin(context, DialogUtils.createWebViewDialog(context, callback), callback, flow, shouldStopProgressDialogOnFinish);
    }

    /**
     * Defaults shouldStopProgressDialogOnFinish to true, so a failed auto login falls back to the
     * web login in the same dialog.
     */
    public void autoLogin(final Context context, final Dialog dialog,
                          final LoginCallback callback, final String flow) {
        autoLogin(context, dialog, callback, flow, true);
    }

    /**
     * Auto login is attempted only with a stored access token starting with "C" and an authType
     * other than "web". Otherwise the web login runs in the given dialog.
     */
    public void autoLogin(final Context context, final Dialog dialog,
                          final LoginCallback callback, final String flow,
                          final boolean shouldStopProgressDialogOnFinish) {

        dialog.setCancelable(true);

        if (NitroApplication.getInstance().getSettingsManager().accessToken.value() != null &&
                NitroApplication.getInstance().getSettingsManager().accessToken.value().startsWith("C") &&
                !NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authType", "lcm").equals("web")) {

            // The auto-login progress dialog is shown unless autoLoginDialogEnabled is configured
            // as false. The autologin call runs either way.
            boolean isDialogEnable = Utils.getBooleanValue(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("autoLoginDialogEnabled"), true);
            if (isDialogEnable) {
                View dialogLayoutView = LayoutInflater.from(context).inflate(R.layout.dialog_auto_login, null, false);
                TextView title = (TextView) dialogLayoutView.findViewById(R.id.auto_login_dialog_title);
                TextView message = (TextView) dialogLayoutView.findViewById(R.id.auto_login_dialog_message);
                title.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.autoLoginDialog_title));
                message.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.autoLoginDialog_message));
                dialog.setContentView(dialogLayoutView);

                Window window = dialog.getWindow();
                if (window != null) {
                    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }

                DialogUtils.showDialog(dialog, NitroApplication.getCurrentActivity(), false);

            }


            String serviceName;

            // The lcmWeb service is preferred when its config exists, otherwise lcm is used. The
            // access token is sent along with the literal "APP".
            if (APIManager.getServiceConfig("lcmWeb") != null) {
                serviceName = "lcmWeb";
            } else {
                serviceName = "lcm";
            }
            APIManager.getInstance().performCall(serviceName, "autologin", (response, data, resultData, throwable, httpStatusCode) -> onAutoLoginResult(dialog, context, callback, flow, shouldStopProgressDialogOnFinish, response, data, resultData, throwable, httpStatusCode), NitroApplication.getInstance().getSettingsManager().accessToken.value(), "APP");
        } else {
            login(context, dialog, callback, flow);
        }
    }

    /**
     * The dialog is dismissed first. A 200 response with both accessToken and refreshToken counts
     * as success. A 200 missing either token, and any other status, both go to
     * handleAutoLoginFailure; only the published analytics cause differs.
     */
    public void onAutoLoginResult(Dialog dialog, Context context, LoginCallback callback, String flow,
                                   boolean shouldStopProgressDialogOnFinish, Call response, HashMap data,
                                   Object resultData, Object throwable, int httpStatusCode) {
        dialog.dismiss();
        JsonObject result = (JsonObject) resultData;
        if (httpStatusCode == 200 && resultData != null) {
            if (result.has("accessToken") && result.get("accessToken").getAsString() != null && result.has("refreshToken")
                    && result.get("refreshToken").getAsString() != null) {
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginSuccessEvent(AnalyticPublicationsProvider.LoginType.AutoLogin));
                callback.onLoginSucceeded(result.get("accessToken").getAsString(), result.get("refreshToken").getAsString());
            } else {
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.AutoLogin, AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken));
                handleAutoLoginFailure(context, dialog, callback, flow, shouldStopProgressDialogOnFinish);
            }
        } else {
            LoggerManager.debug("Failed to auto userLogin");
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLoginFailureEvent(AnalyticPublicationsProvider.LoginType.AutoLogin, AnalyticPublicationsProvider.LoginFailureCause.GetUrl));
            handleAutoLoginFailure(context, dialog, callback, flow, shouldStopProgressDialogOnFinish);
        }
    }

    /**
     * Both settings are sent as "true" or "false" strings under their user-data keys. Failures are
     * only logged, and nothing is stored locally.
     */
    public void sendAnalyticsReportsSetting(boolean enabled) {
        HashMap data = new HashMap<String, Object>();
        data.put("value", String.valueOf(enabled));
        sendUserData("sendAnalyticsReports", data);
    }

    public void sendCrashReportsSetting(boolean enabled) {
        HashMap data = new HashMap<String, Object>();
        data.put("value", String.valueOf(enabled));
        sendUserData("sendCrashReports", data);
    }

    private void sendUserData(String userKey, Map<?, ?> data) {
        APIManager.getInstance().performCall("gatewayUserData", "putUserDataByKey", (response, data1, resultData, throwable, httpStatusCode) -> onSendUserDataResult(userKey, response, data1, resultData, throwable, httpStatusCode), userKey, data);
    }

    private static void onSendUserDataResult(String userKey, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (!HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            LoggerManager.error("Failed to send %s user data", userKey);
        }
    }

    public void changeLanguage() {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSettingsScreenEvent(AnalyticPublicationsProvider.SettingsScreen.LanguageOverlay));
        showPopup(NitroApplication.getCurrentActivity(), "changeLanguagePopup");
    }


    /**
     * Example: if the popup was dismissed 3 days ago and withinDays is 7, the elapsed millis
     * convert to 3 whole days, 3 < 7, and the method returns. After 7 full days it goes on to the
     * enabled, not-rated and conditions checks.
     */
    public void checkAndShowRateTheAppPopup() {
        // After the user dismissed the popup, it is shown again only once the configured number of days has passed.
        if (Utils.isTrue(SettingsManager.fetchValue(POPUP_RATE_THE_APP_WAS_DISMISSED_BY_USER, true))) {
            final long DIFF_BETWEEN_CURRENT_DATE_AND_LAST_TIME_THE_POPUP_WAS_DISMISSED_IN_MILLIS = System.currentTimeMillis() - (Long) SettingsManager.fetchValue(RATE_THE_APP_POPUP_CLOSED_TIMESTAMP, true);
            final int CONFIGURABLE_DATE_TO_SHOW_POPUP_AGAIN_IN_DAYS = Integer.parseInt(String.valueOf(getRateTheAppPopupShowConditions(POPUP_SHOW_CONDITIONS_AFTER_DISMISSED_BY_USER).get(CONDITION_WITHIN_DAYS)));

            // toDays truncates, so 6 days and 23 hours still counts as 6.
            final int thresholdToShowPopUpAgainExceeded = (int) TimeUnit.MILLISECONDS.toDays(DIFF_BETWEEN_CURRENT_DATE_AND_LAST_TIME_THE_POPUP_WAS_DISMISSED_IN_MILLIS);

            if(thresholdToShowPopUpAgainExceeded < CONFIGURABLE_DATE_TO_SHOW_POPUP_AGAIN_IN_DAYS ) {
                return;
            }
        }


        // All three must hold: the feature is enabled, no rating is stored, and
        // areRateTheAppPopupConditionsMet returns true.
        if (NitroApplication.getInstance().getSettingsManager().isRateTheAppPopupEnabled() && !hasUserAlreadyRatedTheApp() && areRateTheAppPopupConditionsMet()) {

            showRateTheAppPopup();
        }
    }

    /**
     * Returns false in every case, so with this implementation checkAndShowRateTheAppPopup stops
     * before showRateTheAppPopup.
     */
    public boolean areRateTheAppPopupConditionsMet() {
        return false;
    }

    public void onRateTheAppPopupConditionTriggered() {
        checkAndShowRateTheAppPopup();
    }

    /**
     * Reads the flag stored by the positive rate button. A missing value counts as not rated.
     */
    private boolean hasUserAlreadyRatedTheApp() {
        return Utils.getBooleanValue(SettingsManager.fetchValue(HAS_USER_RATED_THE_GAME, true), false);
    }

    /**
     * A success status from passcodeIsSet opens the change-passcode popup, and any other status
     * opens the setup popup.
     */
    public void openPasscodeSettings() {
        APIManager.getInstance().performCall("gatewayUserData", "passcodeIsSet", this::onPasscodeIsSetResult);
    }

    private void onPasscodeIsSetResult(Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            changePasscodePopup();
        } else {
            setupPasscodePopup();
        }
    }

    public void changePasscodePopup() {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSettingsScreenEvent(AnalyticPublicationsProvider.SettingsScreen.ChangePasscodeOverlay));
        showPopup(NitroApplication.getCurrentActivity(), "changePasscodePopup");
    }

    public void setupPasscodePopup() {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSettingsScreenEvent(AnalyticPublicationsProvider.SettingsScreen.CreateNewPasscodeOverlay));
        showPopup(NitroApplication.getCurrentActivity(), "setupPasscodePopup");
    }

    /**
     * The check runs only when the client-config flag is true; without that flag, the default
     * comes from a bool resource. When the check runs, the accepted version is fetched and
     * compared in onTermsAndConditionsVersionResult.
     */
    public void checkTermsAndConditionsVersion() {
        final boolean isConfigEnable = Utils.isTrue(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(UserManager.CONFIG_CHECK_TERMS_AND_CONDITIONS, String.valueOf(NitroApplication.getInstance().getResources().getBoolean(R.bool.default_check_terms_and_conditions))));
        if (isConfigEnable) {
            APIManager.getInstance().performCall("gatewayUserData", "getUserDataByKey", this::onTermsAndConditionsVersionResult, TERMS_AND_CONDITIONS_ACCEPTED_VERSION);
        }
    }

    /**
     * A non-error, non-empty response is compared: the accepted "value" (0 when absent) against
     * the client-config current version. Current "3" with accepted 2 shows the accept popup; 3 and
     * 3 do nothing. An empty current version ends the check. An error or empty response shows the
     * popup directly.
     */
    private void onTermsAndConditionsVersionResult(Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (!HttpStatusUtils.isErrorStatus(httpStatusCode) && (!(resultData instanceof JsonArray) || ((JsonArray) resultData).size() != 0)
                && (!(resultData instanceof JsonObject) || ((JsonObject) resultData).size() != 0)) {
            int acceptedVersion = Integer.valueOf(String.valueOf(Utils.getValue(Utils.toMap((JsonObject) resultData), "value",
                    Integer.valueOf(0))));
            String currentVersion = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(TERMS_AND_CONDITIONS_CURRENT_VERSION);
            if (TextUtils.isEmpty(currentVersion)) {
                return;
            }
            if (Integer.valueOf(currentVersion) > acceptedVersion) {
                showAcceptTermsAndConditionsPopup();
            }
            return;
        }
        showAcceptTermsAndConditionsPopup();
        LoggerManager.error("Accepted Terms and Condition key doesn't exist");
    }

    private void showAcceptTermsAndConditionsPopup() {

        // Uses show limits (shouldCheckTimeDelays true). The buttons reach
        // acceptTermsAndConditionsPopupPositiveButtonClick and
        // acceptTermsAndConditionsPopupNegativeButtonClick by reflection.
        showPopup(NitroApplication.getCurrentActivity(), "acceptTermsAndConditionsPopup", true, HORIZONTAL, null, null);
    }

    public void acceptTermsAndConditionsPopupPositiveButtonClick(Context context, Object nilObject) {
        sendTermsAndConditionsVersion();
    }

    /**
     * Stores the current client-config version as the user's accepted version. With no current
     * version nothing is sent, and the outcome is only logged. onPurchaseSubscriptionResult also
     * calls this after a successful purchase call.
     */
    public void sendTermsAndConditionsVersion() {
        String termsAndConditionsCurrentVersion = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(TERMS_AND_CONDITIONS_CURRENT_VERSION);
        if (!TextUtils.isEmpty(termsAndConditionsCurrentVersion)) {
            HashMap data = new HashMap<String, Object>();
            data.put("value", termsAndConditionsCurrentVersion);
            APIManager.getInstance().performCall("gatewayUserData", "putUserDataByKey", (response, data1, resultData, throwable, httpStatusCode) -> {
                boolean isSuccessful = HttpStatusUtils.isSuccessStatus(httpStatusCode);
                if (isSuccessful) {
                    LoggerManager.debug("sendTermsAndConditionsVersion successful with httpStatusCode %1$s, result %2$s", httpStatusCode, resultData != null ? resultData.toString() : "");
                } else {
                    LoggerManager.debug("sendTermsAndConditionsVersion failed with httpStatusCode %1$s, result %2$s", httpStatusCode, resultData != null ? resultData.toString() : "");
                }
            }, TERMS_AND_CONDITIONS_ACCEPTED_VERSION, data);
        }
    }

    /**
     * Declining opens a confirmation dialog. Cancel re-runs the version check, which shows the
     * accept popup again if it is still needed. The unsubscribe button moves on to the deactivate
     * popup.
     */
    public void acceptTermsAndConditionsPopupNegativeButtonClick(Context context, Object nilObject) {
        new NitroDialogBuilder(context)
                .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.termsAndConditionsDeclinedPopup_title))
                .setMessage(LocalizationManager.getInstance().getTranslatedStringById(R.string.termsAndConditionsDeclinedPopup_description)
                        , NitroDialogBuilder.ContentType.PLAIN)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.termsAndConditionsDeclinedPopup_unsubscribe), DialogInterface.BUTTON_POSITIVE)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel), DialogInterface.BUTTON_NEGATIVE)
                .setButtonOrientation(HORIZONTAL)
                .setCancelable(false)
                .setDelegate((dialog1, which, actionUrl, clickCallback) -> {

                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog1.dismiss();
                        // check the terms and conditions again and show the policy accept popup
                        checkTermsAndConditionsVersion();
                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialog1.dismiss();
                        showDeactivateSubscriptionPopup(context);
                    }

                    if (clickCallback != null) {
                        clickCallback.isFinished();
                    }
                }).show();
    }

    /**
     * Deactivate cancels every stored subscription, one call per entry, each through
     * cancelSubscription with its own loading dialog and result popup. Cancel re-runs the version
     * check.
     */
    private void showDeactivateSubscriptionPopup(Context context) {
        new NitroDialogBuilder(context)
                .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.deactivateSubscriptionPopup_title))
                .setMessage(LocalizationManager.getInstance().getTranslatedStringById(R.string.deactivateSubscriptionPopup_description)
                        , NitroDialogBuilder.ContentType.PLAIN)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.deactivateSubscriptionPopup_deactivate), DialogInterface.BUTTON_POSITIVE)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel), DialogInterface.BUTTON_NEGATIVE)
                .setButtonOrientation(HORIZONTAL)
                .setCancelable(false)
                .setDelegate((dialog1, which, actionUrl, clickCallback) -> {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialog1.dismiss();
                        HashMap<String, HashMap<String, Object>> subscriptions = NitroApplication.getInstance().getSettingsManager().subscriptions.value();
                        for (Map.Entry<String, HashMap<String, Object>> entry : subscriptions.entrySet()) {
                            cancelSubscription(context, entry.getValue());
                        }
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {

                        dialog1.dismiss();
                        // check the terms and conditions again and show the policy accept popup
                        checkTermsAndConditionsVersion();
                    }
                    if (clickCallback != null) {
                        clickCallback.isFinished();
                    }
                }).show();
    }

    /**
     * Called after the reflective handler and before any dismissal, so the dialog is still open
     * inside these methods.
     */
    public interface PopupClickCallback {
        void onPositiveButtonClick(NitroDialog dialog);

        void onNegativeButtonClick(NitroDialog dialog);
    }

    public void onRateTheAppPopupPositiveButtonClick() {
        SettingsManager.storeValue(HAS_USER_RATED_THE_GAME, true, true);
    }

    /**
     * Sets the dismissed flag and stamps the close time from which checkAndShowRateTheAppPopup
     * measures the waiting period.
     */
    public void onRateTheAppPopupNegativeButtonClick() {
        SettingsManager.storeValue(POPUP_RATE_THE_APP_WAS_DISMISSED_BY_USER, true, true);
        SettingsManager.storeValue(FIRST_TIME_RATE_THE_APP_CONDITION_TRIGGERED, System.currentTimeMillis(), true);
        SettingsManager.storeValue(RATE_THE_APP_POPUP_CLOSED_TIMESTAMP, System.currentTimeMillis(), true);
    }


    /**
     * Uses the deferring checkTimeDelay with counting on. A delayed popup already pending is not
     * scheduled twice, and each display updates the count and the time. Show limits from
     * timesToShow are not checked on this path.
     */
    public void showRateTheAppPopup() {
        if (NitroApplication.getCurrentAppcompatActivity() != null && NitroApplication.getInstance().getUserManager().checkActivityForRateTheAppPopUp()) {
            checkTimeDelay(NitroApplication.getCurrentAppcompatActivity(), POPUP_KEY_RATE_THE_APP_POPUP, VERTICAL, getPopupConfigurations(POPUP_KEY_RATE_THE_APP_POPUP), true, new PopupClickCallback() {
                @Override
                public void onPositiveButtonClick(NitroDialog dialog) {
                    UserManager.this.onRateTheAppPopupPositiveButtonClick();
                }

                @Override
                public void onNegativeButtonClick(NitroDialog dialog) {
                    UserManager.this.onRateTheAppPopupNegativeButtonClick();
                }
            }, true);
        }
    }


    public boolean checkActivityForRateTheAppPopUp() {
        return true;
    }

    /**
     * Reads showConditions from the rate-the-app configuration and returns the entry named by
     * which, such as "initial" or "afterClosedByUser".
     */
    public HashMap<String, Object> getRateTheAppPopupShowConditions(String which) {
        return (HashMap<String, Object>) ((HashMap) getPopupConfigurations(POPUP_KEY_RATE_THE_APP_POPUP).get(POPUP_SHOW_CONDITIONS)).get(which);
    }

    /**
     * Picks afterClosedByUser once the user has dismissed the popup, otherwise initial.
     */
    public HashMap<String, Object> getRateTheAppPopupShowConditions() {
        return getRateTheAppPopupShowConditions(Utils.isTrue(SettingsManager.fetchValue(POPUP_RATE_THE_APP_WAS_DISMISSED_BY_USER, true))
                ? POPUP_SHOW_CONDITIONS_AFTER_DISMISSED_BY_USER : POPUP_SHOW_CONDITIONS_INITIAL);
    }

    /**
     * The web login calls these hooks after notifying its LoginCallback; both bodies are empty.
     */
    public void onLoginSucceeded() {

    }
    public void onLoginFailed() {

    }

    /**
     * When signed in, each pending user-data change is pushed to the server first. Without pending
     * changes, the push option is fetched at once; otherwise it is fetched after the push key's
     * own change is saved. The uuid, subscriptions and personalisation requests run regardless,
     * and user settings are fetched after the personalisation result, whose callback runs on
     * failure too.
     */
    public void fetchUserData() {

        Boolean isSignedIn = NitroApplication.getInstance().getSettingsManager().signedIn.value();
        if(isSignedIn != null && isSignedIn) {
            HashMap<String, Boolean> pendingChanges = (HashMap) NitroApplication.getInstance().getSettingsManager().pendingChanges.value();
            if (pendingChanges != null) {
                for (Map.Entry<String, Boolean> entry : pendingChanges.entrySet()) {
                    HashMap data = new HashMap<String, Object>();
                    String userKey = entry.getKey();
                    data.put("value", String.valueOf(entry.getValue()));
                    APIManager.getInstance().performCall("gatewayUserData", "putUserDataByKey", (response, data1, resultData, throwable, httpStatusCode) -> onPendingChangeMigrationResult(userKey, pendingChanges, response, data1, resultData, throwable, httpStatusCode), userKey, data);
                }
            } else {
                fetchPushNotificationOption();
            }
        }

        fetchUserUuid();

        NitroApplication.getInstance().getUserManager().fetchSubscriptions(() -> {
            if (!NitroApplication.getInstance().getApplicationManager().canSupportInAppPurchase()) {
                NitroApplication.getInstance().getApplicationManager().showOptinNotificationPopupInFirstSession();
            }
        });
        fetchPersonalizationStatus(this::fetchUserSettings);
    }

    /**
     * Each saved change is removed from the shared pendingChanges map. Once the map is empty the
     * property is set to null, so the next fetchUserData fetches the push option directly. A
     * failed change stays in the map for a later attempt.
     */
    private void onPendingChangeMigrationResult(String userKey, HashMap pendingChanges, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (!HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            LoggerManager.error("Failed to update pendingChanges for migration of user data");
        } else {
            if (userKey.equals(PUSH_NOTIFICATION_OPTION_KEY)) {
                fetchPushNotificationOption();
            }
            pendingChanges.remove(userKey);
            if (pendingChanges.isEmpty()) {
                NitroApplication.getInstance().getSettingsManager().pendingChanges.setValue(null);
            } else {
                NitroApplication.getInstance().getSettingsManager().pendingChanges.setValue(pendingChanges);
            }
        }
    }

    /**
     * Only the success-with-data path does work. It copies sendAnalyticsReports and
     * sendCrashReports from the result, defaulting each to false, and leaves any setting the
     * response lacks untouched.
     */
    private void fetchUserSettings() {
        fetchUserData(new OperationCallback() {
            @Override
            public void onSucceeded(HashMap<String, Object> data) {
                Object result = data.get("result");
                if (result instanceof JsonObject) {
                    JsonObject settings = (JsonObject) result;
                    if (settings.has("sendAnalyticsReports")) {
                        NitroApplication.getInstance().getSettingsManager()
                                .setSendAnalyticsReportValue(Utils.getBooleanValue(settings.get("sendAnalyticsReports"), false));
                    }
                    if (settings.has("sendCrashReports")) {
                        NitroApplication.getInstance().getSettingsManager().sendCrashReports
                                .setValue(Utils.getBooleanValue(settings.get("sendCrashReports"), false));
                    }
                }
            }

            @Override
            public void onCanceled() {
                OperationCallbacks.startOperation(this);
            }

            @Override
            public void onCanceled(HashMap data) {
                OperationCallbacks.startOperationWithParams(this, data);
            }

            @Override
            public void onFailed() {
                OperationCallbacks.stopOperation(this);
            }

            @Override
            public void onFailed(HashMap data) {
                OperationCallbacks.stopOperationWithParams(this, data);
            }

            @Override
            public void onSucceeded() {
                OperationCallbacks.cancelOperation(this);
            }
        });
    }

    private void fetchUserData(OperationCallback callback) {

        APIManager.getInstance().performCall("gatewayGames", "getUserData", (response, data, resultData, throwable, httpStatusCode) -> onFetchUserDataResult(callback, response, data, resultData, throwable, httpStatusCode));

    }

    /**
     * Packs the raw call outputs into one map under response, headers, result, error and
     * statusCode; fetchUserSettings reads the result key.
     */
    private void onFetchUserDataResult(OperationCallback callback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("response", response);
        result.put("headers", data);
        result.put("result", resultData);
        result.put("error", throwable);
        result.put("statusCode", httpStatusCode);
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            LoggerManager.error("could not fetch user data");
            callback.onFailed(result);
        } else {
            callback.onSucceeded(result);
        }
    }

    private void fetchUserUuid() {
        APIManager.getInstance().performCall("gatewayGames", "getTokenDetails", UserManager::onUserUuidResult);
    }

    /**
     * Stores the uuid and publishes it for analytics only when a success response carries a
     * non-empty "uuid".
     */
    private static void onUserUuidResult(Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            LoggerManager.error("Failed to get user id");
            return;
        }
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode) && resultData != null) {
            String uuid = (String) Utils.toMap((JsonObject) resultData).get("uuid");
            if (!TextUtils.isEmpty(uuid)) {
                NitroApplication.getInstance().getSettingsManager().userUuid.setValue(uuid);
                AnalyticsExtensionsKt.publish(new UserUuidEvent(uuid), 1);
            }
        }
    }

    /**
     * The same name selects both the lcm call and its request config in
     * getSubscriptionCallContentTypes, so the two stay in step.
     */
    public String getSubscriptionCallMethodName() {
        return "subscription";
    }

    public void fetchSubscriptions(Runnable callback) {
        String subscriptionsMethodName = getSubscriptionCallMethodName();
        List<String> contentTypes = getSubscriptionCallContentTypes();

        APIManager.getInstance().performCall("lcm", subscriptionsMethodName,
                (response, data, resultData, throwable, httpStatusCode) -> onFetchSubscriptionsResult(callback, response, data, resultData, throwable, httpStatusCode), contentTypes, NitroApplication.getInstance().getSettingsManager().getLanguage());
    }

    /**
     * Only a 200 with a body replaces the stored subscriptions. Any other result sets subscribed
     * to false and keeps the old maps. fetchSubscriptionsFinished and the callback run in both
     * cases.
     */
    private void onFetchSubscriptionsResult(Runnable callback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (httpStatusCode == 200 && resultData != null) {
            updateSubscription((JsonArray) resultData);
        } else {
            LoggerManager.debug("User has no subscription");
            NitroApplication.getInstance().getSettingsManager().subscribed.setValue(Boolean.FALSE);
        }
        NitroApplication.getInstance().getSettingsManager().fetchSubscriptionsFinished.setValue(Boolean.TRUE);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Falls back to an empty list when the request config or its query object is missing.
     */
    public List<String> getSubscriptionCallContentTypes() {
        JsonObject subscriptionRequestConfig = APIManager.getRequestConfig("lcm", getSubscriptionCallMethodName());
        List<String> contentTypes = new ArrayList<>();

        if (subscriptionRequestConfig != null) {
            final JsonObject query = subscriptionRequestConfig.getAsJsonObject("query");
            if (query != null) {
                contentTypes = Utils.toStringsArrayList(query.getAsJsonArray("inclContTypes"));
            }
        }
        return contentTypes;
    }

    /**
     * Runs the subscriptions fetch and the subscription-types request together, and calls
     * onRefreshedCallback once the finished counter equals the started counter. The types request
     * notifies its listener only on success, so if it fails the callback does not run.
     */
    public void refreshAllSubscriptions(Activity activity, Runnable onRefreshedCallback) {
        AtomicInteger runningCount = new AtomicInteger();
        AtomicInteger finishedCount = new AtomicInteger();
        runningCount.incrementAndGet();
        fetchSubscriptions(() -> notifyRefreshAllSubscriptionsFinished(runningCount.get(), finishedCount.incrementAndGet(), onRefreshedCallback));
        runningCount.incrementAndGet();
        requestSubscriptions(activity, () -> notifyRefreshAllSubscriptionsFinished(runningCount.get(), finishedCount.incrementAndGet(), onRefreshedCallback));
    }

    /**
     * Replaces the stored listener before the call, so when several requests overlap, the most
     * recent caller's listener is notified.
     */
    public void requestSubscriptions(Activity activity, SubscriptionTypesListener listener) {
        setSubscriptionTypesListener(listener);
        JsonObject subscriptionTypeRequestConfig = APIManager.getRequestConfig("lcm", "purchasableSubscriptionType");
        List<String> contentTypes = new ArrayList<>();
        if (subscriptionTypeRequestConfig != null) {
            JsonObject query = subscriptionTypeRequestConfig.getAsJsonObject("query");
            if (query != null) {
                contentTypes = Utils.toStringsArrayList(query.getAsJsonArray("inclContTypes"));
            }
        }
        APIManager.getInstance().performCall("lcm", "purchasableSubscriptionType",
                (response, data, resultData, throwable, httpStatusCode) -> onRequestSubscriptionsResult(activity, response, data, resultData, throwable, httpStatusCode),
                contentTypes, NitroApplication.getInstance().getSettingsManager().getLanguage());
    }

    /**
     * An error or missing body shows a generic alert when an activity was given, and returns
     * without notifying the listener. Otherwise types are stored keyed by String.valueOf(id), so
     * an id of 12 becomes "12" and a later type with the same id replaces the earlier one.
     */
    private void onRequestSubscriptionsResult(Activity activity, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isErrorOrMissing(httpStatusCode, resultData)) {
            LoggerManager.debug("No subscriptionTypes");
            if (activity != null) {
                DialogUtils.showAlertDialog(activity, R.string.generic_error_title, R.string.generic_error_message);
            }
            return;
        }
        JsonArray subscriptionTypesJson = (JsonArray) resultData;
        HashMap<String, HashMap<String, Object>> subscriptionTypes = new HashMap<>();
        for (int index = 0; index < subscriptionTypesJson.size(); index++) {
            subscriptionTypesJson.get(index).getAsJsonObject();
            HashMap subscriptionType = Utils.toMap(subscriptionTypesJson.get(index).getAsJsonObject());
            subscriptionTypes.put(String.valueOf(subscriptionType.get("id")), subscriptionType);
        }
        NitroApplication.getInstance().getSettingsManager().subscriptionTypes.setValue(subscriptionTypes);
        SubscriptionTypesListener listener = this.mSubscriptionTypesListener;
        if (listener != null) {
            listener.notifyRequestFinishedWithResult();
        }
    }

    public void setSubscriptionTypesListener(SubscriptionTypesListener mSubscriptionTypesListener) {
        this.mSubscriptionTypesListener = mSubscriptionTypesListener;
    }

    /**
     * Splits subscriptions with Subscription.isCancelled into two maps keyed by id and replaces
     * both properties. purchaseIdentifier is set for each active subscription in array order, so
     * it ends with the last active id.
     */
    public void updateSubscription(JsonArray subscriptionsJson) {
        HashMap<String, HashMap<String, Object>> subscriptions = new HashMap<>();
        HashMap<String, HashMap<String, Object>> cancelledSubscriptions = new HashMap<>();
        for (int index = 0; index < subscriptionsJson.size(); index++) {
            HashMap subscription = Utils.toMap(subscriptionsJson.get(index).getAsJsonObject());
            String id = String.valueOf(subscription.get("id"));
            if (Subscription.isCancelled(subscription)) {
                cancelledSubscriptions.put(id, subscription);
            } else {
                SettingsManager.getInstance().purchaseIdentifier.setValue(id);
                subscriptions.put(id, subscription);
            }
        }
        NitroApplication.getInstance().getSettingsManager().subscriptions.setValue(subscriptions);
        NitroApplication.getInstance().getSettingsManager().cancelledSubscriptions.setValue(cancelledSubscriptions);
    }

    public void fetchPersonalizationStatus() {
        fetchPersonalizationStatus(null);
    }

    /**
     * The callback runs after the result on both error and success, which lets fetchUserData chain
     * fetchUserSettings behind it.
     */
    public void fetchPersonalizationStatus(Runnable callback) {
        APIManager.getInstance().performCall("gatewayPersonalization", "getPersonalisation", (response, data, resultData, throwable, httpStatusCode) -> onPersonalizationStatusResult(callback, response, data, resultData, throwable, httpStatusCode));
    }

    /**
     * A parsing failure is logged and the callback still runs. The GDPR flag follows
     * userPersonalisationActive.
     */
    public static void onPersonalizationStatusResult(Runnable callback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isErrorOrMissing(httpStatusCode, resultData)) {
            LoggerManager.debug("cant get the gdpr status: %s", httpStatusCode);
            if (callback != null) {
                callback.run();
            }
            return;
        }
        try {
            HashMap result = Utils.toMap((JsonObject) resultData);
            NitroApplication.getInstance().getSettingsManager()
                    .setGdprOptInValue(Utils.isTrue(result.get("userPersonalisationActive")));
        } catch (Exception e) {
            LoggerManager.warn("Exception while parsing gdpr response: %s", e);
        }
        if (callback != null) {
            callback.run();
        }
    }

    public void fetchPushNotificationOption() {
        APIManager.getInstance().performCall("gatewayUserData", "getUserDataByKey", UserManager::onPushNotificationOptionResult, PUSH_NOTIFICATION_OPTION_KEY);
    }

    /**
     * A non-empty stored value sets the option and publishes it. With no stored value, an option
     * already held locally is kept and republished. With none held locally, the client-config
     * default, "true" if unset, is used.
     */
    private static void onPushNotificationOptionResult(Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (!HttpStatusUtils.isErrorStatus(httpStatusCode) && (!(resultData instanceof JsonArray) || ((JsonArray) resultData).size() != 0)
                && (!(resultData instanceof JsonObject) || ((JsonObject) resultData).size() != 0)) {
            boolean option = Utils.getBooleanValue(Utils.toMap((JsonObject) resultData).get("value"), false);
            NitroApplication.getInstance().getSettingsManager().pushNotificationOption.setValue(option);
            AnalyticsExtensionsKt.publish(new ActivityToggle(option), 1);
            return;
        }
        if (NitroApplication.getInstance().getSettingsManager().pushNotificationOption.value() == null) {
            boolean option = Utils.getBooleanValue(NitroApplication.getInstance().getSettingsManager()
                    .getValueFromClientConfig(PUSH_NOTIFICATION_OPTION_KEY, "true"), true);
            NitroApplication.getInstance().getSettingsManager().pushNotificationOption.setValue(option);
            AnalyticsExtensionsKt.publish(new ActivityToggle(option), 1);
        } else {
            AnalyticsExtensionsKt.publish(new ActivityToggle(NitroApplication.getInstance().getSettingsManager().pushNotificationOption
                    .value().booleanValue()), 1);
        }
        LoggerManager.error("pushNotificationOption key doesn't exist");
    }

    /**
     * The local option and the analytics toggle change only after the server accepts the update.
     */
    public void updatePushNotificationOption(boolean option) {
        HashMap data = new HashMap<String, Object>();
        data.put("value", String.valueOf(option));

        APIManager.getInstance().performCall("gatewayUserData", "putUserDataByKey", (response, data1, resultData, throwable, httpStatusCode) ->
                onUpdatePushNotificationOptionResult(option, response, data1, resultData, throwable, httpStatusCode), PUSH_NOTIFICATION_OPTION_KEY, data);
    }

    private static void onUpdatePushNotificationOptionResult(boolean option, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            NitroApplication.getInstance().getSettingsManager().pushNotificationOption.setValue(option);
            AnalyticsExtensionsKt.publish(new ActivityToggle(option), 1);
            return;
        }
        LoggerManager.error("Failed to update pushNotificationOption user data");
    }

    /**
     * Requests the structure for streamKey with omitCache set to "true", merged into the service's
     * custom parameters.
     */
    public void fetchImagesLookupTable(String streamKey, Library.ActionCallback actionCallback) {

        final HashMap<String, String> params = new HashMap<String, String>() {{
            put("omitCache", "true");
        }};

        APIManager.getInstance().performCall("structure", "structure", (response, data, resultData, throwable, httpStatusCode) -> onImagesLookupTableResult(actionCallback, response, data, resultData, throwable, httpStatusCode), Utils.getStructureUrl(streamKey), false, APIManager.getCustomParamsForService("structure", params));
    }

    /**
     * Stores the substructure array as the images list and reports true on a 200 with a body. Any
     * other result reports false.
     */
    public static void onImagesLookupTableResult(Library.ActionCallback actionCallback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (httpStatusCode == 200 && resultData != null) {
            JsonArray images = (JsonArray) Utils.getObjectForKeyPath((JsonObject) resultData, "substructure");
            LoggerManager.debug("Images list: $imagesJson");
            NitroApplication.getInstance().getSettingsManager().images.setValue(Utils.toList(images));
            if (actionCallback != null) {
                actionCallback.onActionFinished(true);
            }
        } else if (actionCallback != null) {
            actionCallback.onActionFinished(false);
        }
    }

    public void pushNotificationOptIn() {
        updatePushNotificationOption(true);
    }

    /**
     * data may carry a "clickCallback" for the anchor and a "needToShowPopup" flag. When the popup
     * is skipped, the option is turned off at once; otherwise it is turned off only after the
     * positive button.
     */
    public void pushNotificationOptOut(Context context, Object data) {
        Library.ClickCallback callback = null;
        boolean shouldShowPopup = true;

        if (data instanceof HashMap && ((HashMap) data).containsKey("clickCallback")) {
            callback = (Library.ClickCallback) ((HashMap) data).get("clickCallback");
        }

        if (data instanceof HashMap && ((HashMap) data).containsKey("needToShowPopup")) {
            shouldShowPopup = Utils.isTrue(((HashMap) data).get("needToShowPopup"));
        }

        if (shouldShowPopup) {
            NitroApplication.getInstance().getUserManager().showPopup(context, "optOutFromNotification", false, HORIZONTAL, callback, new PopupClickCallback() {
                @Override
                public void onPositiveButtonClick(NitroDialog dialog) {
                    updatePushNotificationOption(false);
                }

                @Override
                public void onNegativeButtonClick(NitroDialog dialog) {
                    PopupCallbackHelper.onPopupNegative(this, dialog);
                }
            });
        } else {
            updatePushNotificationOption(false);
        }
    }

    /**
     * Publishes only the analytics toggle; unlike the public overload, it sends nothing to the
     * server.
     */
    private void pushNotificationOptOut() {
        AnalyticsExtensionsKt.publish(new ActivityToggle(false), 1);
    }

    /**
     * Sends putPersonalisation with false, showing a progress dialog only when asked.
     */
    public void deactivatePersonalization(boolean isShowProgressDialog) {
        Dialog progressDialog = showLoadingDialog(isShowProgressDialog);
        APIManager.getInstance().performCall("gatewayPersonalization", "putPersonalisation", (response, data, resultData, throwable, httpStatusCode) -> onDeactivatePersonalizationResult(isShowProgressDialog, progressDialog, response, data, resultData, throwable, httpStatusCode), false);
    }

    /**
     * Success clears the GDPR opt-in and applies header tokens. An error shows an alert only when
     * a progress dialog was shown.
     */
    private void onDeactivatePersonalizationResult(boolean showProgressDialog, Dialog progressDialog, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (showProgressDialog && progressDialog != null) {
            progressDialog.dismiss();
        }
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            LoggerManager.debug("cant Deactivate  Personalization: %s", httpStatusCode);
            if (showProgressDialog) {
                DialogUtils.getAlertDialog(NitroApplication.getCurrentActivity(), R.string.generic_error_title, R.string.failed_to_deactivate_personalisation_status, R.string.positive_button_text).show();
            }
        } else {
            NitroApplication.getInstance().getSettingsManager().setGdprOptInValue(false);
            updateTokensFromHeaders(data);
        }
    }

    /**
     * Goes through the opt-in or opt-out confirmation popup on the current activity rather than
     * changing the status directly.
     */
    public void updatePersonalisationStatus(Boolean status) {
        if (status) {
            optInPersonalisation(NitroApplication.getCurrentActivity());
        } else {
            optOutPersonalisation(NitroApplication.getCurrentActivity());
        }
    }

    /**
     * Skips both the confirmation popup and the progress UI.
     */
    public void updatePersonalisationStatusWithoutConfirmation(Boolean status) {
        if (status) {
            activatePersonalization(false, null);
        } else {
            deactivatePersonalization(false);
        }
    }

    /**
     * Turns notifications and personalisation on or off together. Turning notifications on reaches
     * the server through updatePushNotificationOption, while turning them off uses the
     * analytics-only private opt-out.
     */
    public void updateRecommendationAndNotificationStatuses(Boolean newStatus) {
        if (newStatus) {
            pushNotificationOptIn();
            activatePersonalization(false, null);
        } else {
            pushNotificationOptOut();
            deactivatePersonalization(false);
        }
    }

    public void deletePersonalization(PersonalizationCallback callback) {
        Dialog dialog = showLoadingDialog(true);
        APIManager.getInstance().performCall("gatewayPersonalization", "deletePersonalization", (response, data, resultData, throwable, httpStatusCode) -> onDeletePersonalizationResult(dialog, callback, response, data, resultData, throwable, httpStatusCode));
    }

    /**
     * The loading dialog is dismissed first when present. Success needs non-empty response
     * headers, because updateTokensFromHeaders returns false for none; in that case neither
     * callback runs.
     */
    private void onDeletePersonalizationResult(Dialog dialog, PersonalizationCallback callback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            if (callback != null) {
                callback.onFailed();
            }
            LoggerManager.debug("cant delete Personalization: %s", httpStatusCode);
            return;
        }
        if (updateTokensFromHeaders(data) && callback != null) {
            callback.onSucceeded();
        }
    }

    /**
     * Returns true for any non-empty header map, even one without the update headers. Each token
     * header that is present replaces the stored token.
     */
    private boolean updateTokensFromHeaders(HashMap<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            if (headers.containsKey("X-MM-UPDATE-USERTOKEN")) {
                NitroApplication.getInstance().getSettingsManager().accessToken.setValue(headers.get("X-MM-UPDATE-USERTOKEN"));
            }
            if (headers.containsKey("X-MM-UPDATE-REFRESHTOKEN")) {
                NitroApplication.getInstance().getSettingsManager().refreshToken.setValue(headers.get("X-MM-UPDATE-REFRESHTOKEN"));
            }
            return true;
        }
        return false;
    }

    public void optOutPersonalisation(Context context) {
        showPopup(context, "optOutFromPersonalisation", false, HORIZONTAL, null, null);
    }

    public void showDeletePersonalisationConfirmationPopup() {
        showPopup(NitroApplication.getCurrentActivity(), "deletePersonalisationDataConfirmation", false, HORIZONTAL, null, null);
    }

    /**
     * Reflective positive handler for deletePersonalisationDataConfirmation. Failure shows a
     * generic alert, and success shows the personalisedDataDeleted popup.
     */
    public void deletePersonalisationDataConfirmationPositiveButtonClick(Context context, Object nilObject) {
        deletePersonalization(new PersonalizationCallback() {

            @Override
            public void onFailed() {
                DialogUtils.getAlertDialog(NitroApplication.getCurrentActivity(), R.string.generic_error_title, R.string.generic_error_message, R.string.positive_button_text).show();
            }

            @Override
            public void onSucceeded() {
                showPopup(context, "personalisedDataDeleted", false, HORIZONTAL, null, null);
            }
        });
    }

    public void optInFromPersonalisationPositiveButtonClick(Context context, Object nilObject) {
        activatePersonalization(true, null);
    }

    public void requirePasscode(Library.ActionCallback actionCallback) {
        APIManager.getInstance().performCall("gatewayUserData", "passcodeIsSet", (response, data, resultData, throwable, httpStatusCode) -> requirePasscodeResult(actionCallback, response, data, resultData, throwable, httpStatusCode));
    }

    /**
     * A success status leads to the verify-passcode popup, which receives the action callback. Any
     * other status lets the action through with true.
     */
    private void requirePasscodeResult(Library.ActionCallback actionCallback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            verifyPasscodePopup(actionCallback);
        } else {
            actionCallback.onActionFinished(true);
        }
    }

    public void verifyPasscodePopup(Library.ActionCallback actionCallback) {
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSettingsScreenEvent(AnalyticPublicationsProvider.SettingsScreen.PasscodeOverlay));
        showPopup(NitroApplication.getCurrentAppcompatActivity(), "verifyPasscodePopup", actionCallback);
    }


    /**
     * Returns a new, empty map on each call, so no extra query parameters are added here.
     */
    public Map<String, String> getCustomSubscriptionDialogQueryParams() {
        Map<String, String> customSubscriptionDialogParams = new HashMap<>();

        return customSubscriptionDialogParams;
    }

    /**
     * onLoginSucceeded has an empty default, so callers may implement only failure. The web login
     * passes LOGIN_CANCELED to onLoginFailed on cancel.
     */
    public interface LoginCallback {
        String LOGIN_USER_NOT_RECOGNIZED = "USER_NOT_RECOGNIZED";
        String LOGIN_CANCELED = "Cancelled";

        default void onLoginSucceeded(String userToken, String refreshToken) {}

        void onLoginFailed(String error);

    }

    /**
     * The second parameter of onSubscribeSucceeded carries the payment or web status. It is null
     * after in-app verification.
     */
    public interface SubscribeCallback {
        void onLoginFailed(String error);

        void onSubscribeFailed(String error);

        void onSubscribeSucceeded(String subscriptionId, String error);

        void onCancelled();
    }

    public interface PersonalizationCallback {
        void onSucceeded();

        void onFailed();
    }

    /**
     * Sends the stored registration uuid, or an empty string when none is stored. On success the
     * result handler logs the user out and then removes the stored uuid.
     */
    public void deleteDeviceInfo() {
        APIManager.getInstance().performCall("gatewayUserData", "deleteDeviceInfo", this::onDeleteDeviceInfoResult, NitroApplication.getInstance().getSettingsManager().getSharedPreferences().getString("device_registration_uuid", ""));
    }

    private void onDeleteDeviceInfoResult(Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            userLogout();
            NitroApplication.getInstance().getSettingsManager().getSharedPreferences().edit().remove("device_registration_uuid").apply();
        }
    }

    /**
     * Returns null when popupsConfigurations has no entry for key; the showPopup overloads handle
     * that by only notifying the anchor callback.
     */
    public HashMap getPopupConfigurations(String key) {
        return (HashMap) NitroApplication.getInstance().getSettingsManager().popupsConfigurations.value().get(key);
    }

    public void redeemVoucher(HashMap<String, Object> data, APIManager.ApiManagerCallback callback){
      APIManager.getInstance().performCall("gatewayGames", "redeemVoucher", (response, data1, resultData, throwable, httpStatusCode) -> onRedeemVoucherResult(callback, response, data1, resultData, throwable, httpStatusCode), data);
    }

    /**
     * On an error status, the localized message for the body's "error" code is passed to the
     * callback in the throwable position. A success with a body passes through unchanged. Any
     * other outcome does not call the callback.
     */
    private void onRedeemVoucherResult(APIManager.ApiManagerCallback callback, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            LoggerManager.error("Failed to redeem voucher");
            callback.onResult(response, data, resultData, getVoucherConsumptionErrorMessage(((JsonObject) resultData).get("error").getAsString()), httpStatusCode);
            return;
        }
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode) && resultData != null) {
            LoggerManager.warn("SUCCESS");
            callback.onResult(response, data, resultData, throwable, httpStatusCode);
        }
    }

    /**
     * Returns true if any stored subscription is tagged for cancellation or marked canceled, and
     * false when none are stored.
     */
    public boolean hasCanceledSubscription() {
        HashMap<String, HashMap<String, Object>> subscriptions = NitroApplication.getInstance().getSettingsManager().subscriptions.value();

        if (subscriptions == null || subscriptions.isEmpty()) {
            return false;
        }

        boolean hasTaggedForCancellationSubscription = false;
        boolean hasCanceledSubscription = false;

        for (Map.Entry<String, HashMap<String, Object>> entry : subscriptions.entrySet()) {
            HashMap<String, Object> subscription = entry.getValue();

            hasTaggedForCancellationSubscription |= Utils.getBooleanValue(subscription.get(TAGGED_FOR_CANCELLATION), false);
            hasCanceledSubscription |= Utils.getBooleanValue(subscription.get("canceled"), false);
        }

        return hasTaggedForCancellationSubscription || hasCanceledSubscription;
    }

    /**
     * Returns null when either the configurations or the upgrade popup entry is missing.
     */
    public Object getTargetUpgradeSubscriptionTypeId() {
        HashMap<String, HashMap<String, Object>> popupsConfiguration = NitroApplication.getInstance().getSettingsManager().popupsConfigurations.value();
        if (popupsConfiguration == null) {
            return null;
        }
        HashMap<String, Object> upgradePopupConfig = popupsConfiguration.get(POPUP_KEY_SUBSCRIPTION_UPGRADE_POPUP);
        if (upgradePopupConfig == null) {
            return null;
        }
        return upgradePopupConfig.get("targetSubscriptionTypeId");

    }

    /**
     * If already signed in, the action finishes with true at once. Otherwise login runs with the
     * configured auth mode, and the action finishes with the login outcome.
     */
    public void handleAuthenticationPrerequisite(Library.ActionCallback actionCallback) {
        if (NitroApplication.getInstance().getSettingsManager().signedIn.value() != null
                && NitroApplication.getInstance().getSettingsManager().signedIn.value()) {
            actionCallback.onActionFinished(true);
            return;
        }
        userLogin(NitroApplication.getCurrentActivity(), new LoginCallback() {
            @Override
            public void onLoginFailed(String error) {
                LoggerManager.debug("Failed to login: %s", error);
                LoginCallbackHelper.onLoginFailed(this, error);
                if (actionCallback != null) {
                    actionCallback.onActionFinished(false);
                }
            }

            @Override
            public void onLoginSucceeded(String userToken, String refreshToken) {
                LoginCallbackHelper.onLoginSucceeded(this, userToken, refreshToken);
                actionCallback.onActionFinished(true);
            }
        }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(AUTH_MODE, AUTH_MODE_AUTO));
    }

    /**
     * Whether the user is already signed in or has just logged in, the subscriptions popup then
     * decides the action's outcome.
     */
    public void handleSubscriptionPrerequisite(Library.ActionCallback actionCallback) {
        if (NitroApplication.getInstance().getSettingsManager().signedIn.value() != null
                && NitroApplication.getInstance().getSettingsManager().signedIn.value()) {
            showSubscriptionsPopup(actionCallback);
            return;
        }
        userLogin(NitroApplication.getCurrentActivity(), new LoginCallback() {
            @Override
            public void onLoginFailed(String error) {
                LoggerManager.debug("Failed to login: %s", error);
                LoginCallbackHelper.onLoginFailed(this, error);
                if (actionCallback != null) {
                    actionCallback.onActionFinished(false);
                }
            }

            @Override
            public void onLoginSucceeded(String userToken, String refreshToken) {
                LoginCallbackHelper.onLoginSucceeded(this, userToken, refreshToken);
                UserManager.this.showSubscriptionsPopup(actionCallback);
            }
        }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(AUTH_MODE, AUTH_MODE_AUTO));
    }


    /**
     * Ensures login first. In-app subscription types, with the platform matched
     * case-insensitively, are verified with the server when verifyInAppPurchase is on. Everything
     * else follows the configured flow, "api" by default.
     */
    public void subscribe(Context context, HashMap<String, Object> subscriptionType, SubscribeCallback subscribeCallback) {
        String flow = SettingsManager.getInstance().getValueFromClientConfig(CONFIG_SUBSCRIPTION_FLOW, "api");

        checkUserLogin(context, new UserManager.LoginCallback() {

            @Override
            public void onLoginSucceeded(String userToken, String refreshToken) {
                boolean shouldVerifyInAppPurchase =
                        subscriptionType.containsKey(SUBSCRIPTION_PAYMENT_PLATFORM)
                                && PaymentMethod.IN_APP.name().equalsIgnoreCase(String.valueOf(subscriptionType.get(SUBSCRIPTION_PAYMENT_PLATFORM)))
                                && NitroApplication.getInstance().getSettingsManager().verifyInAppPurchase();
                if (shouldVerifyInAppPurchase) {
                    verifyInAppSubscription(context, subscriptionType, subscribeCallback);
                } else {
                    // proceed with subscription
                    checkSubscriptionFlow(flow, context, subscriptionType, subscribeCallback);
                }
            }

            @Override
            public void onLoginFailed(String error) {
                subscribeCallback.onLoginFailed(error);
            }
        });
    }

    /**
     * Builds a request body with typeId, distributionChannel "APP", attributes when present and
     * campaignId when set. The loading dialog stays up until the result handler dismisses it.
     */
    private void purchaseSubscription(Context context, HashMap<String, Object> subscriptionType, SubscribeCallback callback) {
        Dialog dialog = DialogUtils.showLoadingDialog(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);
        if (TextUtils.isEmpty((String) Utils.getObjectForKeyPath(subscriptionType, "id"))) {
            callback.onSubscribeFailed(Utils.getStringResourceByName(ConsumerDescriptionResourceName.SUBSCRIPTION_TYPE_NOT_FOUND.getResourceName()));
        }
        LoggerManager.debug("User Click subscribe now for subscriptionTypeId: %s", subscriptionType);
        HashMap request = new HashMap<String, Object>();
        request.put("typeId", subscriptionType.get("id"));
        request.put("distributionChannel", "APP");
        if (subscriptionType.containsKey("attributes")) {
            request.put("attributes", subscriptionType.get("attributes"));
        }
        if (NitroApplication.getInstance().getSettingsManager().getCampaignID() != null) {
            request.put("campaignId", NitroApplication.getInstance().getSettingsManager().getCampaignID());
        }
        APIManager.getInstance().performCall("lcm", "purchaseSubscription",
                (response, data, resultData, throwable, httpStatusCode) -> onPurchaseSubscriptionResult(callback, dialog, response, data, resultData, throwable, httpStatusCode), request);
    }

    /**
     * On success, the accepted terms version is sent and the payment status evaluated. On failure,
     * the error field is chosen by getPurchaseSubscriptionErrorMessageKey and its consumer message
     * reported. The loading dialog is dismissed last in both cases.
     */
    private void onPurchaseSubscriptionResult(SubscribeCallback callback, Dialog dialog, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode) && resultData != null) {
            LoggerManager.debug("purchase subscription response: " + resultData);
            HashMap result = Utils.toMap((JsonObject) resultData);
            sendTermsAndConditionsVersion();
            postPurchaseSubscriptionCallSuccess(result, callback);
        } else {
            HashMap result = Utils.toMap((JsonObject) resultData);
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubPurchaseFailureEvent(AnalyticPublicationsProvider.SubFailureCause.Unknown, null, null));
            showSubscriptionErrorDialog(Utils.getValueByKey(result, getPurchaseSubscriptionErrorMessageKey(result)), callback);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Examples of the status checks. CAPTURE_FAILED with INSUFFICIENT_FUNDS refetches
     * subscriptions and shows the paused dialog. IDENTIFICATION_FAILED with USER_DOES_NOT_EXIST
     * reports paymentIdentificationFailed. CAPTURE_FAILED with an empty id reports the
     * content-block or the generic failure, depending on the reason code. Any other non-success
     * status sets subscribed to true and still reports the error. CAPTURED, TRIAL or an accepted
     * timeout refetch subscriptions before onSubscribeSucceeded.
     */
    private void postPurchaseSubscriptionCallSuccess(HashMap result, SubscribeCallback callback) {
        String paymentStatus = Utils.getValueByKey(result, PAYMENTSTATUS);
        String reasonCode = Utils.getValueByKey(result, PAYMENTSTATUS_REASON_CODE);
        String subscriptionId = String.valueOf(result.get(SUBSCRIPTION_ID));
        SettingsManager settingsManager = NitroApplication.getInstance().getSettingsManager();
        // purchaseIdentifier is set before the status is judged, so a failed purchase also leaves
        // its id stored.
        settingsManager.purchaseIdentifier.setValue(subscriptionId);
        boolean isActivationTimeoutSuccess = settingsManager.isFeatureEnabled(CONFIG_SUCCESS_ON_SUBSCRIPTION_ACTIVATION_TIMEOUT, false)
                && PAYMENTSTATUS_PENDING.equals(paymentStatus) && PAYMENTSTATUS_REASON_CODE_TIMEOUT.equals(reasonCode);
        if (!PAYMENTSTATUS_CAPTURED.equals(paymentStatus) && !PAYMENTSTATUS_TRIAL.equals(paymentStatus) && !isActivationTimeoutSuccess) {
            if (PAYMENTSTATUS_CAPTURE_FAILED.equals(paymentStatus) && PAYMENTSTATUS_REASON_CODE_INSUFFICIENT_FUNDS.equals(reasonCode)) {
                fetchSubscriptions(this::showPausedSubscriptionDialog);
                return;
            }
            if (PAYMENTSTATUS_IDENTIFICATION_FAILED.equals(paymentStatus) && PAYMENTSTATUS_REASON_CODE_USER_DOES_NOT_EXIST.equals(reasonCode)) {
                callback.onSubscribeFailed(ExtensionsKt.localize(R.string.paymentIdentificationFailed));
                return;
            }
            if (PAYMENTSTATUS_CAPTURE_FAILED.equals(paymentStatus) && StringUtils.stringIsEmpty(subscriptionId)) {
                callback.onSubscribeFailed(ExtensionsKt.localize(PAYMENTSTATUS_REASON_CODE_CONTENT_BLOCK.equals(reasonCode)
                        ? R.string.paymentContentBlock : R.string.errorDialog_subscriptionFailedTitle));
                return;
            }
            settingsManager.subscribed.setValue(Boolean.TRUE);
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubPurchaseFailureEvent(AnalyticPublicationsProvider.SubFailureCause.Unknown, null, null));
            showSubscriptionErrorDialog(Utils.getValueByKey(result, getPurchaseSubscriptionErrorMessageKey(result)), callback);
            return;
        }
        refreshAndPostSubscriptionSuccess(paymentStatus, callback, subscriptionId);
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubPurchaseSuccessEvent(null, null, null, subscriptionId));
    }

    private void refreshAndPostSubscriptionSuccess(String status, SubscribeCallback callback, String subscriptionId) {
        fetchSubscriptions(() -> onSubscribedFetched(status, callback, subscriptionId));
    }

    /**
     * The success callback runs only after the refetch, so by then the subscriptions property
     * holds the updated maps. A null callback is skipped.
     */
    private void onSubscribedFetched(String status, SubscribeCallback callback, String subscriptionId) {
        if (callback == null) {
            return;
        }
        callback.onSubscribeSucceeded(subscriptionId, status);
    }

    /**
     * The message is resolved, including its localisation lookup, even when no callback exists to
     * receive it.
     */
    private void showSubscriptionErrorDialog(String errorType, SubscribeCallback callback) {
        String errorMessage = getConsumerErrorMessage(errorType);
        if (callback == null) {
            return;
        }
        callback.onSubscribeFailed(errorMessage);
    }

    /**
     * Sends orderId, purchaseToken and the type id taken from the subscription-type map to
     * verifyInAppSubscription, behind a loading dialog.
     */
    private void verifyInAppSubscription(Context context, HashMap<String, Object> subscriptionType, SubscribeCallback callback) {
        Dialog dialog = DialogUtils.showLoadingDialog(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);
        HashMap request = new HashMap<String, Object>();
        request.put("orderId", subscriptionType.get("orderId"));
        request.put("purchaseToken", subscriptionType.get("purchaseToken"));
        request.put(SUBSCRIPTION_TYPE_ID, subscriptionType.get("id"));
        APIManager.getInstance().performCall("lcm", "verifyInAppSubscription",
                (response, data, resultData, throwable, httpStatusCode) -> onVerifyInAppSubscriptionResult(callback, dialog, response, data, resultData, throwable, httpStatusCode), request);
    }

    /**
     * Success stores the returned id as purchaseIdentifier and reports a null status. Failure
     * reports the "error" field, or null when it is absent.
     */
    private static void onVerifyInAppSubscriptionResult(SubscribeCallback callback, Dialog dialog, Call response, HashMap data, Object resultData, Object throwable, int httpStatusCode) {
        LoggerManager.debug("purchase subscription response: %s", resultData);
        HashMap result = Utils.toMap((JsonObject) resultData);
        String error = null;
        if (HttpStatusUtils.isSuccessStatus(httpStatusCode)) {
            String subscriptionId = String.valueOf(result.get(SUBSCRIPTION_ID));
            SettingsManager.getInstance().purchaseIdentifier.setValue(subscriptionId);
            callback.onSubscribeSucceeded(subscriptionId, null);
        } else {
            if (result.containsKey(ERROR)) {
                error = (String) result.get(ERROR);
                LoggerManager.warn(error);
            }
            callback.onSubscribeFailed(error);
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Matches on the subscription's typeId field with Objects.equals, so the type of the value
     * must match as well as its content.
     */
    private static boolean matchesSubscriptionTypeId(String targetSubscriptionTypeId, HashMap subscriptionType) {
        return Objects.equals(subscriptionType.get("typeId"), targetSubscriptionTypeId);
    }

    /**
     * Orders by "order" ascending and treats entries as equal when either one lacks it. Orders 2
     * and 1 give a positive result; 2 and null give 0.
     */
    private static int compareSubscriptionOrder(HashMap subscriptionType1, HashMap subscriptionType2) {
        final Integer order1 = (Integer) subscriptionType1.get("order");
        final Integer order2 = (Integer) subscriptionType2.get("order");
        return (order1 != null && order2 != null) ? order1.compareTo(order2) : 0;
    }

    public void cancelSubscription(Context context, final HashMap subscription) {
        performCancelSubscriptionCall(context,
                subscription,
                getCancelCallback());
    }

    /**
     * Cancels immediately when subscriptionsCancelImmediately is "true" or the environment is
     * "dev". The EvtetraPayNg service is used when the flavour supports it; otherwise the lcm
     * service is called with "APP".
     */
    public void performCancelSubscriptionCall(Context activityContext,
                                              HashMap subscription,
                                              CancelSubscriptionCallback cancelSubscriptionCallback) {
        Dialog dialog = DialogUtils.showLoadingDialog(activityContext, ExtensionsKt.localize(R.string.loading), false);
        APIManager.ApiManagerCallback callback = (response, data, resultData, throwable, httpStatusCode) ->
                onPerformCancelSubscriptionResult(dialog, cancelSubscriptionCallback, activityContext, subscription, response, data, resultData, throwable, httpStatusCode);
        boolean cancelImmediately = Boolean.parseBoolean(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("subscriptionsCancelImmediately", "false")) || SettingsManager.getEnvironment().equals("dev");
        if (NitroApplication.getInstance().getFlavorDelegate().isEvtetraPayNgSupported()) {

            APIManager.getInstance().performCall("evtetraPayNg", "deleteSubscription", callback, String.valueOf(subscription.get("id")), cancelImmediately);

        } else {
            APIManager.getInstance().performCall("lcm", "deleteSubscription", callback, String.valueOf(subscription.get("id")), cancelImmediately, "APP");
        }
    }

    /**
     * Dismisses the loading dialog, publishes the matching result event and hands the original
     * subscription map to the cancel callback.
     */
    private static void onPerformCancelSubscriptionResult(Dialog dialog,
                                                          CancelSubscriptionCallback cancelSubscriptionCallback,
                                                          Context activityContext,
                                                          HashMap subscription,
                                                          Call response,
                                                          HashMap data,
                                                          Object resultData, Object throwable, int httpStatusCode) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (HttpStatusUtils.isErrorStatus(httpStatusCode)) {
            LoggerManager.debug("Cancelling subscription has Failed");
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubCancellationFailureEvent(String.valueOf(throwable), null, null));
            cancelSubscriptionCallback.onCancelFailed(activityContext, subscription);
        } else {
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubCancellationSuccessEvent(null, null));
            cancelSubscriptionCallback.onCancelSuccess(activityContext, subscription);
        }
    }

    /**
     * A stored user token short-circuits to success with the stored tokens and no UI. Otherwise
     * login runs behind a loading dialog. On success, fetchSubscriptionsFinished is first set to
     * false, then LoginCallbackHelper handles the tokens, and only then is the caller told.
     */
    public void checkUserLogin(Context activityContext, LoginCallback loginCallback) {

        if (Utils.isUserToken()) {
            loginCallback.onLoginSucceeded(NitroApplication.getInstance().getSettingsManager().accessToken.value(),
                    NitroApplication.getInstance().getSettingsManager().refreshToken.value());
            return;
        }

        final Dialog progressDialog = DialogUtils.showLoadingDialog(activityContext, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);
        String flow = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(UserManager.AUTH_MODE, UserManager.AUTH_MODE_AUTO);
        userLogin(activityContext, new LoginCallback() {
            @Override
            public void onLoginFailed(String error) {
                loginCallback.onLoginFailed(error);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onLoginSucceeded(String userToken, String refreshToken) {
                NitroApplication.getInstance().getSettingsManager().fetchSubscriptionsFinished.setValue(false);
                LoginCallbackHelper.onLoginSucceeded(this, userToken, refreshToken);
                loginCallback.onLoginSucceeded(userToken, refreshToken);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, flow);
    }

    /**
     * Loads the subscription URL for the type into a web-view dialog. The delegate maps SUCCESS to
     * postWebSubscriptionSuccess, other statuses and failures to onSubscribeFailed, and cancel to
     * onCancelled, dismissing the dialog in each case.
     */
    private void showSubscriptionDialog(Context activityContext, HashMap<String, Object> subscriptionType, SubscribeCallback subscribeCallback) {
        final String subscriptionTypeId = (String) subscriptionType.get("id");

        // Create Web view dialog
        final Dialog withoutTitleDialog = DialogUtils.createWebViewDialog(activityContext);
        String url;
        if (NitroApplication.getInstance().getFlavorDelegate().isEvtetraPayNgSupported()) {

            url = EvtetraPayNgService.Companion.getSubscriptionDialogUrl(subscriptionTypeId);
        } else {
            url = LcmUrls.buildSubscribeUrl(subscriptionTypeId);
        }

        withoutTitleDialog.setCancelable(true);
        // A back key press reports onCancelled. Returning false leaves normal back handling to the
        // cancelable dialog.
        withoutTitleDialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        subscribeCallback.onCancelled();
                        break;
                }
            }
            return false;
        });

        // An empty URL returns silently: no callback runs and the dialog is never shown.
        if (TextUtils.isEmpty(url)) {

            return;
        }

        if (TextUtils.isEmpty(subscriptionTypeId)) {
            final String message = Utils.getStringResourceByName(ConsumerDescriptionResourceName.SUBSCRIPTION_TYPE_NOT_FOUND.getResourceName());
            subscribeCallback.onSubscribeFailed(message);
        }

        LoggerManager.debug("User Click subscribe now for subscriptionTypeId: %s", subscriptionTypeId);

        // 1.load subscription dialog url into web view
        // 2.implement 'WebViewClientDelegate'
        // 3.on subscription complete process LCM response then dismiss the web view
        // 4. pass the callback result to provided subscribeCallback

        RenderableWebView renderableWebView = (RenderableWebView) LayoutInflater.from(activityContext).inflate(R.layout.renderable_web_view, null);
        renderableWebView.setJavaScriptEnabled(true);

        APIManager.getInstance().performWebViewCall(renderableWebView, url, new WebViewClientDelegate() {
            @Override
            public void onSuccess(String url, HashMap<String, Object> result) {

                String status = (String) result.get("status");
                LoggerManager.debug("purchase subscription response: " + status);
                // A null status is matched as an empty string, so it falls into the default
                // failure branch.
                switch (status != null ? status.toUpperCase() : "") {
                    case SUBSCRIPTION_CALLBACK_STATUS_SUCCESS:
                        postWebSubscriptionSuccess(status, subscribeCallback, result);
                        break;
                    case SUBSCRIPTION_CALLBACK_STATUS_SUBSCRIBE:
                    default:
                        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubPurchaseFailureEvent(AnalyticPublicationsProvider.SubFailureCause.Unknown, null, null));
                        showSubscriptionErrorDialog(status, subscribeCallback);
                        break;
                }
                withoutTitleDialog.dismiss();
            }

            @Override
            public void onFailed(String url, HashMap<String, Object> result) {
                String errorCode = String.valueOf(result.get("errorCode"));
                NitroApplication.getInstance().getSettingsManager().subscribed.setValue(false);
                // A consumerDescription sent by the page is shown as it is. Otherwise the
                // errorCode is turned into a consumer message.
                String errorMessage = result.containsKey("consumerDescription") ? String.valueOf(result.get("consumerDescription")) : getConsumerErrorMessage(errorCode);
                AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubPurchaseFailureEvent(AnalyticPublicationsProvider.SubFailureCause.Unknown, null, null));
                subscribeCallback.onSubscribeFailed(errorMessage);
                withoutTitleDialog.dismiss();
            }

            @Override
            public void onCanceled(String url, HashMap<String, Object> result) {
                LoggerManager.debug("User Click cancel subscription for subscriptionTypeId: %s", subscriptionTypeId);
                NitroApplication.getInstance().getSettingsManager().subscribed.setValue(false);
                subscribeCallback.onCancelled();
                withoutTitleDialog.dismiss();
            }
        });

        withoutTitleDialog.setContentView(renderableWebView);
        DialogUtils.showDialog(withoutTitleDialog, NitroApplication.getCurrentActivity(), true);
    }

    /**
     * With EvtetraPayNg, a new user token in the result is stored before the refresh below is
     * issued.
     */
    private void postWebSubscriptionSuccess(String status, SubscribeCallback callback, Map<String, Object> result) {

        if (NitroApplication.getInstance().getFlavorDelegate().isEvtetraPayNgSupported()) {

            updateUserToken(result);
        }
        final String subscriptionId = (String) result.get(SUBSCRIPTION_ID);

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubPurchaseSuccessEvent(null, null, null, subscriptionId));
        fetchSubscriptions(() -> onWebSubscriptionsRefreshed(subscriptionId, status, callback));
    }

    /**
     * Scans the refreshed subscriptions. One with no state ends the scan with success; a PENDING
     * subState or an INACTIVE state shows the paused dialog instead of calling back. When no id
     * was returned, the first scanned subscription's id is used for that early success. If the
     * scan completes, success reports the original id. HashMap iteration order decides which
     * subscription comes first.
     */
    private void onWebSubscriptionsRefreshed(String subscriptionId, String status, SubscribeCallback callback) {
        String fetchedSubscriptionId = subscriptionId;
        for (Map.Entry<String, HashMap<String, Object>> entry : NitroApplication.getInstance().getSettingsManager().subscriptions.value().entrySet()) {
            HashMap subscription = entry.getValue();
            if (TextUtils.isEmpty(fetchedSubscriptionId)) {
                fetchedSubscriptionId = subscription.get("id").toString();
            }
            if (!subscription.containsKey(SUBSCRIPTION_STATE)) {
                onSubscribedFetched(status, callback, fetchedSubscriptionId);
                return;
            }
            String subscriptionState = (String) subscription.get(SUBSCRIPTION_STATE);
            String subState = (String) subscription.get(SUBSCRIPTION_SUB_STATE);
            if (SUBSCRIPTION_STATUS_PENDING.equals(subState)) {
                showPausedSubscriptionDialog(subState);
                return;
            }
            if (SUBSCRIPTION_STATUS_INACTIVE.equals(subscriptionState)) {
                showPausedSubscriptionDialog(subscriptionState);
                return;
            }
        }
        onSubscribedFetched(status, callback, subscriptionId);
    }

    /**
     * Only a non-empty userToken replaces the stored access token.
     */
    private void updateUserToken(Map<String, Object> result) {
        String userToken = (String) result.get("userToken");
        if (userToken != null && !userToken.isEmpty()) {
            NitroApplication.getInstance().getSettingsManager().accessToken.setValue(userToken);
        }
    }

    /**
     * optInShowPopup set to false activates personalisation directly, with a progress dialog. When
     * it is absent or true, the opt-in popup is shown.
     */
    public void optInPersonalisation(Context context, HashMap<String, Object> data) {
        if (data != null && data.containsKey("optInShowPopup") && !Utils.isTrue(data.get("optInShowPopup"))) {
            activatePersonalization(true, null);
        } else {
            showPopup(context, "optInFromPersonalisation", false, HORIZONTAL, null, null);
        }
    }

    public void optOutFromPersonalisationPositiveButtonClick(Context context, Object nilObject) {
        deactivatePersonalization(true);
    }


    public interface SubscriptionTypesListener {
        void notifyRequestFinishedWithResult();
    }

    public interface SingleButtonPopupClickCallback {
        void onPopupButtonClicked();
    }

    /**
     * If the user is known to be unsubscribed and online, the action's outcome follows the next
     * change of subscribed, and the negative button finishes with false. If offline, an alert is
     * shown and the action finishes with false. If subscribed or unknown, a suspended subscription
     * gives a warning and false; otherwise the action finishes with the current subscribed value,
     * treating null as false.
     */
    public void showSubscriptionsPopup(Library.ActionCallback actionCallback) {
        Object checkSubscription = NitroApplication.getInstance().getSettingsManager().subscribed.value();
        if (checkSubscription != null && !NitroApplication.getInstance().getSettingsManager().subscribed.value()) {
            if (Utils.isOnline()) {

                AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.View, null, "Video Details", "Subscription Overlay",null,UserManager::emptyBundleResult),1);

                // The observer passes each new subscribed value straight to onActionFinished; only
                // the negative button removes it.
                NitroApplication.getInstance().getSettingsManager().subscribed.onChanged(this, actionCallback::onActionFinished);
                NitroApplication.getInstance().getUserManager().showPopup(NitroApplication.getCurrentActivity(), "subscriptionsPopup", new PopupClickCallback() {
                    @Override
                    public void onPositiveButtonClick(NitroDialog dialog) {
                        PopupCallbackHelper.onPopupPositive(this, dialog);
                    }

                    @Override
                    public void onNegativeButtonClick(NitroDialog dialog) {
                        actionCallback.onActionFinished(false);
                        NitroApplication.getInstance().getSettingsManager().subscribed.removeObserver(UserManager.this);
                    }
                });
            } else {
                DialogUtils.getAlertDialog(NitroApplication.getCurrentActivity(),
                        R.string.missing_subscription,
                        R.string.missing_subscription_message,
                        R.string.dialog_ok).show();
                actionCallback.onActionFinished(false);
            }
        } else {
            if (ArticleState.hasSuspendedSubscription()) {
                Utils.showSnackBarMessage(NitroApplication.getCurrentActivity().getWindow().getDecorView().getRootView(),
                        LocalizationManager.getInstance().getTranslatedStringById(R.string.inactive_subscription_warning_message),
                        Integer.valueOf(R.color.top_snack_bar_warning));
                actionCallback.onActionFinished(false);
            } else {
                actionCallback.onActionFinished(NitroApplication.getInstance().getSettingsManager().subscribed.value() != null
                        && NitroApplication.getInstance().getSettingsManager().subscribed.value());
            }

        }
    }

    public interface ActivationPopupClickCallback {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }

    /**
     * Draws the popup at most once per activity: the activity's deviceLimitShown flag blocks
     * repeats. Activity data with shouldShowDialog set to anything other than "true" suppresses
     * it.
     */
    public void showDeviceLimitPopup() {
        RenderableActivity activity = NitroApplication.getCurrentActivity();

        HashMap data = activity.getData();
        if ((data == null || !data.containsKey("shouldShowDialog") || data.get("shouldShowDialog").equals("true"))
                && !activity.deviceLimitShown) {
            activity.deviceLimitShown = true;
            activity.drawDeviceLimitPopup();
        }
    }

    public void showActivationPopup(Context context, ActivationPopupClickCallback activationPopupClickCallback) {
        NitroApplication.getInstance().getUserManager().showPopup(context, "activationPopup", false, HORIZONTAL, null, new PopupClickCallback() {

            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onPositiveButtonClicked();
                }
            }

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onNegativeButtonClicked();
                }
            }
        });
    }

    /**
     * Fills the activation description with values from the user's subscription of that type, or
     * from the purchasable type when the user is not subscribed. For example, subscriptionData
     * ordered 1 "contingentAmount" and 2 "name" turns "%s games in %s" into "5 games in Basic"
     * when the amount is 5 and the name is Basic. Missing data falls back to the plain popup, and
     * a missing configuration shows nothing.
     */
    public void showActivationPopup(Context context, String subscriptionTypeId, ActivationPopupClickCallback activationPopupClickCallback) {
        if (TextUtils.isEmpty(subscriptionTypeId)) {
            showActivationPopup(context, activationPopupClickCallback);
            return; // there is not subscription to show the activation popup for
        }

        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        HashMap<String, HashMap<String, Object>> subscriptions = settings.subscriptions.value();
        HashMap<String, HashMap<String, Object>> subscriptionsTypes = settings.subscriptionTypes.value();

        HashMap subscription = Utils.findFirst(subscriptions.values(), subscriptionType -> matchesSubscriptionTypeId(subscriptionTypeId, subscriptionType));
        // retrieve subscription type in the case the user isn't subscribed
        if (subscription == null && !Utils.isNullOrEmpty(subscriptionsTypes) && subscriptionsTypes.containsKey(subscriptionTypeId)) {
            subscription = subscriptionsTypes.get(subscriptionTypeId);
        }

        if (subscription == null) {
            showActivationPopup(context, activationPopupClickCallback);
            return; // there is no information available regarding subscription in order to show accurate info
        }

        HashMap configuration = getPopupConfigurations("activationPopup");
        if (configuration == null) {
            return;
        }

        List<HashMap<String, Object>> subscriptionData = (List<HashMap<String, Object>>) configuration.get("subscriptionData");
        if (subscriptionData == null) {
            showActivationPopup(context, activationPopupClickCallback);
            return; // no subscription data specified in order to show accurate info
        }

        String description = Utils.getLocalizedString((String)configuration.get("description"));

        // Sorting by order fixes which value fills each %s position. Collections.sort reorders the
        // configured list in place.
        Collections.sort(subscriptionData, UserManager::compareSubscriptionOrder);

        List<String> subscriptionParams = new LinkedList<>();
        for (HashMap<String, Object> subscriptionDatum : subscriptionData) {
            String attribute = (String) subscriptionDatum.get("attribute");
            if ("contingentAmount".equals(attribute)) {
                subscriptionParams.add(String.valueOf(Subscription.getContingentsAmount((HashMap<String, Object>) subscription,
                        NitroApplication.getInstance().getApplicationManager().getAppContingentContentTypes())));
            } else {
                subscriptionParams.add(String.valueOf(subscription.get(attribute)));
            }
        }

        String[] formatParams = new String[subscriptionParams.size()];
        subscriptionParams.toArray(formatParams);

        // The description is formatted into a copy of the configuration, so the stored map keeps
        // its template with the %s placeholders.
        HashMap updatedConfigurations = new HashMap(configuration);

        updatedConfigurations.put("description", String.format(description, formatParams));

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubActivationScreenVisitEvent(subscriptionTypeId, null));

        NitroApplication.getInstance().getUserManager().showPopup(context, "activationPopup", false, HORIZONTAL, null, new PopupClickCallback() {

            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onPositiveButtonClicked();
                }
            }

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onNegativeButtonClicked();
                }
            }
        }, updatedConfigurations);
    }

    /**
     * The negative button cancels the operation for an article in the PURCHASING state; otherwise
     * it reapplies the article's state and closes the popup. The positive button marks unknown
     * sources as shown only when a callback is given.
     */
    public void showHowToInstallGuidePopup(Context context, HashMap<String, Object> articleData, SingleButtonPopupClickCallback singleButtonPopupClickCallback) {
        showPopup(context, "howToInstallGuidePopup", false, HORIZONTAL, null, new PopupClickCallback() {
            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                if (singleButtonPopupClickCallback != null) {
                    singleButtonPopupClickCallback.onPopupButtonClicked();
                    NitroApplication.getInstance().getSettingsManager().unknownSourcesPopupWasShown.setValue(true);
                }
            }

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                int articleState = Integer.parseInt(String.valueOf(articleData.get("articleState")));
                if (ArticleState.checkCurrentState(articleState, ArticleState.PURCHASING)) {
                    Library.getStateManager().cancelOperation(articleData, articleState);
                } else {
                    Library.getStateManager().updateArticleState(articleData, articleState);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The positive button marks unknown sources as shown, but only when a callback is given. Both
     * buttons do nothing else without a callback.
     */
    public void showSubscriptionActivatedGuidePopup(Context context, ActivationPopupClickCallback activationPopupClickCallback) {
        showPopup(context, "subscriptionActivatedGuidePopup", false, HORIZONTAL, null, new PopupClickCallback() {
            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onNegativeButtonClicked();
                }
            }

            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onPositiveButtonClicked();
                    NitroApplication.getInstance().getSettingsManager().unknownSourcesPopupWasShown.setValue(true);
                }
            }
        });
    }

    /**
     * With no subscriptions, the inactive dialog is shown. Otherwise, the first subscription
     * lacking a state ends the scan silently, a PENDING subState shows the pending dialog, and an
     * INACTIVE state shows the inactive one. Active subscriptions show nothing.
     */
    public void showPausedSubscriptionDialog() {
        HashMap<String, HashMap<String, Object>> subscriptions = NitroApplication.getInstance().getSettingsManager().subscriptions.value();
        if (subscriptions == null || subscriptions.isEmpty()) {
            String subscriptionState = SUBSCRIPTION_STATUS_INACTIVE;
            showPausedSubscriptionDialog(subscriptionState);
            return;
        }

        for (Map.Entry<String, HashMap<String, Object>> entry : subscriptions.entrySet()) {
            HashMap<String, Object> subscription = entry.getValue();

            if (!subscription.containsKey(SUBSCRIPTION_STATE)) {
                return;
            }

            String subscriptionState = (String) subscription.get(SUBSCRIPTION_STATE);
            String subState = (String) subscription.get(SUBSCRIPTION_SUB_STATE);
            if (SUBSCRIPTION_STATUS_PENDING.equals(subState)) {
                subscriptionState = SUBSCRIPTION_STATUS_PENDING;
                showPausedSubscriptionDialog(subscriptionState);
                return;
            }

            if (SUBSCRIPTION_STATUS_INACTIVE.equals(subscriptionState)) {
                showPausedSubscriptionDialog(subscriptionState);
                return;
            }

        }

    }

    /**
     * PENDING gets the pending title and text. Any other state, including INACTIVE, gets the
     * not-active title and text. Closing the dialog posts refresh_subscriptions.
     */
    public void showPausedSubscriptionDialog(String subscriptionState) {
        String description = LocalizationManager.getInstance().getTranslatedStringById(R.string.consumerDescription_SUBSCRIPTION_NOT_ACTIVE);
        String title = LocalizationManager.getInstance().getTranslatedStringById(R.string.errorDialog_subscriptionFailedTitle);

        if (subscriptionState.equals(SUBSCRIPTION_STATUS_PENDING)) {
            description = LocalizationManager.getInstance().getTranslatedStringById(R.string.consumerDescription_SUBSCRIPTION_PENDING);
            title = LocalizationManager.getInstance().getTranslatedStringById(R.string.errorDialog_subscriptionPendingTitle);
        }

        new NitroDialogBuilder(NitroApplication.getCurrentActivity())
                .setTitle(title)
                .setTitleSize(String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_title_text_size)))
                .setMessage(description)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close), DialogInterface.BUTTON_NEGATIVE)
                .setDelegate((dialog, which, actionUrl, clickCallback) -> {
                    dialog.dismiss();
                    EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
                })
                .setButtonOrientation(HORIZONTAL)
                .show();
    }

    /**
     * The data argument is ignored. Access is allowed exactly when restricted access is disabled.
     */
    public void checkRestrictedAccess(HashMap<String, Object> data, Library.ActionCallback actionCallback) {
        actionCallback.onActionFinished(!NitroApplication.getInstance().getSettingsManager().isRestrictedAccessEnabled());
    }

    public void getDeviceId(OperationCallback operationCallback) {
        NitroApplication.getInstance().getFlavorDelegate().getDeviceId(operationCallback);
    }

    public void showSubscriptionUpgradePopup(Context context, String subscriptionId, HashMap<String, Object> data, Library.ClickCallback clickCallback, OperationCallback operationCallback) {
        showSubscriptionUpgradePopup(context, subscriptionId, getTargetUpgradeSubscriptionTypeId(), data, clickCallback, operationCallback, getSubscriptionUpgradePopUpConfiguration(data));
    }

    public void showSubscriptionUpgradePopup(Context context, String subscriptionId, Object targetSubscriptionTypeId, HashMap<String, Object> data, Library.ClickCallback clickCallback, OperationCallback operationCallback) {
        showSubscriptionUpgradePopup(context, subscriptionId, targetSubscriptionTypeId, data, clickCallback, operationCallback, getSubscriptionUpgradePopUpConfiguration(data));
    }

    /**
     * A missing id or target fails the operation with data and releases the click callback.
     * Otherwise the upgrade popup is shown: positive reports onSucceeded and negative reports
     * onCanceled, both with data.
     */
    public void showSubscriptionUpgradePopup(Context context, String subscriptionId, Object targetSubscriptionTypeId, HashMap<String, Object> data, Library.ClickCallback clickCallback, OperationCallback operationCallback, HashMap popupConfig) {
        if (TextUtils.isEmpty(subscriptionId) || targetSubscriptionTypeId == null) {
            LoggerManager.error("UserManager.showSubscriptionUpgradePopup: subscriptionId=%s and targetSubscriptionTypeId=%s should not be null or empty", subscriptionId, targetSubscriptionTypeId);
            operationCallback.onFailed(data);
            Utils.notifyClickCallback(clickCallback);
            return;
        }

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getSubUpgradeScreenVisitEvent(String.valueOf(targetSubscriptionTypeId), null));
        NitroApplication.getInstance().getUserManager().showPopup(
                NitroApplication.getCurrentActivity(),
                NitroApplication.getInstance().getUserManager().getSubscriptionUpgradePopUpKey(data),
                false,
                VERTICAL,
                clickCallback,
                new PopupClickCallback() {
                    @Override
                    public void onNegativeButtonClick(NitroDialog dialog) {
                        operationCallback.onCanceled(data);
                    }

                    @Override
                    public void onPositiveButtonClick(NitroDialog dialog) {
                        operationCallback.onSucceeded(data);
                    }
                }, popupConfig);
    }

    private HashMap getSubscriptionUpgradePopUpConfiguration(HashMap<String, Object> data) {
        final String key = NitroApplication.getInstance().getUserManager().getSubscriptionUpgradePopUpKey(data);
        return getPopupConfigurations(key);
    }

    /**
     * Shows the refund popup without show limits and routes its clicks to clickCallback.
     */
    public void showRefundSuccessPopup(Context context, PopupClickCallback clickCallback) {

        UserManager userManager = NitroApplication.getInstance().getUserManager();
        userManager.showPopup(context, "refundSuccessPopup", false, HORIZONTAL, null, clickCallback);
    }

    public void showRefundFailedPopup(Context context, PopupClickCallback clickCallback) {
        UserManager userManager = NitroApplication.getInstance().getUserManager();
        userManager.showPopup(context, "refundFailedPopup", false, HORIZONTAL, null, clickCallback);

    }

    public void showRefundConfirmationPopup(Context context, PopupClickCallback clickCallback) {

        UserManager userManager = NitroApplication.getInstance().getUserManager();
        userManager.showPopup(context, "refundConfirmationPopup", false, HORIZONTAL, null, clickCallback);
    }

    public void showVoucherActivationPopup(Context context, ActivationPopupClickCallback activationPopupClickCallback) {
        showPopup(context, "voucherActivationPopup", false, HORIZONTAL, null, new PopupClickCallback() {

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onNegativeButtonClicked();
                }
            }

            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                if (activationPopupClickCallback != null) {
                    activationPopupClickCallback.onPositiveButtonClicked();
                }
            }
        });
    }

    /**
     * Active, untagged and not pending: the button is visible and opens in-app management when
     * in-app billing is on, cancellation otherwise. Tagged with in-app billing on: visible and
     * opens management. Any other case hides the button.
     */
    public void setSubscriptionCancelButton(Button button, HashMap subscription) {
        if (!Utils.isTrue(subscription.get(TAGGED_FOR_CANCELLATION)) && !SUBSCRIPTION_STATUS_PENDING.equals(subscription.get(SUBSCRIPTION_SUB_STATE))) {
            if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
                button.setOnClickListener(view -> onManageIapSubscriptionClicked(button, subscription, view));
            } else {
                button.setOnClickListener(view -> onCancelSubscriptionClicked(button, subscription, view));
            }
            button.setVisibility(View.VISIBLE);
        } else if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()
                && Utils.isTrue(subscription.get(TAGGED_FOR_CANCELLATION))) {
            button.setOnClickListener(view -> onManageIapSubscriptionButtonClicked(button, subscription, view));
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
        if (subscription.keySet().isEmpty()) {
            return;
        }
        // For a non-empty subscription from another platform, the click action is replaced by an
        // alert, while the visibility set above stays as it is.
        if (subscription.containsKey(PLATFORM_TYPE) && !PLATFORM_GOOGLE.equals(String.valueOf(subscription.get(PLATFORM_TYPE)))) {
            button.setOnClickListener(view -> DialogUtils.showAlertDialog(NitroApplication.getCurrentActivity(),
                    R.string.active_subscription_deactivate_different_platform_error_title,
                    R.string.active_subscription_deactivate_different_platform_error));
        }
    }

    private static void onManageIapSubscriptionClicked(final Button purchaseButton, final HashMap subscription, View view) {
        Context context = view.getContext();
        Library.handleClick(context, "my_subscriptions_manage_iap_subscription", purchaseButton, subscription);
    }

    private static void onManageIapSubscriptionButtonClicked(final Button purchaseButton, final HashMap subscription, View view) {
        Context context = view.getContext();
        Library.handleClick(context, "my_subscriptions_manage_iap_subscription", purchaseButton, subscription);
    }

    private static void onCancelSubscriptionClicked(final Button purchaseButton, final HashMap subscription, View view) {
        Context context = view.getContext();
        Library.handleClick(context, "my_subscriptions_cancel_subscription", purchaseButton, subscription);
    }

    /**
     * resourceName is the lowercase platform string found in subscription data under
     * payment_platform.
     */
    public enum PaymentMethod {
        LCM("lcm"), IN_APP("in_app");

        private String resourceName;

        PaymentMethod(String resourceName) {
            this.resourceName = resourceName;
        }

        /**
         * Matches the constant name, such as "IN_APP", and maps null to null. Like valueOf, it
         * throws for an unknown name.
         */
        public static PaymentMethod valueOfSafe(String name) {
            return (name == null ? null : valueOf(name));
        }

        // An improvement to valueOf: Will not crash when name doesn't correspond to an existing value.
        public static PaymentMethod valueOfIfKnown(String name) {
            for (PaymentMethod method : values()) {
                if (method.resourceName.equals(name))
                    return method;
            }

            return LCM;
        }
    }

    /**
     * DEFINED_Message is a prefix that getConsumerErrorMessage joins with a server error code; the
     * other two values are full resource names.
     */
    public enum ConsumerDescriptionResourceName {
        DEFINED_Message("consumerDescription_"),
        SUBSCRIPTION_TYPE_NOT_FOUND("consumerDescription_SUBSCRIPTION_TYPE_NOT_FOUND"),
        GENERIC("consumerDescription_INTERNAL_SERVER_ERROR");

        private String resourceName;

        ConsumerDescriptionResourceName(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getResourceName() {
            return resourceName;
        }
    }
}
