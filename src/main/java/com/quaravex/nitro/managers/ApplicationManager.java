/*
 * Acts as the app-wide coordinator. getInstance lazily creates one shared object, and
 * initWithApplication must then be called with the Application. That call reads the in-app billing
 * flag, subscribes to client-configuration and subscription changes, registers click handlers in
 * Library under action names, fills the structure-id-to-activity map, and finally starts App
 * Center crash reporting if it is enabled. Static helpers install downloaded APKs, open store or
 * web pages and URLs, render dialogs and structures from click data, show messages, and apply a
 * locale to a Context. Shared static state is dialogsActions, whose pending action lists are keyed
 * by dialog URL hash and run once by performDialogActions, and sClassMapper, which initClassMapper
 * fills. Many instance methods return fixed values or do nothing.
 */
package com.quaravex.nitro.managers;

import com.google.gson.JsonElement;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.billing.BillingManager;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.event.ArticleFlagChangedEvent;
import com.quaravex.nitro.event.DialogListButtonClickedEvent;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.FileUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.NotificationUtils;
import com.quaravex.nitro.tools.Utils;

import kotlin.Unit;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.CrashesListener;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import installer.InstallerManager;

import org.greenrobot.eventbus.EventBus;

import publications.TrackerAction;

import trackers.SubscriptionTracker;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ApplicationManager {

    public static final String POPUP_KEY_CHANGE_PASSCODE_POPUP = "changePasscodePopup";
    public static final String POPUP_KEY_CHANGE_LANGUAGE_POPUP = "changeLanguagePopup";
    public static final String POPUP_KEY_DELETE_VIDEO = "deleteVideoPopup";
    public static final String POPUP_KEY_DELETE_ALL_VIDEOS = "deleteAllVideosPopup";
    public static final String POPUP_KEY_VERIFY_PASSCODE_POPUP = "verifyPasscodePopup";
    public static final String POPUP_KEY_CONTENT_BACKGROUND = "contentBackground";
    public static final String POPUP_KEY_SETUP_PASSCODE_POPUP = "setupPasscodePopup";
    public static final String POPUP_KEY_TITLE = "title";
    public static final String POPUP_KEY_VOUCHER_ACTIVATED_POPUP = "voucherActivationPopup";
    public static final String POPUP_KEY_SUBSCRIPTION_ACTIVATED = "activationPopup";
    public static final String POPUP_KEY_CLOUD_SUBSCRIPTION_EXPIRED_POPUP = "cloudSubscriptionExpiredPopup";
    public static final String POPUP_KEY_SUBSCRIPTION_EXPIRED_POPUP = "subscriptionExpiredPopup";
    public static final String POPUP_KEY_REFUND_SUCCESS_POPUP = "refundSuccessPopup";
    public static final String POPUP_KEY_REFUND_FAILED_POPUP = "refundFailedPopup";
    public static final String POPUP_KEY_REFUND_CONFIRMATION_POPUP = "refundConfirmationPopup";
    public static final String POPUP_KEY_HOW_TO_INSTALL_GUIDE_POPUP = "howToInstallGuidePopup";
    public static final String POPUP_KEY_SUBSCRIPTION_ACTIVATED_GUIDE_POPUP = "subscriptionActivatedGuidePopup";

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static ApplicationManager sInstance;
    /**
     * Maps structure ids to fully qualified activity class names. It is created empty by
     * getClassMapper or initClassMapper and filled only by initClassMapper.
     */
    private static HashMap<String, String> sClassMapper;
    /**
     * Pending action lists keyed by a dialog URL hash. The map is public and mutable, so entries
     * are put in directly by other code. performDialogActions runs a list and then
     * clearDialogActions drops it.
     */
    public static HashMap<String, List<HashMap<String, Object>>> dialogsActions = new HashMap<>();

    public static final String LOCAL_DATA_PROVIDER_KEY_DOWNLOADS = "downloads";

    private static final String APPLICATION_STORE_URI_FORMAT = "market://details?id=%1$s";
    public static final String APPLICATION_WEB_URI_FORMAT = "https://play.google.com/store/apps/details?id=%1$s";

    public static final String CLICK_KEY_SHOW_COMING_SOON = "showComingSoonAction";
    public static final String CLICK_KEY_SHOW_DELETE_POPUP = "showDeletePopup";
    public static final String CLICK_KEY_GAME_ACTION_BUTTON = "gameActionButton";
    public static final String CLICK_KEY_VIDEO_ACTION_BUTTON = "videoActionButton";
    public static final String CLICK_RENDERABLE_CELL_WITH_DATA_TYPE_ACTION = "renderableCellActionButtonRight";
    public static final String CLICK_LOGIN = "login";
    public static final String CLICK_LOGOUT = "logout";
    public static final String CLICK_TOGGLE_APP_NOTIFICATIONS = "toggleAppNotifications";
    public static final String CLICK_CHANGE_LIKE_ARTICLE_FLAG = "clickChangeLikeArticleFlag";
    public static final String CLICK_SHOW_POPUP_WITH_DATA = "showPopupWithData";
    public static final String CLICK_SHOW_LOGIN_DIALOG = "showLoginDialog";
    public static final String CLICK_VERIFY = "verify";
    public static final String CLICK_SHOW_LOGIN_POPUP = "showLoginPopUp";
    public static final String CLICK_DIALOG_SUBSCRIPTION = "dialogSubscription";
    public static final String CLICK_NAVIGATION = "clickNavigation";
    public static final String CLICK_SHOW_PAYMENT_OPTIONS = "showPaymentOptions";
    public static final String CLICK_MY_SUBSCRIPTIONS_BUY_SUBSCRIPTION = "my_subscriptions_buy_subscription";
    public static final String CLICK_MY_SUBSCRIPTIONS_CANCEL_SUBSCRIPTION = "my_subscriptions_cancel_subscription";
    public static final String CLICK_MY_SUBSCRIPTIONS_MANAGE_IAP_SUBSCRIPTION = "my_subscriptions_manage_iap_subscription";
    public static final String CLICK_MY_SUBSCRIPTIONS_RESTORE_IAP_SUBSCRIPTION = "my_subscriptions_restore_iap_subscription";

    /**
     * Backed by a single worker thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    // Resend Authentication Key link click
    public static final String CLICK_RESEND_BIN = "resendPin";
    public static final String CLICK_SUBSCRIBE = "subscribe";

    /**
     * Nothing in this class assigns it. restoreInAppSubscription calls restore on it directly, so
     * it must be set before that call.
     */
    public BillingManager mBillingManager;
    /**
     * Set to true by initWithApplication when the API config has enableInAppBilling true; nothing
     * here sets it back to false.
     */
    public boolean mInAppBillingFlowEnabled = false;
    /**
     * Rewritten from client config by the clientConfigurations listener registered in
     * initWithApplication; it stays false until that listener runs.
     */
    public boolean oneClickFlowToSubscribeEnabled = false;

    /**
     * Returns the live shared map, not a copy, so entries added by callers are what
     * performDialogActions later runs.
     */
    public static HashMap<String, List<HashMap<String, Object>>> getDialogsActions() {
        return dialogsActions;
    }

    public static ApplicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationManager();
        }

        return sInstance;
    }

    /**
     * May return an empty map if initClassMapper has not run yet.
     */
    public static HashMap<String, String> getClassMapper() {
        if (sClassMapper == null) {
            sClassMapper = new HashMap<>();
        }

        return sClassMapper;
    }

    public static void registerFavoriteManager(FavouriteManager manager) {
        Library.registerFavoriteManager(manager);
    }

    public static void registerStateManager(StateManager manager) {
        Library.registerStateManager(manager);
    }

    /**
     * Walks the activities the package declares, creates each one through its no-arg constructor,
     * and reflectively calls its getStructureIds to map every returned id to the activity name. An
     * activity that fails to load, instantiate or answer is skipped after logging, so the
     * remaining activities are still mapped. When two activities return the same id, the one
     * visited later wins.
     */
    private static void initClassMapper() {
        if (sClassMapper == null) {
            sClassMapper = new HashMap<>();
        }

        // Maps every structure id an activity declares to that activity's class name
        HashMap<String, String> activitiesNames = new HashMap<String, String>() {
            {
                // This code runs inside the instance initializer of an anonymous HashMap subclass,
                // so each put below writes straight into activitiesNames.
                PackageManager pm = SettingsManager.getApplicationContext().getPackageManager();
                String packageName = SettingsManager.getApplicationContext().getApplicationContext().getPackageName();
                try {
                    PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    ActivityInfo[] activities = pi.activities;

                    for (ActivityInfo activity : activities) {
                        try {
                            Class clazz = Class.forName(activity.name);
                            // newInstance needs a public no-arg constructor. The Activity created
                            // here is never attached to a context; it exists only so
                            // getStructureIds can be invoked on it.
                            Object instance = clazz.newInstance();
                            // getDeclaredMethod finds only methods declared by that exact class,
                            // not inherited ones, so an activity that inherits getStructureIds
                            // lands in the NoSuchMethodException branch and is skipped. The result
                            // is cast to ArrayList<String>.
                            ArrayList<String> structureIds = (ArrayList<String>) clazz.getDeclaredMethod("getStructureIds")
                                    .invoke(instance);
                            for (String structureId : structureIds) {
                                put(structureId, activity.name);
                            }
                        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                            e.printStackTrace();
                            LoggerManager.error(e, e.getMessage());
                        } catch (NoSuchMethodException nme) {
                            nme.printStackTrace();
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    LoggerManager.error(e, e.getMessage());
                }
            }
        };

        // putAll adds to any entries already present, and replaces entries whose structure id is
        // the same.
        sClassMapper.putAll(activitiesNames);
    }

    /**
     * Locates the downloaded APK for the item id through FileUtils and turns it into a content URI
     * under the "<package>.provider" authority. The URI goes to InstallerManager together with a
     * timeout and the allowed SHA-256 signatures taken from the flavor delegate. If no URI
     * results, nothing is installed and installListener is never called.
     */
    public static void installApp(Activity activity, HashMap<String, Object> itemOfData, InstallerManager.InstallListener installListener) {
        File file = FileUtils.createDownloadFile((String) itemOfData.get("id"), DownloadRequest.FileExtension.APK, true);
        Uri apkURI = Utils.getUriForFile(activity, activity.getPackageName() + ".provider", file);

        if (apkURI != null) {
            String installationTimeout = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("installerTimeout");

            // installerTimeout comes from client config, with 30 used when it is empty or missing.
            // A value such as "45" gives 45, and a non-numeric value throws NumberFormatException.
            int timeOut = !TextUtils.isEmpty(installationTimeout) ? Integer.parseInt(installationTimeout) : 30;
            HashSet<String> signaturesSHA256 = NitroApplication.getInstance().getFlavorDelegate().getAllowedSignaturesSHA256();
            boolean ignoreApkValidation = NitroApplication.getInstance().getFlavorDelegate().isSignatureVerificationEnabled();
            // itemOfData must contain "title"; calling toString on a missing title throws
            // NullPointerException.
            InstallerManager.getInstance().install(itemOfData.get("title").toString(), activity, apkURI, timeOut, installListener, signaturesSHA256, ignoreApkValidation);
        }
    }

    /**
     * Tries the store-app URI first. If no activity can handle it, it falls back to the web page
     * for the same package. It returns true as soon as either launch starts, and false only when
     * both throw ActivityNotFoundException.
     */
    public static boolean launchApplicationUpdate(Context context) {
        Uri storeUri = Uri.parse(String.format(APPLICATION_STORE_URI_FORMAT, context.getPackageName()));

        try {
            LoggerManager.info("Launching application update with store app for Uri %1$s.", new Object[]{storeUri});
            context.startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
            return true;
        }

        catch (ActivityNotFoundException anfe) {
            LoggerManager.error(anfe, "Failed to launch application update with store app for Uri %1$s.", new Object[]{storeUri});
        }

        Uri webUri = Uri.parse(String.format(APPLICATION_WEB_URI_FORMAT, context.getPackageName()));

        try {
            LoggerManager.info("Launching application update with web browser for Uri %1$s.", new Object[]{webUri});
            context.startActivity(new Intent(Intent.ACTION_VIEW, webUri));
            return true;
        }

        catch (ActivityNotFoundException anfe) {
            LoggerManager.error(anfe, "Failed to application update with web browser for Uri %1$s.", new Object[]{webUri});
            return false;
        }
    }

    /**
     * Acts only on popup data carrying "timesToShow". The stored count is read under popupKey +
     * "Count"; when that count is missing or differs from timesToShow and "nextTimeToShow" is
     * present, a local notification is scheduled. Example: timesToShow 3, stored count 1 and
     * nextTimeToShow 24 schedule it after 86,400,000 ms. A count equal to timesToShow schedules
     * nothing.
     */
    public static void onPopupDismissed(HashMap popupData) {
        if (popupData != null && popupData.containsKey("timesToShow")) {
            // Parsed from the value's string form, so 3 and "3" both work, while "3.0" throws
            // NumberFormatException.
            Integer times = Integer.valueOf(String.valueOf(popupData.get("timesToShow")));
            // The stored value is cast to Integer, so any other stored type throws
            // ClassCastException.
            Integer timesShown = (Integer) SettingsManager.fetchValue(String.valueOf(popupData.get("popupKey")) + "Count");

            if (timesShown == null || timesShown.intValue() != times.intValue()) {
                if (!popupData.containsKey("nextTimeToShow")) {
                    return;
                }

                int nextTimeToShow = Integer.parseInt(String.valueOf(popupData.get("nextTimeToShow")));
                // Title and text are localized first and then rendered from HTML, so markup in the
                // configured strings becomes styled text in the notification.
                String title = Utils.getLocalizedString(popupData.get("notificationTitle"));
                String text = Utils.getLocalizedString(popupData.get("notificationText"));
                NotificationUtils.scheduleNotification(
                        NotificationUtils.getNotification(HtmlCompat.fromHtml(title, 0), HtmlCompat.fromHtml(text, 0)),
                        TimeUnit.HOURS.toMillis(nextTimeToShow));
            }
        }
    }

    /**
     * Normalizes the scheme through Utils.ensureHttpScheme, appends each extras entry as an
     * encoded query parameter and opens the result with ACTION_VIEW. Existing query parameters are
     * kept, so q=1 plus extras {a=2} yields both. Parameter order follows HashMap iteration order.
     * It returns false only when no app can view the URL.
     */
    public static boolean openUrl(Context context, String url, HashMap<String, String> extras) {
        try {
            Uri atribs = Uri.parse(Utils.ensureHttpScheme(url));
            Uri.Builder builder = atribs.buildUpon();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    builder.appendQueryParameter(key, extras.get(key));
                }
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, builder.build()));
            return true;
        }
        catch (ActivityNotFoundException anfe) {
            LoggerManager.error("No activity found to show URL '%1$s' when trying to launch a browser to view it.", new Object[]{anfe, url});
            return false;
        }
    }

    /**
     * Does nothing unless both url and data are non-null.
     */
    public static void processRenderableActivityData(String url, HashMap data, RenderableActivity activity) {
        if (url != null && data != null) {
            activity.renderURL(url, data);
        }
    }

    /**
     * Needs a "url" key; without one nothing is shown. The dialog is built on the UI thread, loads
     * its body as an HTML structure from that URL, and has a single close button with id -1.
     * messageBackgroundEnabled defaults to true when missing, and paddingBottom and
     * contentBackground must be Strings or the cast throws.
     */
    public static void renderDialog(Context context, HashMap data) {
        if (data != null && data.containsKey("url")) {
            Utils.runOnUiThread(() -> new NitroDialogBuilder(context).setTitle(String.valueOf(data.get("title")))
                    .setMessage(String.valueOf(data.get("url")), NitroDialogBuilder.ContentType.STRUCTURE_HTML_URL)
                    .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close), -1)
                    .setDelegate((dialog, which, url, callback) -> {
                        // -1 is the id given to the close button above; any other id leaves the
                        // dialog open, while the callback is still signalled.
                        if (which == -1) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.isFinished();
                        }
                        LoggerManager.debug("Clicked button: " + which + " URL: " + url);
                    })
                    .setPaddingBottom((String) data.get("paddingBottom"))
                    .setContentBackground((String) data.get("contentBackground"))
                    .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL)
                    .setMessageBackgroundEnabled(Utils.getBooleanValue((String) data.get("messageBackgroundEnabled"), true))
                    .show());
        }
    }

    /**
     * Takes the URL from clickKey, or from "clickUrl" when clickKey is null. A URL containing
     * "structureref" is rendered directly by DynamicRenderer; anything else is handed to
     * Library.handleClick under the key "clickUrl" whatever clickKey was. A missing value becomes
     * the string "null" and takes the second path. The callback is notified on every path,
     * including null data.
     */
    public static void renderStructureUsingClickUrl(Context context, HashMap data, Library.ClickCallback callback,
                                                    String clickKey) {
        if (data == null) {
            Utils.notifyClickCallback(callback);
            return;
        }
        // The logged URL is always read from "clickUrl", even when clickKey selects another key.
        LoggerManager.debug("Item Click %1s, %2s", new Object[]{"renderStructure", String.valueOf(data.get("clickUrl"))});
        String clickUrl = String.valueOf(data.get(clickKey == null ? "clickUrl" : clickKey));
        if (clickUrl.contains("structureref")) {
            DynamicRenderer.renderUrl(context, clickUrl, data);
        } else {
            Library.handleClick(context, null, "clickUrl", data);
        }
        Utils.notifyClickCallback(callback);
    }

    public static void showMessage(String message) {
        showMessage(message, null);
    }

    /**
     * Uses the warning color, and the args fill the placeholders of the translated string.
     */
    public static void showMessage(int stringId, Object... args) {
        showMessage(LocalizationManager.getInstance().getTranslatedStringById(stringId, args),
                Integer.valueOf(R.color.top_snack_bar_warning));
    }

    public static void showMessage(int stringId, Integer colorId, Object... args) {
        showMessage(LocalizationManager.getInstance().getTranslatedStringById(stringId, args), colorId);
    }

    /**
     * The custom_snackbar_enabled boolean resource selects a snackbar or a long Toast. colorId
     * only affects the snackbar, and may be null. The application context is used, so no activity
     * is needed for the Toast path.
     */
    public static void showMessage(String message, Integer colorId) {
        Context context = NitroApplication.getInstance();
        if (context.getResources().getBoolean(R.bool.custom_snackbar_enabled)) {
            Utils.showSnackBarWithCloseAction(message, colorId);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the locale stored in SettingsManager, which reaches the overload below.
     */
    public static Context updateResources(Context context) {
        return updateResources(context, NitroApplication.getInstance().getSettingsManager().getLocale());
    }

    /**
     * Returns null for a null context, and treats a null locale as the current default. It changes
     * the process-wide default Locale (and, on API 24 and up, the default LocaleList), updates the
     * existing Resources in place, and returns a new context built from the same configuration,
     * which callers must use to see the change.
     */
    public static Context updateResources(Context context, Locale locale) {
        if (context == null) {
            return null;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        LoggerManager.debug("Locale : %s", new Object[]{String.valueOf(locale)});
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the configuration so the live one is untouched until updateConfiguration applies
        // the new locale.
        Configuration configuration = new Configuration(resources.getConfiguration());
        // LocaleList and setLocales exist from API 24; older versions accept a single locale.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    /**
     * When flag_like is true the like is set through putLikeArticle; otherwise it is removed
     * through deleteArticleFlag. The removal is optionally confirmed first, when
     * showConfirmationPopup is true and the newDesign client config is on. The shared apiCallback
     * posts ArticleFlagChangedEvent with isLiked only on a success status, and notifies the click
     * callback on every response.
     */
    private void changeLikeArticleFlag(HashMap<String, Object> data, Library.ClickCallback clickCallback, Context context) {
        boolean isLiked = Utils.isTrue(data.get("flag_like"));
        APIManager.ApiManagerCallback apiCallback = (response, responseData, body, error, statusCode) -> {
            if (HttpStatusUtils.isSuccessStatus(statusCode)) {
                EventBus.getDefault().post(new ArticleFlagChangedEvent(data, "like", isLiked));
            }
            Utils.notifyClickCallback(clickCallback);
        };
        if (isLiked) {
            APIManager.getInstance().performCall("gatewayGames", "putLikeArticle", apiCallback,
                    new Object[]{ArticleUtils.getContentType(data), data.get("id")});
            return;
        }
        boolean newDesign = ClientConfigFlags.isClientConfigEnabled("newDesign", "false");
        if (Utils.getBooleanValue(data.get("showConfirmationPopup"), false) && newDesign) {
            HashMap popupConfigurations = NitroApplication.getInstance().getUserManager()
                    .getPopupConfigurations("removeFromFavoritesPopup");
            // The configured description is a format string whose %s receives the title, e.g.
            // "Remove %s?" with "Chess" gives "Remove Chess?".
            String message = String.format(Utils.getLocalizedString(popupConfigurations.get("description")), data.get("title"));
            new NitroDialogBuilder(context).setMessage(message)
                    .setButton(LocalizationManager.getInstance()
                            .getTranslatedStringByName(String.valueOf(popupConfigurations.get("positiveButtonText"))), -1)
                    .setButton(LocalizationManager.getInstance()
                            .getTranslatedStringByName(String.valueOf(popupConfigurations.get("negativeButtonText"))), -2)
                    .setDelegate((dialog, which, url, buttonCallback) -> {
                        // -2 is the negative button: it only releases the callback and makes no
                        // API call, so the flag is unchanged. -1 dismisses the dialog and then
                        // removes the flag.
                        if (which == -2) {
                            Utils.notifyClickCallback(clickCallback);
                        } else if (which == -1) {
                            dialog.dismiss();
                            APIManager.getInstance().performCall("gatewayGames", "deleteArticleFlag", apiCallback,
                                    new Object[]{"like", ArticleUtils.getContentType(data), data.get("id")});
                        }
                        LoggerManager.debug("Clicked button: " + which + " URL: " + url);
                    })
                    .setButtonOrientation(NitroDialog.ButtonOrientation.getOrientation(String.valueOf(popupConfigurations.get("buttonsOrientation"))))
                    .show();
            return;
        }
        APIManager.getInstance().performCall("gatewayGames", "deleteArticleFlag", apiCallback,
                new Object[]{"like", ArticleUtils.getContentType(data), data.get("id")});
    }

    /**
     * Reads the stored "sendCrashReports" value. When none is stored, it uses the
     * appCenter_crashReportEnabled resource and stores that default, so later launches read the
     * stored value instead. A stored value is parsed with Boolean.parseBoolean on its string form,
     * so anything but "true" (ignoring case) disables reporting. When disabled, App Center is not
     * started at all.
     */
    private void registerCrashReport(Application application) {
        Object enableCrashes = SettingsManager.fetchValue("sendCrashReports");

        boolean enableCrashesDefaultValue = application.getResources().getBoolean(R.bool.appCenter_crashReportEnabled);

        boolean enabled = enableCrashes == null ? enableCrashesDefaultValue
                : Boolean.parseBoolean(String.valueOf(enableCrashes));

        if (enableCrashes == null) {
            SettingsManager.storeValue("sendCrashReports", enableCrashesDefaultValue);
        }

        if (enabled) {
            // Every report is processed and sent without asking the user, and no attachments are
            // added, since getErrorAttachments returns null.
            CrashesListener crashesListener = new CrashesListener() {
                @Override
                public boolean shouldProcess(ErrorReport report) {
                    return true;
                }

                @Override
                public boolean shouldAwaitUserConfirmation() {
                    return false;
                }

                @Override
                public void onBeforeSending(ErrorReport reports) {
                }

                @Override
                public void onSendingFailed(ErrorReport reports, Exception exception) {
                }

                @Override
                public void onSendingSucceeded(ErrorReport report) {
                }

                @Override
                public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
                    return null;
                }
            };
            Crashes.setListener(crashesListener);

            // Applies the configured log level to App Center before starting its services
            AppCenter.setLogLevel(NitroApplication.getInstance().getSettingsManager().getLogLevel());

            // With an empty or missing key App Center starts no service and only logs an error, so
            // Analytics and Crashes stay inactive.
            AppCenter.start(application, application.getString(R.string.appCenter_key), Analytics.class, Crashes.class);
        }
    }

    public boolean inAppBillingFlowEnabled() {
        return mInAppBillingFlowEnabled;
    }

    /**
     * Does nothing; the callback passed in is never invoked.
     */
    public void checkGeoLocationAvailability(Library.ActionCallback callback) {
    }

    /**
     * Returns true when the app is not marked as installed from the Play store. When it is, the
     * result follows the inAppPurchaseEnable client config, which counts as "true" when missing.
     */
    public boolean canSupportInAppPurchase() {
        boolean is_installed_from_google_play_store = Utils.isTrue((NitroApplication.getInstance().getSettingsManager().installedFromPlayStore.value()));

        if (!is_installed_from_google_play_store)
            return true;

        boolean is_installed_from_google_play_store_and_enabled = Utils.isTrue((NitroApplication.getInstance().getSettingsManager().installedFromPlayStore.value()))
                && Utils.isTrue(Utils.getValueFromClientConfig("inAppPurchaseEnable", "true"));
        return is_installed_from_google_play_store_and_enabled;
    }

    /**
     * Defaults to true when offersFreeTrialPeriod is absent from client config.
     */
    public boolean isOffersFreeTrialPeriod() {
        String freeTrialPeriodFlagValue = Utils.getValueFromClientConfig("offersFreeTrialPeriod", "true");
        return Utils.isTrue(freeTrialPeriodFlagValue);
    }

    /**
     * Removes the entry only when its list exists and is non-empty; an empty list stays in the
     * map.
     */
    public void clearDialogActions(String dialogUrlHash) {
        if (dialogsActions.get(dialogUrlHash) != null) {
            if (!dialogsActions.get(dialogUrlHash).isEmpty()) {
                dialogsActions.remove(dialogUrlHash);
            }
        }
    }

    /**
     * Collections.emptyList is immutable, so callers that try to add to the result get
     * UnsupportedOperationException.
     */
    public List<String> getAppContingentContentTypes() {
        return Collections.emptyList();
    }

    public void onDialogDismiss(String dialogKey, DialogListButtonClickedEvent.ButtonType dismissType) {
    }

    public void onDialogDismiss(String dialogKey, DialogListButtonClickedEvent.ButtonType dismissType, HashMap<String, Object> localizedClientConfiguration) {
    }

    public boolean shouldShowTutorial() {
        return true;
    }

    /**
     * The context only supplies the raw resource string; ExtensionsKt.localize produces the text
     * that is shown.
     */
    public void showComingSoonToast(@NonNull Context context) {
        Utils.showSnackBarWithCloseAction(ExtensionsKt.localize(context.getString(R.string.coming_soon)),
                R.color.top_snack_bar_inform);
    }

    /**
     * Runs the stored actions against the current activity and then removes them, so each
     * registered list runs at most once. Missing or empty lists are neither run nor removed.
     */
    public void performDialogActions(String dialogUrlHash) {
        if (dialogsActions.get(dialogUrlHash) != null) {
            if (!dialogsActions.get(dialogUrlHash).isEmpty()) {
                Library.handleListOfActions(NitroApplication.getCurrentActivity(),
                        dialogsActions.get(dialogUrlHash));

                clearDialogActions(dialogUrlHash);
            }
        }
    }

    /**
     * Does nothing while restricted access is enabled. Otherwise it posts header_tab_navigation
     * carrying whether the current activity lays out right-to-left, so a current activity must
     * exist.
     */
    public void navigateToHomeTab() {
        if (!NitroApplication.getInstance().getSettingsManager().isRestrictedAccessEnabled()) {
            boolean isRTL = NitroApplication.getCurrentActivity().getResources().getConfiguration()
                    .getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            EventBus.getDefault().post(new NitroEvent("header_tab_navigation", isRTL));
        }
    }

    public void showOptInNotificationPopup(Context context, boolean isOrientationChanged) {
    }

    public void showOptinNotificationPopupInFirstSession() {
    }

    public String getPopupsStructurePath() {
        return "substructure";
    }

    /**
     * Must run once the SettingsManager is available, because every step reads it. The steps run
     * in this order: the billing flag, change listeners, click handlers, the class mapper and then
     * crash reporting. Each click handler receives (context, clickExtension, view, itemOfData,
     * callback, callStructureFt) for the action name it is registered under.
     */
    public void initWithApplication(Application application) {

        // A missing enableInAppBilling entry leaves the flag false.
        JsonElement inAppBillingConfig = NitroApplication.getInstance().getSettingsManager().getAPIConfig().get("enableInAppBilling");

        if (inAppBillingConfig != null && inAppBillingConfig.getAsBoolean()) {
            mInAppBillingFlowEnabled = true;
        }

        // The listener ignores the configurations it is given and re-reads the flag through
        // ClientConfigFlags, with "false" as the default.
        NitroApplication.getInstance().getSettingsManager().clientConfigurations
                .onAnyChanged(this, configurations -> {
                    oneClickFlowToSubscribeEnabled = ClientConfigFlags.isClientConfigEnabled("oneClickFlowToSubscribeEnabled", "false");
                });

        // On each change of the subscribed state, a TrackerAction is published that passes the new
        // value to every SubscriptionTracker; other tracker types are left alone.
        NitroApplication.getInstance().getSettingsManager().subscribed.onAnyChanged(this,
                isSubscribed -> AnalyticsExtensionsKt.publish(new TrackerAction(tracker -> {
                    if (tracker instanceof SubscriptionTracker) {
                        ((SubscriptionTracker) tracker).setSubscribed(isSubscribed);
                    }
                    return Unit.INSTANCE;
                }), 1));

        // callStructureFt is passed on as clickKey, so it selects which data key holds the URL.
        Library.registerClickHandler("renderStructure", ApplicationManager.class,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                        renderStructureUsingClickUrl(context, itemOfData, callback, callStructureFt));

        Library.registerClickHandler("showPopup", ApplicationManager.class,
            (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                    NitroApplication.getInstance().getUserManager()
                            .showPopup(context, (String) itemOfData.get("popupKey"), false, callback, null));
        Library.registerClickHandler(CLICK_SHOW_POPUP_WITH_DATA, ApplicationManager.class,
            (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                    NitroApplication.getInstance().getUserManager()
                            .showPopup(context, (String) itemOfData.get("popupKey"), itemOfData));
        // The method name is read from the item under the key named by callStructureFt, and the
        // package comes from "packageName".
        Library.registerClickHandler("performFunction", ApplicationManager.class,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                        Utils.invokeAppProtocolClickMethod((String) itemOfData.get(callStructureFt),
                                (String) itemOfData.get("packageName"), callback));
        // Registered with this instance as owner, unlike most handlers here. phoneNumber must be
        // present or toString throws, and this handler never calls callback itself.
        Library.registerClickHandler(CLICK_RESEND_BIN, this,
            (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                    OneTabVerification.INSTANCE.sendPin(itemOfData.get("phoneNumber").toString(),
                            NitroApplication.getCurrentAppcompatActivity()));

        // Works like performFunction but also passes whether "isChecked" is true.
        Library.registerClickHandler("clickCheckBox", ApplicationManager.class,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                        Utils.invokeAppProtocolClickMethod((String) itemOfData.get(callStructureFt),
                                (String) itemOfData.get("packageName"), callback,
                                Utils.isTrue(itemOfData.get("isChecked"))));

        // The URL comes from the key named by callStructureFt. callback.isFinished is called
        // whatever openUrl returns, so callback must not be null here.
        Library.registerClickHandler("openLink", ApplicationManager.class,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) -> {
                    openUrl(context, (String) itemOfData.get(callStructureFt), null);
                    callback.isFinished();
                });

        // Method references work because userLogin and userLogout take exactly the click-handler
        // parameters.
        Library.registerClickHandler(CLICK_LOGIN, ApplicationManager.class,
                this::userLogin);
        Library.registerClickHandler(CLICK_LOGOUT, ApplicationManager.class,
                this::userLogout);

        // Both "pin" and "dismissPopupKey" must be present, or toString throws; callback is not
        // used.
        Library.registerClickHandler(CLICK_VERIFY, this,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) -> {
                    String pin = itemOfData.get("pin").toString();
                    NitroApplication.getInstance().getUserManager()
                            .verifyPinLogin(pin, itemOfData.get("dismissPopupKey").toString());
                });

        Library.registerClickHandler(CLICK_SHOW_LOGIN_POPUP, this,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) ->
                        UserManager.getInstance().lcmLogin(context));

        // Uses the application context rather than the click's context.
        Library.registerClickHandler(CLICK_KEY_SHOW_COMING_SOON, ApplicationManager.class,
                (context, clickExtension, view, itemOfData, actionCallback, callStructureFt) -> showComingSoonToast(application.getApplicationContext()));

        // isChecked defaults to false. The callback is placed in itemOfData under "clickCallback"
        // before branching, so it is available to the UserManager code. Opt-in receives no data,
        // while opt-out receives the context and the data.
        Library.registerClickHandler(CLICK_TOGGLE_APP_NOTIFICATIONS, ApplicationManager.class,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) -> {
                    boolean isChecked = Utils.getBooleanValue(itemOfData.get("isChecked"), false);
                    itemOfData.put("clickCallback", callback);
                    if (isChecked) {
                        NitroApplication.getInstance().getUserManager().pushNotificationOptIn();
                        return;
                    }
                    NitroApplication.getInstance().getUserManager().pushNotificationOptOut(context, itemOfData);
                });

        // A signed-in user changes the flag at once. Otherwise a login starts first, and the flag
        // changes only after login succeeds. On failure the callback is released, and the reason
        // USER_NOT_RECOGNIZED also shows a warning snackbar when a current activity exists.
        // authMode defaults to "AUTO".
        Library.registerClickHandler(CLICK_CHANGE_LIKE_ARTICLE_FLAG, ApplicationManager.class,
                (context, clickExtension, view, hashMap, callback, callStructureFt) -> {
                    if (Utils.isTrue(NitroApplication.getInstance().getSettingsManager().signedIn.value())) {
                        changeLikeArticleFlag(hashMap, callback, context);
                        return;
                    }
                    NitroApplication.getInstance().getUserManager().userLogin(context, new UserManager.LoginCallback() {
                        @Override
                        public void onLoginSucceeded(String userId, String subscriptionCode) {
                            LoginCallbackHelper.onLoginSucceeded(this, userId, subscriptionCode);
                            ApplicationManager.this.changeLikeArticleFlag(hashMap, callback, context);
                        }

                        @Override
                        public void onLoginFailed(String reason) {
                            LoggerManager.debug("Failed to login: %s", new Object[]{reason});
                            Utils.notifyClickCallback(callback);
                            if (reason.equals("USER_NOT_RECOGNIZED") && NitroApplication.getCurrentActivity() != null) {
                                Utils.showSnackBarMessage(NitroApplication.getCurrentActivity().findViewById(android.R.id.content),
                                        ExtensionsKt.localize(R.string.login_failed_user_not_recognized),
                                        Integer.valueOf(R.color.top_snack_bar_warning));
                            }
                        }
                    }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
                });

        // A NavigationEvent is always posted first, with a missing "navigation" becoming "null".
        // If "activity" names a class and an activity can be found from context, that class is
        // started with REORDER_TO_FRONT, so an existing instance in the task is brought forward
        // instead of duplicated. An unknown class is only logged, and callback is never called.
        Library.registerClickHandler(CLICK_NAVIGATION, ApplicationManager.class,
                (context, clickExtension, view, itemOfData, callback, callStructureFt) -> {
                    EventBus.getDefault().post(new NavigationEvent(String.valueOf(itemOfData.get("navigation"))));
                    String activityName = (String) itemOfData.get("activity");
                    if (TextUtils.isEmpty(activityName)) {
                        return;
                    }
                    Activity activity = Utils.getActivity(context);
                    if (activity == null) {
                        return;
                    }
                    try {
                        Class activityClass = Class.forName(activityName);
                        activity.startActivity(new Intent(activity, activityClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    } catch (ClassNotFoundException e) {
                        LoggerManager.warn(e, "Cannot reorder to front activity with name: \"%s\". Activity not found",
                                new Object[]{activityName});
                    }
                });

        // Both calls read SettingsManager; crash reporting is set up last, after every handler is
        // registered.
        initClassMapper();
        registerCrashReport(application);
    }

    /**
     * Login runs against the current activity, not the passed context. On success, a
     * "clickUrlOnSuccessLogin" value is followed through Library.handleClick, using a fresh map
     * that holds only clickUrl. callback is notified only on failure.
     */
    public void userLogin(Context context, String clickExtension, View view, HashMap<String, Object> hashMap,
                          Library.ClickCallback callback, String callStructureFt) {
        NitroApplication.getInstance().getUserManager().userLogin(NitroApplication.getCurrentActivity(),
                new UserManager.LoginCallback() {
                    @Override
                    public void onLoginSucceeded(String userId, String subscriptionCode) {
                        LoginCallbackHelper.onLoginSucceeded(this, userId, subscriptionCode);

                        if (hashMap != null && hashMap.containsKey("clickUrlOnSuccessLogin")) {
                            String url = hashMap.get("clickUrlOnSuccessLogin").toString();
                            HashMap<String, Object> clickData = new HashMap<>();
                            clickData.put("clickUrl", url);
                            Library.handleClick(context, null,
                                    "clickUrl", clickData);
                        }
                    }

                    @Override
                    public void onLoginFailed(String reason) {
                        LoginCallbackHelper.onLoginFailed(this, reason);
                        Utils.notifyClickCallback(callback);
                    }
                }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
    }

    /**
     * Logs out, publishes a logout analytics event with cause ByUser, and then releases the
     * callback.
     */
    public void userLogout(Context context, String clickExtension, View view, HashMap<String, Object> hashMap, Library.ClickCallback callback, String callStructureFt) {
        NitroApplication.getInstance().getUserManager().userLogout();
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider()
                .getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.ByUser));
        Utils.notifyClickCallback(callback);
    }

    /**
     * Runs only when enableDeviceLimit is on and Utils.isUserToken holds. A random UUID is created
     * once and kept in shared preferences, so later calls send the same registration id. The id is
     * the first call argument, and the body holds distributionChannel "APP" and the deviceId.
     * apply writes asynchronously but updates the in-memory preferences at once, so the getString
     * below already sees the new value.
     */
    public void registerDevice() {
        if (ClientConfigFlags.isClientConfigEnabled("enableDeviceLimit", "false") && Utils.isUserToken()) {
            if (!NitroApplication.getInstance().getSettingsManager().getSharedPreferences().contains("device_registration_uuid")) {
                String registrationUUID = UUID.randomUUID().toString();
                NitroApplication.getInstance().getSettingsManager().getSharedPreferences().edit()
                        .putString("device_registration_uuid", registrationUUID).apply();
            }
            HashMap<String, Object> devicesRegistrationRequestData = new HashMap<>();
            devicesRegistrationRequestData.put("distributionChannel", "APP");
            devicesRegistrationRequestData.put("deviceId", NitroApplication.getInstance().getSettingsManager().deviceId.value());
            APIManager.getInstance().performCall("gatewayUserData", "registerDevice",
                    (response, responseData, body, error, statusCode) -> {
                        // Only a 403 status opens the device-limit popup; other statuses, success
                        // or failure, are otherwise ignored.
                        if (!HttpStatusUtils.isSuccessStatus(statusCode) && statusCode == 403) {
                            NitroApplication.getInstance().getUserManager().showDeviceLimitPopup();
                        }
                    },
                    new Object[]{
                            NitroApplication.getInstance().getSettingsManager().getSharedPreferences().getString("device_registration_uuid", ""),
                            devicesRegistrationRequestData});
        }
    }

    public void restoreInAppSubscription() {
        mBillingManager.restore();
    }

    /**
     * Always returns null, so callers must handle null rather than an empty list.
     */
    public List<HashMap<String, Object>> fetchLocalData(String path) {
        return null;
    }

    /**
     * Values must match the cursor's column order: id, text1, text2, index, the ACTION_VIEW action
     * and the URI. MatrixCursor.addRow throws IllegalArgumentException when the count differs from
     * the cursor's column count.
     */
    public void addSearchSuggestionsCursorRow(MatrixCursor search_suggest_cursor, String columnId, String columnText1, String columnText2, int index, String columnUri) {
        search_suggest_cursor.addRow(new Object[]{columnId, columnText1, columnText2, index, Intent.ACTION_VIEW, columnUri});
    }

    /**
     * Returns the given columns unchanged.
     */
    public String[] getSearchSuggestionsItemColumns(String[] originalColumns) {
        return originalColumns;
    }

    /**
     * Returns the same map it receives, unchanged.
     */
    public Map<String, Object> addCustomDataToArticle(Map<String, Object> mappedData) {
        return mappedData;
    }

    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    public boolean isOneClickFlowToSubscribeEnabled() {
        return oneClickFlowToSubscribeEnabled;
    }

    /**
     * Every item counts as clickable, whatever its data or context.
     */
    public boolean isItemClickable(HashMap<String, Object> itemData, Context context) {
        return true;
    }

    /**
     * Always returns default_value; row is not read.
     */
    public String getListCellTypeName(HashMap row, String default_value) {
        return default_value;
    }

    /**
     * Does nothing with the given view.
     */
    public void showOnlyOnlineActionError(View rootView) {
    }
}
