/*
 * Base Application that holds process-wide state: a static singleton set in the constructor,
 * counts of created and started activities, and a weak reference to the current activity.
 * attachBaseContext records the device locale and wraps the context with locale-adjusted resources
 * before installing MultiDex. onCreate forces light mode and registers this object for activity
 * lifecycle callbacks. Those callbacks register the connectivity receiver on the first activity
 * creation, if the flavor delegate enables it, and unregister it when the created count drops to
 * zero. Subclasses supply flavor-specific pieces through the abstract getters, and restartApp
 * relaunches the app's launch intent in a cleared task.
 */
package com.quaravex.nitro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsManager;
import com.quaravex.nitro.analytics.CleverTapConfigurator;
import com.quaravex.nitro.analytics.NitroPublicationsProvider;
import com.quaravex.nitro.analytics.SuperPropertiesComposer;
import com.quaravex.nitro.interfaces.FlavorDelegation;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.receivers.NetworkStateBroadcastReceiver;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.SharedPreferencesHelper;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tools.VideoUtil;

import notifications.NotificationResolver;
import notifications.NotificationResolverProvider;
import app.push.PushHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonObject;

/**
 * Implements both callback interfaces so that one instance is the lifecycle target registered in
 * onCreate and the source of push notification resolvers.
 */
public abstract class NitroApplication extends Application implements Application.ActivityLifecycleCallbacks, NotificationResolverProvider {

    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    private static final String CONNECTIVITY_CHANGE_ENABLED = "connectivityChangeEnabled";
    /**
     * Assigned in the constructor, so it is non-null once the framework has constructed the
     * application, before attachBaseContext runs.
     */
    private static NitroApplication sInstance;

    /**
     * Static and shared by the whole process: incremented in onActivityCreated and decremented in
     * onActivityDestroyed, and reaching zero unregisters the network receiver.
     */
    private static int mCreatedActivitiesCount = 0;

    /**
     * Counts activities that are started but not yet stopped. If one activity starts a second, the
     * count goes 1, 2, then back to 1 when the first stops, so the app still reads as foreground.
     */
    private static int mActiveActivitiesCount = 0;
    /**
     * Held weakly so that a finished activity can still be garbage collected; get() then returns
     * null.
     */
    private static WeakReference<AppCompatActivity> sCurrentActivity;

    static {
        // enables vector drawables from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Loads the native library that backs the two native key methods at the end of the class;
        // the static block runs it at class initialization, before those methods can be called.
        System.loadLibrary("keys");
    }

    /**
     * Null means no receiver is registered; onActivityCreated and unregisterNetworkStateBroadcast
     * both use it as that flag.
     */
    private NetworkStateBroadcastReceiver mNetworkStateBroadcastReceiver;
    private VideoDownloadTracker videoDownloadTracker;

    /**
     * Captured from the unwrapped context in attachBaseContext, so it keeps the device locale even
     * when getLocale returns another one.
     */
    public Locale originalDeviceLocale = null;
    public Locale mLocale;

    public NitroApplication() {
        sInstance = this;
    }

    public static int getActiveActivitiesCount() {
        return mActiveActivitiesCount;
    }

    public static int getCreatedActivitiesCount() {
        return mCreatedActivitiesCount;
    }

    /**
     * Returns null when no activity is set; the cast throws ClassCastException if the current
     * activity is not a RenderableActivity.
     */
    public static RenderableActivity getCurrentActivity() {
        return (RenderableActivity) getCurrentAppcompatActivity();
    }

    public static AppCompatActivity getCurrentAppcompatActivity() {
        // Null until setCurrentActivity is first called; the lifecycle callbacks in this class
        // never set it.
        if (sCurrentActivity == null) {
            return null;
        }
        return sCurrentActivity.get();
    }

    public static NitroApplication getInstance() {
        return sInstance;
    }

    public static boolean isActivityInForeground() {
        return mActiveActivitiesCount > 0;
    }

    private void registerNetworkStateBroadcast() {
        IntentFilter connectivityChangeIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateBroadcastReceiver = new NetworkStateBroadcastReceiver();
        registerReceiver(mNetworkStateBroadcastReceiver, connectivityChangeIntentFilter);
    }

    public static void setCurrentActivity(AppCompatActivity activity) {
        sCurrentActivity = new WeakReference<>(activity);
    }

