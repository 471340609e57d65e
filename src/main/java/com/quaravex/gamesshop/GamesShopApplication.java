/*
 * Connects the games shop to the nitro framework. onCreate initialises the library, creates the
 * analytics manager at once, and registers the games state manager and the favourites manager with
 * ApplicationManager. The framework then reads the flavour's singletons, publications provider,
 * activity classes and fixed identifiers through the overrides. The analytics manager is created
 * on first request and reused afterwards, while a new publications provider is built on every
 * call.
 */
package com.quaravex.gamesshop;

import android.app.Activity;
import android.content.Context;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.analytics.GamesPublicationsProvider;
import com.quaravex.gamesshop.managers.FlavorDelegate;
import com.quaravex.gamesshop.managers.GameStateManager;
import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.gamesshop.receivers.PackageBroadcastReceiver;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsManager;
import com.quaravex.nitro.analytics.NitroAnalyticsManager;
import com.quaravex.nitro.analytics.SuperPropertiesComposer;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.FavouriteManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;

/**
 * The games shop application: the flavour's managers, analytics and receivers on top of the nitro
 * framework.
 */
public class GamesShopApplication extends NitroApplication {

    /**
     * One delegate for the application's lifetime, returned by getFlavorDelegate.
     */
    private final FlavorDelegate mFlavorDelegate = new FlavorDelegate();
    private AnalyticsManager mAnalyticsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Library.initWithApplication(this);
        // made here, on the main thread: the analytics manager observes the process lifecycle
        getAnalyticsManager();
        ApplicationManager.registerStateManager(GameStateManager.getInstance());
        ApplicationManager.registerFavoriteManager(FavouriteManager.getInstance());
    }

    @Override
    public void registerBroadcastReceivers(Context context) {
        new PackageBroadcastReceiver().register(context);
    }

    @Override
    public AnalyticsManager getAnalyticsManager() {
        if (mAnalyticsManager == null) {
            // Created lazily without locking, so the call in onCreate makes the first creation
            // happen on the main thread; the third argument is a lambda that returns false.
            mAnalyticsManager = new NitroAnalyticsManager(this, new SuperPropertiesComposer(this), () -> false);
        }
        return mAnalyticsManager;
    }

    @Override
    public AnalyticPublicationsProvider getPublicationsProvider() {
        // Each call builds a new provider instead of reusing one.
        return new GamesPublicationsProvider(this);
    }

    @Override
    public ApplicationManager getApplicationManager() {
        return GamesApplicationManager.getInstance();
    }

    @Override
    public UserManager getUserManager() {
        return GamesUserManager.getInstance();
    }

    @Override
    public SettingsManager getSettingsManager() {
        return GamesSettingsManager.getInstance();
    }

    @Override
    public String getApplicationId() {
        // The package name doubles as the application id.
        return getPackageName();
    }

    @Override
    public FlavorDelegate getFlavorDelegate() {
        return mFlavorDelegate;
    }

    @Override
    public String getFlavorEnvironment() {
        // A fixed environment string, not read from configuration.
        return "live";
    }

    @Override
    public Class<? extends Activity> getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getLocalizationProjectKey() {
        return "gamesshop";
    }

    /**
     * Main and home activity resolve to the same class here.
     */
    @Override
    public Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public String getVersionCode() {
        // the version the splash screen's version check sends
        return "3228";
    }

    @Override
    public String getVersionName() {
        // Returned as a fixed string, not read from the package info.
        return "3.2.28";
    }
}
