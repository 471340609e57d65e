/*
 * Drives the launch sequence, with each step starting the next from its callback. It runs an
 * optional root check, then an app-version check that can offer a link, store or in-app APK
 * update. It then loads purchasable subscription types, the device id, the remote structure config
 * and the image lookup table. After a resource-defined delay it either tries auto-login or opens
 * MainActivity, optionally logging in first. Any failed network step replaces this screen with
 * NetworkErrorActivity, and `appInformation` carries the update response through the update
 * dialogs, the download and the install.
 */
package com.quaravex.gamesshop.activities;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.LoginCallbackHelper;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.UserAction;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.NotificationUtils;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.Utils;

import installer.InstallerManager;
import installer.InstallError;
import installer.InstallSession;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends RenderableActivity {

    /**
     * Possible values of the "urlType" field in the version-check response; launchAppUpdate
     * switches on them.
     */
    private static final String APP_STORE = "appStore";
    private static final String BINARY_DOWNLOAD = "binaryDownload";
    private static final String LINK = "link";

    /**
     * Holds the version-check response once it contains "versionCode". downloadAppUpdate adds
     * "id", "fullDeliveryUrl" and "title" to it so it can be passed as a download and install
     * request. It stays null when no update was offered, which exitIfAppUpdateIsForcedOrContinue
     * treats as not forced.
     */
    private HashMap appInformation;

    /**
     * Read from the "shouldLogin" intent extra. When true, showNextScreen runs an explicit login
     * before opening MainActivity.
     */
    private boolean mShouldLogin = false;
    /**
     * Created only in enterApp, so a null handler in onResume and onStop means the entry delay has
     * not been scheduled yet.
     */
    private Handler mPauseHandler;
    private Runnable mPauseRunnable;
    /**
     * Set once the delayed entry runnable has acted. onResume uses it to avoid re-posting, and the
     * auto-login branch uses it to avoid starting a second auto-login.
     */
    private boolean mIsEnterAppCalled;
    private ProgressDialog downloadDialog;

    /**
     * Runs when the user backs out of the download progress dialog. It cancels the download by
     * building a request from the same `appInformation`, with no callback, then records the cancel
     * and either closes the app for a forced update or continues startup.
     */
    private final DialogInterface.OnCancelListener mProgressDialogOnCancelListener = (dialog) -> {
        LoggerManager.debug("Canceled progress dialog of app update");
        APIManager.getInstance().cancelDownload(DownloadRequest.createDownloadRequest(appInformation, null));
        dismissProgressDialog();
        AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event,
                null, "App Update", "App Update Error",
                "Download Canceled by User", bundle -> Unit.INSTANCE), 1);
        exitIfAppUpdateIsForcedOrContinue();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records whether the install came from the Play Store, then hands checkForRootIfNeeded to
        // the flavor delegate as the continuation to run once its splash handling is done.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mShouldLogin = getIntent().getBooleanExtra("shouldLogin", false);
        NitroApplication.getInstance().getSettingsManager().installedFromPlayStore.setValue(Utils.isInstalledFromPlayStore(this));
        NitroApplication.getInstance().getFlavorDelegate().onSplashScreenShown(this, this::checkForRootIfNeeded);
        // Marks the launch as not the first one whenever a session time was already stored, then
        // stores the current time.
        setAppSessionCurrentTime();
    }

    private void checkForRootIfNeeded() {
        // Both branches end in startSplashDelay except the rooted case, where only the flavor's
        // rooted dialog is shown and startup does not go on from here.
        if (NitroApplication.getInstance().getFlavorDelegate().isRootCheckEnabled()) {
            com.quaravex.nitro.managers.SecurityManager.checkDeviceRooted(this, isRooted -> {
                if (isRooted) {
                    NitroApplication.getInstance().getFlavorDelegate().showDeviceRootedDialog(this);
                } else {
                    startSplashDelay();
                }
            });
        } else {
            startSplashDelay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entry runnable does nothing while the app is in the background. Posting it again at
        // once on return lets a launch that was interrupted during the delay carry on, unless it
        // has already acted.
        if (mPauseHandler != null && !mIsEnterAppCalled) {
            mPauseHandler.removeCallbacks(mPauseRunnable);
            mPauseHandler.post(mPauseRunnable);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending entry so the next screen is not opened while this activity is stopped.
        if (mPauseHandler != null) {
            mPauseHandler.removeCallbacks(mPauseRunnable);
        }
    }

    /**
     * Starts the version check and, without waiting for it, resets pending purchase articles.
     */
    public void startSplashDelay() {
        checkForUpdate();
        resetPendingArticlesStates();
    }

    private void checkForUpdate() {
        // The call arguments carry the package identifier and the device SDK level. A 404 is not
        // sent to the error screen but falls through to the else branch, like a response without
        // update information.
        APIManager.getInstance().performCall("police", "checkAppVersion", (response, options, responseDataObject, methodParams, httpStatus) -> {
            if (httpStatus != 404 && HttpStatusUtils.isErrorOrMissing(httpStatus, responseDataObject)) {
                showNetworkErrorScreen(httpStatus, methodParams);
            } else {
                LoggerManager.debug("checkAppVersion: " + responseDataObject.toString());
                HashMap responseData = Utils.toMap(((JsonObject) responseDataObject).getAsJsonObject());
                // Only a response carrying "versionCode" counts as an offered update; anything
                // else goes straight on to initialization.
                if (responseData.containsKey("versionCode")) {
                    AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event, null,
                            "App Update", "New App Info", (String) responseData.get("versionCode"),
                            bundle -> Unit.INSTANCE), 1);
                    appInformation = responseData;
                    processAppUpdate();
                } else {
                    checkForInitialization();
                }
            }
        }, "co.uk.infomedia.humley.orangejuegos", 3228, Build.VERSION.SDK_INT);
    }

    private void processAppUpdate() {
        // Both buttons dismiss first. OK starts the update for the response's urlType, and Cancel
        // continues only when the update is not forced.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme_AlertDialog_Custom))
                .setPositiveButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_ok), (dialog, id) -> {
                    dialog.dismiss();
                    launchAppUpdate();
                })
                .setNegativeButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel), (dialog, which) -> {
                    dialog.dismiss();
                    exitIfAppUpdateIsForcedOrContinue();
                });
        // A forced update makes the dialog non-cancelable, so only the two buttons can close it.
        // An optional one lets back-press cancel it, and that cancel resumes initialization
        // directly.
        if (Utils.isTrue(appInformation.get("forceUpdate"))) {
            builder.setTitle(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.forceUpdateDialog_title))
                    .setMessage(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.forceUpdateDialog_message))
                    .setCancelable(false);
        } else {
            builder.setTitle(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.updateDialog_title))
                    .setMessage(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.updateDialog_message))
                    .setOnCancelListener(dialog -> checkForInitialization());
        }
        builder.show();
    }

    private void launchAppUpdate() {
        // String.valueOf turns a missing urlType into "null", which falls to the default branch.
        // No further step is started there, so the splash stays on screen.
        switch (String.valueOf(appInformation.get("urlType"))) {
            case LINK:
                boolean isLinkOpened = ApplicationManager.openUrl(this, String.valueOf(appInformation.get("url")), null);
                AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event, null, "App Update",
                        isLinkOpened ? "App Update Success" : "App Update Error",
                        isLinkOpened ? "Link Success" : "Link Failed", bundle -> Unit.INSTANCE), 1);
                // After handing off to a link or the store, the splash finishes without
                // initializing, whether or not the hand-off succeeded.
                finish();
                break;
            case BINARY_DOWNLOAD:
                downloadAppUpdate();
                break;
            case APP_STORE:
                boolean isAppStoreLaunched = ApplicationManager.launchApplicationUpdate(this);
                AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event, null, "App Update",
                        isAppStoreLaunched ? "App Update Success" : "App Update Error",
                        isAppStoreLaunched ? "App Store Succeeded" : "App Store Failed", bundle -> Unit.INSTANCE), 1);
                finish();
                break;
            default:
                break;
        }
    }

    private void downloadAppUpdate() {
        // The dialog is shown before the request is queued so progress events always have a dialog
        // to update.
        prepareProgressDialog();
        DialogUtils.showDialog(downloadDialog, this, false);
        String url = String.valueOf(appInformation.get("url"));
        // The download id is the file name without its extension: for a URL ending
        // ".../files/update.apk" the id is "update". A URL without ".apk" makes lastIndexOf return
        // -1, and substring throws.
        appInformation.put("id", url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf(".apk")));
        appInformation.put("fullDeliveryUrl", url);
        appInformation.put("title", getString(R.string.app_name));
        APIManager.getInstance().enqueueDownload(DownloadRequest.createDownloadRequest(appInformation,
                (response, options, responseDataObject, methodParams, httpStatus) -> {
                    // The completion callback hops to the UI thread because it dismisses and shows
                    // dialogs.
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        if (HttpStatusUtils.isSuccessStatus(httpStatus)) {
                            LoggerManager.debug("Download succeeded %s", appInformation.get("fullDeliveryUrl"));
                            AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event,
                                    null, "App Update", "App Update Success", "App Downloaded Successfully",
                                    bundle -> Unit.INSTANCE), 1);
                            installAppUpdate();
                        } else {
                            String analyticsValue;
                            // Maps the negative status codes the download reports to analytics
                            // labels: -20 is logged as "Storage Not Writable", -10 as "No Space
                            // Left", and anything else as a generic download error.
                            switch (httpStatus) {
                                case -20:
                                    analyticsValue = "Storage Not Writable";
                                    break;
                                case -10:
                                    analyticsValue = "No Space Left";
                                    break;
                                default:
                                    analyticsValue = "Download Error";
                            }
                            AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event,
                                    null, "App Update", "App Update Error", analyticsValue,
                                    bundle -> Unit.INSTANCE), 1);
                            LoggerManager.debug("Download failed %s", methodParams != null ? methodParams.toString() : httpStatus);
                            handleDownloadError();
                        }
                    });
                }, NotificationUtils.NOTIFICATION_ID.NORMAL_DOWNLOAD, getString(R.string.app_name)));
    }

    private void handleDownloadError() {
        // Acknowledging the error either closes the app for a forced update or continues startup.
        new AlertDialog.Builder(this)
                .setTitle(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.downloadAppUpdate_errorDialog_title))
                .setMessage(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.downloadAppUpdate_errorDialog_message_other))
                .setPositiveButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_ok),
                        (dialog, which) -> exitIfAppUpdateIsForcedOrContinue())
                .show();
    }

    private void prepareProgressDialog() {
        // A fresh dialog is built for each download. The horizontal style with max 100 makes the
        // values from onProgressEvent read as percentages.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setTitle(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.downloadAppUpdate_progressDialog_title));
        downloadDialog.setMessage(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.downloadAppUpdate_progressDialog_message));
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setMax(100);
        // Cancelability follows the "forceUpdate" flag, and cancelling goes through
        // mProgressDialogOnCancelListener.
        downloadDialog.setCancelable(Utils.isTrue(appInformation.get("forceUpdate")));
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setOnCancelListener(mProgressDialogOnCancelListener);
    }

    private void dismissProgressDialog() {
        // Guards both a dialog that was never created and one already dismissed, because the
        // cancel path and the completion callback can both call this.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
    }

    private void installAppUpdate() {
        // The install listener uses the same `appInformation` that was downloaded. Cancel and
        // failure both fall back to the forced-or-continue rule.
        ApplicationManager.installApp(this, appInformation, new InstallerManager.InstallListener() {
            @Override
            public void onInstallCancelled(InstallSession sessionInfo) {
                LoggerManager.debug("couldn't install updated app %s", appInformation.get("fullDeliveryUrl"));
                exitIfAppUpdateIsForcedOrContinue();
            }

            @Override
            public void onInstallFailed(InstallSession sessionInfo, InstallError errorInfo) {
                LoggerManager.debug("couldn't install updated app %s", appInformation.get("fullDeliveryUrl"));
                exitIfAppUpdateIsForcedOrContinue();
            }

            @Override
            public void onInstallSuccess(InstallSession sessionInfo) {
                // Initialization resumes only if relaunching the package succeeded; otherwise the
                // failure is just logged.
                if (!Utils.launchApp(SplashActivity.this, getPackageName())) {
                    LoggerManager.debug("couldn't start updated app");
                } else {
                    checkForInitialization();
                }
            }
        });
    }

    private void checkForInitialization() {
        // The included content types come from the configured "query.inclContTypes" of this
        // request. If the config or its query is missing, an empty list is sent.
        JsonObject lcmConfig = APIManager.getRequestConfig("lcm", "purchasableSubscriptionType");
        ArrayList<String> inclContTypes = new ArrayList<>();
        if (lcmConfig != null) {
            JsonObject queryConfig = lcmConfig.getAsJsonObject("query");
            if (queryConfig != null) {
                inclContTypes = Utils.toStringsArrayList(queryConfig.getAsJsonArray("inclContTypes"));
            }
        }
        APIManager.getInstance().performCall("lcm", "purchasableSubscriptionType", (response, options, responseDataObject, methodParams, httpStatus) -> {
            if (httpStatus != 404 && HttpStatusUtils.isErrorOrMissing(httpStatus, responseDataObject)) {
                showNetworkErrorScreen(httpStatus, methodParams);
            } else {
                // The response is cast to a JSON array. Each entry is keyed by its "id" string,
                // and a later duplicate id replaces an earlier one.
                JsonArray responseArray = (JsonArray) responseDataObject;
                HashMap<String, HashMap<String, Object>> subscriptionMap = new HashMap<>();
                for (int i = 0; i < responseArray.size(); i++) {
                    HashMap subscription = Utils.toMap(responseArray.get(i).getAsJsonObject());
                    String id = subscription.get("id").toString();
                    subscriptionMap.put(id, subscription);
                }
                NitroApplication.getInstance().getSettingsManager().subscriptionTypes.setValue(subscriptionMap);
                LocalizationManager.getInstance().fetchTranslationFromToken();
                // Billing restore and the device-id request start back to back; only the device-id
                // path continues the startup chain.
                checkForInAppBillingFlow();
                requestDeviceId();
            }
        }, inclContTypes, NitroApplication.getInstance().getSettingsManager().getLanguage());
    }

    private void checkForInAppBillingFlow() {
        ApplicationManager applicationManager = NitroApplication.getInstance().getApplicationManager();
        HashMap<String, HashMap<String, Object>> subscriptionTypesMap =
                NitroApplication.getInstance().getSettingsManager().subscriptions.value();
        // Restores in-app subscriptions only when the billing flow is on, no subscriptions are
        // stored (null or empty), and the flavor allows restoring.
        if (applicationManager.inAppBillingFlowEnabled() && (subscriptionTypesMap == null || subscriptionTypesMap.size() <= 0) &&
                NitroApplication.getInstance().getFlavorDelegate().isInAppSubscriptionRestoreEnabled()) {
            applicationManager.restoreInAppSubscription();
        }
    }

    private void exitIfAppUpdateIsForcedOrContinue() {
        // A null `appInformation` means no update was offered, so startup always continues in that
        // case.
        if (appInformation != null && Utils.isTrue(appInformation.get("forceUpdate"))) {
            finish();
        } else {
            checkForInitialization();
        }
    }

    private void requestDeviceId() {
        // The no-argument failure opens the error screen with no code or cause. Success moves on
        // to loading the app config.
        GamesUserManager.getInstance().getDeviceId(new OperationCallback() {
            @Override
            public void onFailed() {
                showNetworkErrorScreen(null, null);
            }

            @Override
            public void onFailed(HashMap<String, Object> params) {
                Object error = params.get("error");
                Object httpStatusCodeObject = params.get("httpStatusCode");
                // The status code is passed on only when it is an Integer. A missing "error" entry
                // is replaced with a generic exception so the error screen always gets a cause.
                showNetworkErrorScreen((httpStatusCodeObject instanceof Integer ? (Integer) httpStatusCodeObject : null),
                        (error == null ? new Exception("getDeviceId unknown failure") : error));
            }

            @Override
            public void onSucceeded() {
                getAppConfig();
            }
        });
    }

    public void getAppConfig() {
        // Counts the two parallel loads below so that only the last one to finish enters the app.
        AtomicInteger startedCalls = new AtomicInteger();
        AtomicInteger finishedCalls = new AtomicInteger();
        startedCalls.incrementAndGet();
        // The structure request is sent with omitCache set to "true". Its custom properties are
        // read from the "data.customProperties" path of the response.
        APIManager.getInstance().performCall("structure", "structure", (response, options, responseDataObject, methodParams, httpStatus) -> {
            JsonObject fullConfig = (JsonObject) responseDataObject;
            JsonObject appConfig = (JsonObject) Utils.getObjectForKeyPath(fullConfig,
                    String.format("%s.%s", "data", "customProperties"));
            // A missing config never counts as a finished call, so the app is not entered from
            // this path; the error screen replaces it instead.
            if (appConfig == null) {
                LoggerManager.debug("App config is null");
                showNetworkErrorScreen(httpStatus, methodParams);
            } else {
                LoggerManager.debug("App config: " + appConfig.toString());
                HashMap responseData = Utils.toMap(appConfig);
                // The popup settings are taken from the full response, while client configurations
                // hold only the custom properties map.
                GamesSettingsManager.getInstance().setPopupsConfigurationsProperty(fullConfig);
                GamesSettingsManager.getInstance().clientConfigurations.setValue(responseData);
                NitroApplication.getInstance().getSettingsManager().setDefaultPushNotificationOption();
                NitroApplication.getInstance().getAnalyticsManager().initialize();
                // The structure root is replaced only when the config provides one.
                if (responseData.containsKey("structureRoot")) {
                    GamesSettingsManager.getInstance().updateStructureRoot((HashMap) responseData.get("structureRoot"));
                }
                // The Boolean can be null before any sign-in state is stored, hence the null check
                // before unboxing.
                if (GamesSettingsManager.getInstance().signedIn.value() != null && GamesSettingsManager.getInstance().signedIn.value()) {
                    GamesUserManager.getInstance().fetchUserData();
                }
                // These two run after the client configuration is stored, since both read values
                // by client-config key.
                setOptInDefaultValue();
                updateUserActionCount();
                enterAppIfCallsAreFinished(startedCalls, finishedCalls);
            }
        }, getString(com.quaravex.nitro.R.string.structure_config), false, APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
            {
                put("omitCache", "true");
            }
        }));
        startedCalls.incrementAndGet();
        // This call counts as finished whether or not it succeeded, so a failed image table does
        // not block entry.
        NitroApplication.getInstance().getUserManager().fetchImagesLookupTable(getString(R.string.structure_images), isSucceeded -> {
            enterAppIfCallsAreFinished(startedCalls, finishedCalls);
        });
    }

    private void setOptInDefaultValue() {
        SettingsManager settingsManager = (GamesSettingsManager) NitroApplication.getInstance().getSettingsManager();
        String gdprOptInValue = settingsManager.getValueFromClientConfig("gdprOptInDefaultValue");
        // The configured default applies only while the user has made no choice. parseBoolean
        // gives true only for "true" in any case, and any other text gives false.
        if (settingsManager.gdprOptIn.value() == null && gdprOptInValue != null) {
            settingsManager.setGdprOptInValue(Boolean.parseBoolean(gdprOptInValue));
        }
    }

    private void updateUserActionCount() {
        boolean isFirstAppLaunch = Utils.isTrue(GamesSettingsManager.getInstance().isFirstAppLaunch.value());
        // Defaults to "2". A non-numeric config value makes parseInt throw.
        int maxActionsCount = Integer.parseInt(Utils.getValueFromClientConfig("maxUserActionsCount",
                "2").toString());
        if (isFirstAppLaunch) {
            // Pre-increment means a first launch with the default 2 stores a UserAction of 3;
            // later launches store 0.
            NitroApplication.getInstance().getSettingsManager().userAction.setValue(new UserAction(++maxActionsCount, false));
        } else {
            NitroApplication.getInstance().getSettingsManager().userAction.setValue(new UserAction(0, false));
        }
    }

    private void setAppSessionCurrentTime() {
        // The first call only records the time, and every later call also clears the first-launch
        // flag.
        if (GamesSettingsManager.getInstance().appSessionCurrentTime.value() == null) {
            GamesSettingsManager.getInstance().appSessionCurrentTime.setValue(Utils.getCurrentTimeInMillis());
        } else {
            GamesSettingsManager.getInstance().isFirstAppLaunch.setValue(Boolean.FALSE);
            GamesSettingsManager.getInstance().appSessionCurrentTime.setValue(Utils.getCurrentTimeInMillis());
        }
    }

    public void showNextScreen() {
        // Both login outcomes still open MainActivity. The auth mode comes from client config and
        // defaults to "AUTO".
        if (!mShouldLogin) {
            startNextActivity(MainActivity.class);
        } else {
            NitroApplication.getInstance().getUserManager().userLogin(this, new UserManager.LoginCallback() {
                @Override
                public void onLoginSucceeded(String type, String message) {
                    LoginCallbackHelper.onLoginSucceeded(this, type, message);
                    startNextActivity(MainActivity.class);
                }

                @Override
                public void onLoginFailed(String message) {
                    LoginCallbackHelper.onLoginFailed(this, message);
                    LoggerManager.debug("Failed to login: %s", message);
                    startNextActivity(MainActivity.class);
                }
            }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
        }
    }

    public void startNextActivity(Class<?> next) {
        startActivity(new Intent(this, next));
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(FileDownloadingProgressEvent event) {
        // Delivered on the main thread. It assumes a download dialog was prepared, since progress
        // events are expected only after downloadAppUpdate has started.
        downloadDialog.setProgress(event.getProgress());
    }

    @Override
    public boolean isLauncherActivity() {
        return true;
    }

    private void enterApp() {
        mPauseHandler = new Handler();
        // Runs after the splash delay from resources, and only while the app is in the foreground.
        // Auto-login is tried only on a mobile network, with auto-login enabled, the user not
        // signed in and the billing flow off. Otherwise the next screen opens directly.
        mPauseHandler.postDelayed(mPauseRunnable = () -> {
            if (NitroApplication.isActivityInForeground()) {
                if (Utils.isOnMobileNetwork() && GamesSettingsManager.getInstance().autoLoginEnabled() &&
                        !Utils.isTrue(GamesSettingsManager.getInstance().signedIn.value()) && !NitroApplication.getInstance()
                        .getApplicationManager().inAppBillingFlowEnabled()) {
                    if (!mIsEnterAppCalled) {
                        tryAutoLogin();
                        mIsEnterAppCalled = true;
                    }
                } else {
                    mIsEnterAppCalled = true;
                    showNextScreen();
                }
            }
        }, getResources().getInteger(com.quaravex.nitro.R.integer.default_splash_delay));
    }

    // Enters the app once every started call has reported back.
    private void enterAppIfCallsAreFinished(AtomicInteger startedCalls, AtomicInteger finishedCalls) {
        // With two started calls, the first completion makes finishedCalls 1, which does not
        // match; the second makes it 2 and enters the app.
        if (startedCalls.get() == finishedCalls.incrementAndGet()) {
            enterApp();
        }
    }

    private void tryAutoLogin() {
        // Success and failure both continue to showNextScreen, which may still run its own login
        // when mShouldLogin is set.
        String authMode = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO");
        GamesUserManager.getInstance().autoLogin(this, new UserManager.LoginCallback() {
            @Override
            public void onLoginSucceeded(String type, String message) {
                LoginCallbackHelper.onLoginSucceeded(this, type, message);
                showNextScreen();
            }

            @Override
            public void onLoginFailed(String message) {
                LoggerManager.debug("Failed to login: %s", message);
                showNextScreen();
            }
        }, authMode, NitroApplication.getInstance().getSettingsManager().shouldLoginOnAutoLoginFailure());
    }

    private void showNetworkErrorScreen(Integer errorCode, Object error) {
        // The error code may be null when the failure carries no HTTP status. The splash finishes
        // so returning does not resume a half-done startup.
        startActivity(NetworkErrorActivity.getNetworkErrorActivityIntent(this, errorCode, error));
        finish();
    }

    public static Intent getSplashActivityIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        // Clearing the task makes a fresh splash the only activity, so the whole startup chain
        // runs again from onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void resetPendingArticlesStates() {
        List<HashMap<String, Object>> articles = DataManager.getInstance().getPendingPurchaseArticles();
        // Every pending-purchase article is set back to PURCHASABLE and the list is stored again.
        // Nothing is stored when the list is null or empty.
        if (articles != null && !articles.isEmpty()) {
            for (Map article : articles) {
                //noinspection unchecked
                article.put("articleState", ArticleState.PURCHASABLE);
            }
            DataManager.getInstance().storeArticles(articles);
        }
    }
}