    private void unregisterNetworkStateBroadcast() {
        // The guard skips unregisterReceiver when nothing is registered. Resetting the field to
        // null lets the next onActivityCreated register the receiver again.
        if (mNetworkStateBroadcastReceiver != null) {
            unregisterReceiver(mNetworkStateBroadcastReceiver);
            mNetworkStateBroadcastReceiver = null;
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        // Must run before updateResources wraps the context, so the saved locale is the device's
        // own and not the adjusted one.
        saveOriginalDeviceLocale(context);
        super.attachBaseContext(ApplicationManager.updateResources(context, getLocale(context)));
        // multidex installation
        MultiDex.install(this);
    }

    public ApplicationManager getApplicationManager() {
        return ApplicationManager.getInstance();
    }

    public abstract AnalyticsManager getAnalyticsManager();

    public abstract String getApplicationId();

    public String getDefaultActivity() {
        return RenderableActivity.class.getCanonicalName();
    }

    public abstract FlavorDelegation getFlavorDelegate();

    public abstract String getFlavorEnvironment();

    public abstract Class<? extends Activity> getHomeActivityClass();

    /**
     * The base version ignores the context and returns the JVM default locale; subclasses can
     * override it to change the locale applied in attachBaseContext.
     */
    public Locale getLocale(Context context) {
        return Locale.getDefault();
    }

    public LocalizationManager getLocalizationManager() {
        return LocalizationManager.getInstance();
    }

    public abstract String getLocalizationProjectKey();

    public abstract Class getMainActivityClass();

    @Override
    public ArrayList<NotificationResolver> getNotificationResolvers() {
        // Builds a new list and new handlers on every call: first a plain PushHandler, then one
        // built with the configurator, in that order.
        ArrayList<NotificationResolver> notificationResolvers = new ArrayList<>();

        PushHandler appPushHandler = new PushHandler();
        notificationResolvers.add(appPushHandler);

        SuperPropertiesComposer superPropertiesComposer = new SuperPropertiesComposer(this);
        CleverTapConfigurator cleverTapConfigurator = new CleverTapConfigurator(this, superPropertiesComposer);

        PushHandler cleverTapPushHandler = new PushHandler(cleverTapConfigurator);
        notificationResolvers.add(cleverTapPushHandler);

        return notificationResolvers;
    }

    public AnalyticPublicationsProvider getPublicationsProvider() {
        return new NitroPublicationsProvider();
    }

    public SettingsManager getSettingsManager() {
        return SettingsManager.getInstance();
    }

    public SharedPreferencesHelper getSharedPreferencesHelper() {
        return SharedPreferencesHelper.getInstance();
    }

    public UserManager getUserManager() {
        return UserManager.getInstance();
    }

    public abstract String getVersionCode();

    public abstract String getVersionName();

    /**
     * Created lazily on the first call and cached in the field for later calls.
     */
    public VideoDownloadTracker getVideoDownloadTracker() {
        if (videoDownloadTracker == null) {
            videoDownloadTracker = VideoUtil.getDownloadTracker(this);
        }
        return videoDownloadTracker;
    }

    @Override
    public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
        mCreatedActivitiesCount++;
        // The null check stops a second registration when more activities are created while the
        // receiver is already active.
        if (mNetworkStateBroadcastReceiver == null
                && getFlavorDelegate().getNetworkStateBroadcastEnabled()) {

            registerNetworkStateBroadcast();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // For example, two created activities give a count of 2. Destroying one leaves 1 and the
        // receiver stays; destroying the last gives 0 and the receiver is removed.
        mCreatedActivitiesCount--;
        // Checks created activities, not started ones, before removing the receiver.
        if (mCreatedActivitiesCount == 0) {
            unregisterNetworkStateBroadcast();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mActiveActivitiesCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActiveActivitiesCount--;
    }

    /*
    Register the receivers needed for the flavour
     */
    public void registerBroadcastReceivers(Context context) {
    }

    @Override
    public void onCreate() {
        // forces the light (non-night) mode and applies it to the active delegates
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate();

        registerActivityLifecycleCallbacks(this);
    }

    public void restartApp() {
        restartApp(false);
    }

    public void saveOriginalDeviceLocale(Context context) {
        originalDeviceLocale = Utils.getDeviceLocale(context);
    }

    public void restartApp(boolean shouldLogin) {
        // Null when the package has no launch activity; in that case restartApp does nothing.
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (intent != null) {
            // Clears the receiver field, so the relaunched activity's onActivityCreated registers
            // a fresh receiver.
            unregisterNetworkStateBroadcast();

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // NEW_TASK is needed to start an activity from the application context, and combined
            // with CLEAR_TASK it replaces the existing task with the relaunched one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra is added only when the caller asks for it and the stored "signedIn"
            // setting is true.
            if (shouldLogin && Utils.isTrue(SettingsManager.fetchValue("signedIn"))) {
                intent.putExtra("shouldLogin", true);
            }
            startActivity(intent);
            // Finishes the activity that was current before the relaunch; getCurrentActivity
            // applies the same cast on both calls.
            if (getCurrentActivity() != null) {
                getCurrentActivity().finish();
            }
        }
    }

    /**
     * The base version returns the definition unchanged.
     */
    public JsonObject addCustomTemplatesDefinition(JsonObject layoutsDefinition) {
        return layoutsDefinition;
    }

    public boolean isOnLegacyConfigScheme() {
        return true;
    }

    public boolean isConfigurationsEncrypted() {
        return false;
    }

    /**
     * Implemented through JNI in the library loaded by the static block.
     */
    public native String getConfigEncryptionKey();

    public native String getConfigEncryptionIv();
}
