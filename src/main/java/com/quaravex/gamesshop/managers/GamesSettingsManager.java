/*
 * Extends the shared settings manager with games-specific persisted properties, request headers
 * and config lookups, and exposes a lazily created process-wide instance. autoPlayVideo is derived
 * from the stored autoPlayVideoSetting, which holds enabled, disabled or wifiOnly. It is
 * recomputed whenever that setting changes, through an observer attached in initWithApplication.
 * In wifiOnly mode the observer also registers a Wi-Fi network callback, so autoplay turns on and
 * off as Wi-Fi connects and disconnects; the other modes unregister it. The wallet item count
 * feeds both isWalletEmpty and the walletEmpty header.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.text.TextUtils;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.model.NavigationConfiguration;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.NetworkUtils;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import okhttp3.Request;

import com.google.gson.JsonArray;

public class GamesSettingsManager extends SettingsManager {

    public static final String USE_VOUCHER_SUBSCRIPTION_FLOW = "useVoucherSubscriptionFlow";

    /**
     * Created on the first getInstance call and guarded by the class lock of that synchronized
     * method.
     */
    private static GamesSettingsManager sInstance;

    private static final String VIDEO_AUTOPLAY_ENABLED  = "enabled";
    private static final String VIDEO_AUTOPLAY_DISABLED = "disabled";
    private static final String VIDEO_AUTOPLAY_WIFI_ONLY = "wifiOnly";

    public final Property<Integer> walletItemsCount = new Property<>("walletItemsCount", null, true);
    public final Property<Boolean> showPromoPopup = new Property<>("promoPopup", null, true);
    public final Property<String> autoPlayVideoSetting = new Property<>("autoPlayVideoSetting", VIDEO_AUTOPLAY_ENABLED, true);
    /**
     * Unlike the fields around it, this one is built with false as the last argument. Its seed
     * comes from shouldAutoPlayVideo at construction, which works because fields initialize in
     * declaration order, so autoPlayVideoSetting is already set.
     */
    public final Property<Boolean> autoPlayVideo = new Property<>("autoPlayVideo", shouldAutoPlayVideo(), false);
    public final Property<Long> optInPopupLastShowTime = new Property<>("optInPopupLastShowTime", 0L, true);
    public final Property<Boolean> isFirstAppLaunch = new Property<>("isFirstAppLaunch", true, true);
    public final Property<Long> appSessionCurrentTime = new Property<>("appSessionCurrentTime", null, true);
    /**
     * Read once from the bundled asset when the instance is built. Every
     * getGameDetailsNavigationConfiguration call wraps this same array.
     */
    private JsonArray gameDetailsNavigationConfiguration = (JsonArray) Utils.readAssetFile(
            "GameDetailsNavigationConfiguration.json", true);

    public class AutoplaySettingsObserver implements Observing<String> {
        private ConnectivityManager.NetworkCallback wifiNetworkAvailabilityCallback;

        public AutoplaySettingsObserver() {
            // Calling onUpdate on construction to create the wifiObserver.
            onUpdate(autoPlayVideoSetting.value());
        }

        private ConnectivityManager.NetworkCallback getWifiNetworkAvailabilityCallback() {
            return new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    // On Wifi connect, enable the setting.
                    setAutoplayEnabled(true);
                }

                @Override
                public void onUnavailable() {
                    setAutoplayEnabled(false);
                }

                @Override
                public void onLost(Network network) {
                    // On Wifi disconnect, disable the setting.
                    setAutoplayEnabled(false);
                }

            };
        }

        private void registerWifiNetworkObserver() {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    NitroApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            // The callback is created once and reused, so a later unregister passes the same
            // instance that was registered.
            if (wifiNetworkAvailabilityCallback == null) {
                wifiNetworkAvailabilityCallback = getWifiNetworkAvailabilityCallback();
            }

            connectivityManager.registerNetworkCallback(
                    request,
                    wifiNetworkAvailabilityCallback);
        }

        private void setAutoplayEnabled(boolean isEnabled) {
            // Network callbacks arrive off the main thread, so the property write is posted to the
            // UI thread.
            Utils.runOnUiThread(() -> GamesSettingsManager.this.autoPlayVideo.setValue(isEnabled));
        }

        private void unregisterWifiNetworkObserver() {
            if (wifiNetworkAvailabilityCallback == null) {
                return;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager)
                    NitroApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }

            // Unregistering a callback that is not currently registered throws. This happens, for
            // example, when switching from enabled to disabled, and the exception is swallowed
            // here.
            try {
                connectivityManager.unregisterNetworkCallback(wifiNetworkAvailabilityCallback);
            } catch (Exception e) {
                // Failures to unregister are ignored.
            }
        }

        @Override
        public void onUpdate(String newValue) {
            // Recomputed before the Wi-Fi callback changes, so the value reflects the current
            // connection right away. For example, switching to wifiOnly while on mobile data sets
            // false until onAvailable fires.
            autoPlayVideo.setValue(shouldAutoPlayVideo());

            if (VIDEO_AUTOPLAY_WIFI_ONLY.equals(newValue)) {
                registerWifiNetworkObserver();
            } else {
                unregisterWifiNetworkObserver();
            }
        }
    }

    public static synchronized GamesSettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new GamesSettingsManager();
        }
        return sInstance;
    }

    private boolean shouldAutoPlayVideo() {
        String autoplaySetting = autoPlayVideoSetting.value();
        return VIDEO_AUTOPLAY_ENABLED.equals(autoplaySetting)
                || (VIDEO_AUTOPLAY_WIFI_ONLY.equals(autoplaySetting)
                && NetworkUtils.isOnWifiNetwork());
    }

    @Override
    public void buildHeaders(Request.Builder builder, Request prevRequest) {
        super.buildHeaders(builder, prevRequest);
        // Each header below replaces any value already set under the same name.
        String isLogged = String.valueOf(signedIn.value());
        builder.header("loggedIn", isLogged);
        String isSubscribed = String.valueOf(subscribed.value());
        builder.header("subscribed", isSubscribed);
        builder.header("walletEmpty", String.valueOf(isWalletEmpty()));
        builder.header("X-Mm-UserAgent", getUserAgent());
        // The device id header is left out when the id is null or empty.
        if(!TextUtils.isEmpty(deviceId.value())) {
            String deviceBrowsingId = String.valueOf(deviceId.value());
            builder.header("x-device-id-browsing", deviceBrowsingId);
        }
    }

    @Override
    public String getAppName() {
        return getApplicationContext().getString(R.string.app_name);
    }

    @Override
    public String getDatabaseName() {
        return getApplicationContext().getString(R.string.app_database_name);
    }

    public NavigationConfiguration getGameDetailsNavigationConfiguration() {
        return new NavigationConfiguration(gameDetailsNavigationConfiguration);
    }

    public String getGamesGatewayKey() {
        return getGatewayKey("gatewayGames");
    }

    /**
     * Walks from services to the nested service object and then to its apiKey in the API config.
     * Any missing level or wrong JSON type throws, which is logged and turned into a null return,
     * so callers must handle null.
     */
    public String getLudiumAPIKey() {
        String apiKey;
        try {
            apiKey = getAPIConfig().get("services")
                    .getAsJsonObject()
                    .get("ludium")
                    .getAsJsonObject()
                    .get("apiKey")
                    .getAsString();
        } catch (Exception e) {
            LoggerManager.error("Failed to get Ludium API Key");
            apiKey = null;
        }
        return apiKey;
    }

    @Override
    public void initWithApplication(final NitroApplication nitroApplication) {
        super.initWithApplication(nitroApplication);
        // Attached after the base initialization. The observer's constructor applies the current
        // setting at once, so no separate first update is needed.
        autoPlayVideoSetting.observe(this, null, new AutoplaySettingsObserver());
    }

    public boolean isWalletEmpty() {
        // A count that was never set (null) and zero both count as empty.
        return walletItemsCount.value() == null || walletItemsCount.value() == 0;
    }

    public void updateWallet() {
        // Only ever increments, starting at 1 from null; for example, two calls go null → 1 → 2.
        walletItemsCount.setValue(walletItemsCount.value() == null ? 1 : walletItemsCount.value() + 1);
    }

}
