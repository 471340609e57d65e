/*
 * Central store for app settings, built around a lazily created singleton that holds persisted
 * Property fields for tokens, subscriptions, consent and UI state. Static helpers keep values in a
 * private SharedPreferences file named "SETTINGS", each as a Gson JSON string plus its class name,
 * optionally encrypted. API and app configuration JSON are read from assets once and cached:
 * encrypted, plain, or for the legacy scheme a per-environment section of the app config. Feature
 * flags come from the server-side clientConfigurations map, with caller-supplied defaults.
 * initWithApplication must run first: it sets environment, locale, version, country and user
 * agent, then loads the client credentials and registers observers that derive signedIn,
 * subscribed and credit state from tokens and subscriptions.
 */
package com.quaravex.nitro.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.Subscription;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.model.UserAction;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.NetworkUtils;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import analyticsconfig.AnalyticsConfigurationsProcessor;
import app.analytics2.SessionToggle;

import okhttp3.Request;

public class SettingsManager {

    public static final String DEFAULT_IMAGE_FILE_FORMAT = "jpeg";

    public static final String ENCODED_REDIRECT_SCHEME = "http%3A%2F%2Fredirect.example/nitro";
    public static final String REDIRECT_SCHEME = "https://redirect.example/nitro";

    /**
     * Created on the first getInstance call and reused afterwards; much of the surrounding state
     * is static, so it is shared no matter which reference is used.
     */
    private static SettingsManager sInstance = null;

    private static Gson mGson = new Gson();

    /**
     * Opened lazily by getSharedPreferences and then cached for every later static fetch or store.
     */
    private static SharedPreferences mPreferences = null;
    private static String mCountryCode;
    private static String mStructureRoot;
    private static String mEnvironment;
    /**
     * Both version fields stay null until initWithApplication has run; buildHeaders and
     * updateStructureRoot read them.
     */
    private static String mAppVersionCode;
    private static String mAppVersionName;
    private static String mUserAgent;

    private static com.google.android.exoplayer2.upstream.cache.SimpleCache mDownloadCache;
    /**
     * Both config caches are filled on first access and are never reset in this class, so later
     * changes to the asset files are not seen until a new instance exists.
     */
    private JsonObject mAPIConfig;
    private JsonObject mAppConfig;
    private Locale mDefaultLocale = new Locale("en");

    public static final String KEY_DEVICE_REGISTRATION_UUID = "device_registration_uuid";
    public static final String KEY_UUID = "uuid";

    public static final String PARAM_UTM_SOURCE = "utm_source";

    public static final String PARAM_UTM_CAMPAIGN = "utm_campaign";

    public static final String ACCESS_TOKEN = "accessToken";
    public static final String REFRESH_TOKEN = "refreshToken";

    public static final String MSISDN = "msisdn";

    public static final String GENERIC_TOKEN = "genericToken";

    public static final String REMOVE_TOOLBAR_TITLE_PADDING = "removeToolbarTitlePadding";

    public static final String DEFAULT_SUBSCRIPTION_FLOW = "api";

    public static final String DEFAULT_FORMATTING = "UTF-8";

    public static final String FIRST_APP_LAUNCH_TRACKED = "firstAppLaunchTracked";

    public static final String SHOULD_LOGIN_ON_AUTO_LOGIN_FAILURE = "shouldLoginOnAutoLoginFailure";

    public static final String AUTO_VERIFY = "autoVerify";

    public static final String CONFIG_ANALYTICS = "analytics";

    public static final String SEND_CRASH_REPORTS = "sendCrashReports";

    public static final String SEND_ANALYTICS_REPORTS = "sendAnalyticsReports";

    public static final String PIN = "pin";

    private static final String SHOW_RATE_THE_APP_POPUP = "showRateTheAppPopup";

    public static final String USE_SIMPLIFIED_SEARCH_DESIGN = "useSimplifiedSearchDesign";

    public final Property<String> accessToken = new Property<>("accessToken", null, true, null, true);
    public final Property<String> refreshToken = new Property<>("refreshToken", null, true, null, true);
    public final Property<String> operatorAccessToken = new Property<>("operatorAccessToken", null, true, null, true);

    public final Property<String> clientId = new Property<>("clientId", null, true);
    public final Property<String> clientSecret = new Property<>("clientSecret", null, true);

    public final Property<String> deviceId = new Property<>("deviceId", null, true);
    public final Property<String> userUuid = new Property<>("uuid", null, true);
    public final Property<Boolean> signedIn = new Property<>("signedIn", null, true);
    public final Property<Boolean> subscribed = new Property<>("subscribed", null, true);

    public final Property<Boolean> fetchSubscriptionsFinished = new Property<>("fetchSubscriptionsFinished", null, false);

    public final Property<String> purchaseIdentifier = new Property<>("purchaseIdentifier", null, true);

    public final Property<HashMap<String, HashMap<String, Object>>> subscriptions = new Property<>("subscriptions", null, true);

    public final Property<HashMap<String, HashMap<String, Object>>> cancelledSubscriptions = new Property<>("cancelledSubscriptions", null, true);

    public final Property<HashMap<String, HashMap<String, Object>>> clientConfigurations = new Property<>("clientConfigurations", null, true);

    public final Property<List<HashMap<String, Object>>> images = new Property<>("images", null, true);

    public final Property<HashMap<String, HashMap<String, Object>>> popupsConfigurations = new Property<>("popupsConfigurations", null, true);

    public final Property<HashMap<String, HashMap<String, Object>>> subscriptionTypes = new Property<>("subscriptionTypes", null, true);

    public final Property<Integer> portalTrackingId = new Property<>("portalTrackingId", null, true);
    public final Property<Boolean> gdprOptIn = new Property<>("gdprOptIn", null, true);
    public final Property<Boolean> pushNotificationOption = new Property<>("pushNotificationOption", null, true);

    /**
     * The default comes from a boolean resource read in the field initializer, so NitroApplication
     * must already exist when the singleton is constructed; the same holds for the next field.
     */
    public final Property<Boolean> sendCrashReports = new Property<>("sendCrashReports", NitroApplication.getInstance().getResources().getBoolean(R.bool.default_sendCrashReports), true);

    public final Property<Boolean> sendAnalyticsReports = new Property<>("sendAnalyticsReports", NitroApplication.getInstance().getResources().getBoolean(R.bool.default_sendAnalyticsReports), true);

    public final Property<Boolean> sharedPrefsMigrated = new Property<>("sharedPrefsMigrated", false, true);

    public final Property<Boolean> gdprPopupWasShown = new Property<>("gdprPopupWasShown", null, true);

    public final Property<Boolean> unknownSourcesPopupWasShown = new Property<>("unknownSourcesPopupWasShown", null, true);

    public final Property<HashMap<String, HashMap<String, Object>>> activeSubscriptions = new Property<>("activeSubscriptions", null, true);

    public final Property<String> campaignName = new Property<>("campaignName", null, false);

    public final Property<String> campaignSource = new Property<>("campaignSource", null, false);

    public final Property<List<HashMap<String, Object>>> streamingTrackingRecords = new Property<>("streamingTrackingRecords", null, true);

    public final Property<HashMap<String, Object>> lcmLoginResult = new Property<>("lcmLoginResult", null, true);
    public final Property<Boolean> pushOptInBannerInteracted = new Property<>("pushOptInBannerInteracted", false, true);
    public final Property<Integer> pushOptInCounter = new Property<>("pushOptInCounter", 0, true);
    public final Property<String> appLocale = new Property<>("appLocale", null, true);

    public final Property<JsonObject> configStructure = new Property<>("configStructure", null, true);

    public final Property<String> gatewayKey = new Property<>("gatewayKey", null, true);

    public final Property<Map<String, Boolean>> hasActiveContingentWithCredits = new Property<>("hasActiveContingentWithCredits", null, false);

    public final Property<Map<String, Boolean>> pendingChanges = new Property<>("pendingChanges", null, true);

    public final Property<Integer> activeCreditAmount = new Property<>("activeCreditAmount", null, false);
    public final Property<Boolean> installedFromPlayStore = new Property<>("installedFromPlayStore", true, true);
    public final Property<UserAction> userAction = new Property<>("userAction", new UserAction(0, false), true);
    public final Property<Boolean> isOptInNotificationPopupAppeared = new Property<>("isOptInNotificationPopupAppeared", false, true);

    public static Object fetchValue(String key) {
        // Reads without decryption, so a value stored with secure=true comes back as its encrypted
        // JSON text and will usually fail to parse.
        return fetchValue(key, false);
    }

    public static String getAppVersionCode() {
        return mAppVersionCode;
    }

    public static String getAppVersionName() {
        return mAppVersionName;
    }

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    private String getConfigEncryptionIv() {
        return NitroApplication.getInstance().getConfigEncryptionIv();
    }

    private String getConfigEncryptionKey() {
        return NitroApplication.getInstance().getConfigEncryptionKey();
    }

    public static String getCountryCode() {
        return mCountryCode;
    }

    public static String getEnvironment() {
        return mEnvironment;
    }

    /**
     * The method is synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized SettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsManager();
        }

        return sInstance;
    }

    private JsonObject getLegacyAPIConfig() {
        // Takes AppConfig's "API" object and then the entry named by the short environment code
        // ("liv", "stg" or "dev"), so setEnvironment must run before this.
        return getLocalAppConfig().get("API").getAsJsonObject().get(getEnvironment()).getAsJsonObject();
    }

    public static SharedPreferences getSharedPreferences() {
        if (mPreferences != null) {
            return mPreferences;
        }
        mPreferences = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return mPreferences;
    }

    private String getStructureUrl(HashMap structureUrls, String version) {
        // The map holds one entry per version key, and each entry is itself a map whose "url" is
        // returned as text; an unknown version key makes the cast result null and throws.
        return String.valueOf(((HashMap) structureUrls.get(version)).get("url"));
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    public static void incrementValue(String key) {
        incrementValue(key, false);
    }

    private void init() {
        initClientIdAndSecret();
        // The access token observer keeps signedIn in step with every token change.
        NitroApplication.getInstance().getSettingsManager().accessToken.onChanged(this, value -> accessTokenObserver(value));
        // Whenever subscriptions change, this rebuilds activeSubscriptions from the entries whose
        // "active" flag is true and recomputes subscribed and the credit state.
        NitroApplication.getInstance().getSettingsManager().subscriptions.observe(this, null, entitlements -> {
            HashMap<String, HashMap<String, Object>> activeSubscriptions = new HashMap<>();

            for (Map.Entry<String, HashMap<String, Object>> entry : entitlements.entrySet()) {
                if (Utils.getBooleanValue(entry.getValue(), "active", false)) {
                    activeSubscriptions.put(entry.getKey(), entry.getValue());
                }
            }
            NitroApplication.getInstance().getSettingsManager().activeSubscriptions.setValue(activeSubscriptions);

            // In flavors that count inactive subscriptions, any entry at all marks the user as
            // subscribed, and the contingent and credit properties are left untouched.
            if (NitroApplication.getInstance().getFlavorDelegate().includeInactiveSubscriptions()) {
                NitroApplication.getInstance().getSettingsManager().subscribed.setValue(entitlements.size() > 0);
            } else {
                NitroApplication.getInstance().getSettingsManager().subscribed.setValue(activeSubscriptions.size() > 0);
                NitroApplication.getInstance().getSettingsManager().hasActiveContingentWithCredits.setValue(Subscription.getActiveContingentWithCredits(NitroApplication.getInstance().getApplicationManager().getAppContingentContentTypes()));
                NitroApplication.getInstance().getSettingsManager().activeCreditAmount.setValue(Subscription.getActiveCreditsAmount(NitroApplication.getInstance().getApplicationManager().getAppContingentContentTypes()));
            }
        });
    }

    private boolean isConfigurationsEncrypted() {
        return NitroApplication.getInstance().isConfigurationsEncrypted();
    }

    public static boolean isFirstAppLaunchTracked() {
        // Returns false only on the very first call and records the flag immediately, so every
        // later call returns true even across restarts.
        if (!Utils.isTrue(fetchValue(FIRST_APP_LAUNCH_TRACKED))) {
            storeValue(FIRST_APP_LAUNCH_TRACKED, true);
            return false;

        } else {
            return true;
        }
    }

    private boolean isOnLegacyConfigScheme() {
        return NitroApplication.getInstance().isOnLegacyConfigScheme();
    }

    private void setAppVersionCode(String appVersionCode) {
        mAppVersionCode = appVersionCode;
    }

    private void setAppVersionName(String appVersionName) {
        mAppVersionName = appVersionName;
    }

    private void setCampaignValues(String utmCampaign, String utmSource) {
        campaignName.setValue(utmCampaign);
        campaignSource.setValue(utmSource);
    }

    private void setEnvironment(String environment) {
        // Maps the flavor's environment name to the short code used for the config lookup; "live"
        // and "liveTest" share "liv", and any unrecognised name falls back to "stg".
        switch (environment) {
            case "live":
            case "liveTest":
                mEnvironment = "liv";
                break;
            case "stage":
                mEnvironment = "stg";
                break;
            case "develop":
                mEnvironment = "dev";
                break;
            default:
                mEnvironment = "stg";
        }
    }

    private void setLocale(Locale locale) {
        // A language that is already stored is kept, so the device locale only seeds appLocale on
        // the first run.
        if (appLocale.value() == null) {
            appLocale.setValue(locale.getLanguage());
        }
    }

    private void setUserAgent(NitroApplication application) {
        // Builds id/versionName/versionCode/Android/release/sdk; for example an app
        // "com.example.app" 1.2.0 (120) on Android 13 yields
        // "com.example.app/1.2.0/120/Android/13/33".
        StringBuilder sb = new StringBuilder();
        sb.append(application.getApplicationId());
        sb.append("/");
        sb.append(application.getVersionName());
        sb.append("/");
        sb.append(application.getVersionCode());
        sb.append("/");
        sb.append("Android");
        sb.append("/");
        sb.append(Build.VERSION.RELEASE);
        sb.append("/");
        sb.append(Build.VERSION.SDK_INT);

        String userAgent = sb.toString();

        LoggerManager.info("X-Mm-UserAgent: " + userAgent);

        mUserAgent = userAgent;
    }

    @UsedByReflection
    public static void storeReceivePushNotificationsKey(Boolean key) {
        String settingsKey = null;
        // The preference key under which the choice is stored comes from the app config's
        // pushNotification "settingsKey"; without it nothing is stored, but the tapped event below
        // is still published.
        if (getInstance().getPushNotificationConfig() != null && getInstance().getPushNotificationConfig().containsKey("settingsKey")) {
            settingsKey = (String) getInstance().getPushNotificationConfig().get("settingsKey");
        }

        if (settingsKey != null) {
            storeValue(settingsKey, key);
        }

        AnalyticsExtensionsKt.publish(NitroApplication.getInstance().getPublicationsProvider().getPushNotificationTappedEvent(null));
    }

    public static void storeValue(String key, Object value) {
        storeValue(key, value, false);
    }

    public void accessTokenObserver(String accessToken) {
        // The token itself is not written to the log
        LoggerManager.debug("accessToken got new value: %s", accessToken == null ? null : "***");
        // Only tokens beginning with "U" count as signed in; null or any other prefix sets
        // signedIn to false.
        signedIn.setValue(accessToken != null && accessToken.startsWith("U"));
    }

    public boolean autoLoginEnabled() {
        // Both conditions must hold: the device must be on a mobile network and the client config
        // flag "autoLoginEnabled" must be true, and a missing flag counts as true.
        return (Utils.isOnMobileNetwork() && Utils.getBooleanValue(getValueFromClientConfig("autoLoginEnabled"), true));
    }

    public void buildHeaders(Request.Builder builder, Request chain) {
        // Replaces any existing Accept header
        builder.header("Accept", "application/json");
        builder.header("x-locale", getLanguage());
        builder.header("x-versioncode", getAppVersionCode());

        // The current access token and the original request are passed on so that APIManager
        // decides how the authorization header is set.
        APIManager.setAuthHeader(builder, accessToken.value(), chain);
    }

    public JsonObject getAPIConfig() {
        // After the first call the cached object is returned, whichever of the three sources it
        // came from.
        if (mAPIConfig != null) {
            return mAPIConfig;
        }

        if (isConfigurationsEncrypted()) {
            mAPIConfig = readEncryptedConfigFile("APIConfig.txt", getConfigEncryptionKey(), getConfigEncryptionIv());

        } else {
            if (!isOnLegacyConfigScheme()) {
                mAPIConfig = (JsonObject) Utils.readAssetFile("APIConfig.json", true);
            } else {
                // The legacy scheme has no separate API file; the section comes from the app
                // config for the current environment.
                mAPIConfig = getLegacyAPIConfig();
            }
        }

        return mAPIConfig;
    }

    public String getAnalyticsClientToken(String name) {
        // Returns the client's "token" as text, or null when analytics config, client entry or
        // token is absent.
        JsonObject clientConfig = getAnalyticsConfigurationsProcessor().getClientConfig(name);
        String token = null;
        if (clientConfig != null) {
            JsonElement element = clientConfig.get("token");
            if (element != null) {
                token = element.getAsString();
            }
        }
        return token;
    }

    public JsonObject getAnalyticsConfig() {
        // Converts the stored map under "analytics" back into a JsonObject on every call, so
        // callers always see the latest clientConfigurations value.
        if (clientConfigurations.value() != null && clientConfigurations.value().get(CONFIG_ANALYTICS) != null) {
            return (JsonObject) JsonParser.parseString(Utils.mapToJson(clientConfigurations.value().get(CONFIG_ANALYTICS)));
        }

        return null;
    }

    public AnalyticsConfigurationsProcessor getAnalyticsConfigurationsProcessor() {
        // A new processor is built per call and wraps the current analytics config, which may be
        // null.
        AnalyticsConfigurationsProcessor processor = new AnalyticsConfigurationsProcessor();
        processor.config = getAnalyticsConfig();
        return processor;
    }

    public String getAnalyticsValue(String key) {
        JsonObject config = getAnalyticsConfigurationsProcessor().config;
        String value = null;
        if (config != null) {
            JsonElement element = config.get(key);
            if (element != null) {
                value = element.getAsString();
            }
        }
        return value;
    }

    public String getAppName() {
        return "Default application";
    }

    public String getBackgroundResource() {
        if (getLocalAppConfig().has("background")) {
            return getLocalAppConfig().get("background").getAsString();
        }
        return null;
    }

    public String getCampaignID() {
        // Combines the UTM values into one id; with source "news" and campaign "spring" the result
        // is "news-[spring]", with only the campaign it is "-[spring]", and with only the source
        // it is "news".
        String utmSource = campaignSource.value();
        String utmCampaign = campaignName.value();

        if (utmCampaign == null && utmSource == null) {
            return null;
        } else if (utmCampaign != null && utmSource == null) {
            return String.format("-[%s]", utmCampaign);
        } else if (utmCampaign == null && utmSource != null) {
            return String.format("%s", utmSource);
        } else {
            return String.format("%s-[%s]", utmSource, utmCampaign);
        }
    }

    public int getDefaultColumnCount() {
        int columnCount = 3;
        // The default of 3 columns is replaced only when pagination is enabled and sets
        // "columnCount"; that value must print as a plain integer, or parseInt throws.
        if (getPaginationConfig() != null && isPaginationEnabled() && getPaginationConfig().containsKey("columnCount")) {
            columnCount = Integer.parseInt(String.valueOf(getPaginationConfig().get("columnCount")));
        }
        return columnCount;
    }

    public String getDatabaseName() {
        return "default_database";
    }

    public String getDefaultHttpScheme() {
        return getApplicationContext().getResources().getString(R.string.default_http_scheme);
    }

    public Locale getDefaultLocale() { return mDefaultLocale;}

    public String getGatewayKey(String gatewayServiceName) {
        // A gateway key stored in the property takes precedence over the one in the API config.
        if (NitroApplication.getInstance().getSettingsManager().gatewayKey.value() != null) {
            return NitroApplication.getInstance().getSettingsManager().gatewayKey.value();
        }

        // Reads services.<name>.key from the API config, so every step of that path must exist; an
        // empty key is logged and turned into null.
        String gatewayKey = getAPIConfig().get("services").getAsJsonObject().get(gatewayServiceName).getAsJsonObject().get("key").getAsString();
        if (TextUtils.isEmpty(gatewayKey)) {
            LoggerManager.error("No gatewayKey found");
            gatewayKey = null;
        }

        return gatewayKey;
    }

    public String getImageByAlias(String imageKey) {
        if (TextUtils.isEmpty(imageKey)) {
            return null;
        }
        // Picks the first image whose data.title equals the alias and returns its data.imageUrl.
        HashMap image = (HashMap) Utils.findFirst(images.value(),
                candidate -> Objects.equals(imageKey, Utils.getObjectForKeyPath(candidate, String.format("%s.%s", "data", "title"))));

        return (String) Utils.getObjectForKeyPath(image, String.format("%s.%s", "data", "imageUrl"));
    }

    public String getImageByCustomProperty(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        }

        // Matches the first image whose data.customProperties.<key> equals the given value, then
        // returns that image's data.imageUrl.
        HashMap image = (HashMap) Utils.findFirst(images.value(),
                candidate -> Objects.equals(value, Utils.getObjectForKeyPath(candidate, String.format("%s.%s.%s", "data", "customProperties", key))));

        return (String) Utils.getObjectForKeyPath(image, String.format("%s.%s", "data", "imageUrl"));
    }

    public JsonObject getJsonValueFromAnalyticsClient(String name, String key) {
        // Unlike the string variants, the value found here must be a JSON object, or
        // getAsJsonObject throws.
        JsonObject clientConfig = getAnalyticsConfigurationsProcessor().getClientConfig(name);
        JsonObject value = null;
        if (clientConfig != null) {
            JsonElement element = clientConfig.get(key);
            if (element != null) {
                value = element.getAsJsonObject();
            }
        }
        return value;
    }

    public String getLanguage() {
        // Uses the flavor's locale for the stored language, and falls back to English when the
        // flavor returns null.
        return getLocale() != null ? getLocale().getLanguage() : getDefaultLocale().getLanguage();
    }

    public JsonObject getLocalAppConfig() {
        // The app config is cached the same way as the API config and is also the source of the
        // pagination, tutorial, push notification and legacy API sections.
        if (mAppConfig != null) {
            return mAppConfig;
        }

        if (isConfigurationsEncrypted()) {
            mAppConfig = readEncryptedConfigFile("AppConfig.txt", getConfigEncryptionKey(), getConfigEncryptionIv());
        } else {
            mAppConfig = (JsonObject) Utils.readAssetFile("AppConfig.json", true);
        }

        return mAppConfig;
    }

    public Locale getLocale() {
        return NitroApplication.getInstance().getFlavorDelegate().getLocale(appLocale.value());
    }

    public int getLogLevel() {
        // Logging enabled gives level 0 and logging disabled gives level 10; "enableLogging" must
        // be present in the API config.
        int log = getAPIConfig().get("enableLogging").getAsBoolean() ? 1 : 0;

        return log == 0 ? 10 : 0;
    }

    public HashMap<String, Object> getPaginationConfig() {
        // Each call converts the "pagination" section again; the section must exist in the app
        // config.
        return Utils.toMap(getLocalAppConfig().get("pagination").getAsJsonObject());
    }

    public int getPaginationGridPageSize() {
        int pageSize = 0;
        // Returns 0 unless pagination is enabled and sets "gridPageSize"; getPaginationPageSize
        // below follows the same rule for "pageSize".
        if (getPaginationConfig() != null && isPaginationEnabled() && getPaginationConfig().containsKey("gridPageSize")) {
            pageSize = Integer.parseInt(String.valueOf(getPaginationConfig().get("gridPageSize")));
        }
        return pageSize;
    }

    public int getPaginationPageSize() {
        int pageSize = 0;
        if (getPaginationConfig() != null && isPaginationEnabled() && getPaginationConfig().containsKey("pageSize")) {
            pageSize = Integer.parseInt(String.valueOf(getPaginationConfig().get("pageSize")));
        }
        return pageSize;
    }

    public String getPersonalizationGatewayKey() {
        return getGatewayKey("gatewayPersonalization");
    }

    public HashMap<String, Object> getPushNotificationConfig() {
        return Utils.toMap(getLocalAppConfig().get("pushNotification").getAsJsonObject());
    }

    public String getStringValueFromAnalyticsClient(String name, String key) {
        JsonObject clientConfig = getAnalyticsConfigurationsProcessor().getClientConfig(name);
        String value = null;
        if (clientConfig != null) {
            JsonElement element = clientConfig.get(key);
            if (element != null) {
                value = element.getAsString();
            }
        }
        return value;
    }

    public String getStructureRoot() {
        return mStructureRoot != null ? mStructureRoot : getApplicationContext().getString(R.string.structure_default_root);
    }

    public HashMap<String, Object> getTutorialConfig() {
        return Utils.toMap(getLocalAppConfig().get("tutorial").getAsJsonObject());
    }

    public String getTutorialConfigFile() {
        return (String) getTutorialConfig().get("configFile");
    }

    public String getValueFromClientConfig(String feature, String defaultValue) {
        HashMap configurations = clientConfigurations.value();
        // A feature that is present returns its configured value even if that value is null; the
        // default is used only when the map is missing or lacks the key.
        return configurations != null && configurations.containsKey(feature) ? Utils.getValueByKey(configurations, feature) : defaultValue;
    }

    public boolean hasContingentCreditsForContentType(String contentType) {
        Map<String, Boolean> credits = hasActiveContingentWithCredits.value();
        // A missing map or a content type with no entry both count as having no credits.
        if (credits == null) {
            return false;
        }
        Boolean hasCredits = credits.get(contentType);
        return hasCredits != null && hasCredits;
    }

    public void incrementPushOptInCounter() {
        Integer count = pushOptInCounter.value();
        // A null counter or one already at Integer.MAX_VALUE restarts at 1 instead of overflowing;
        // otherwise 4 becomes 5.
        if (count != null && count != Integer.MAX_VALUE) {
            pushOptInCounter.setValue(count + 1);
        } else {
            pushOptInCounter.setValue(1);
        }
    }

    public void incrementUserAction(boolean subscriptionFailDialogShown) {
        boolean signedIn = NitroApplication.getInstance().getSettingsManager().signedIn.value();
        boolean subscribed = NitroApplication.getInstance().getSettingsManager().subscribed.value();
        boolean showNotificationPopup = Utils.isTrue(Utils.getValueFromClientConfig("showNotificationPopup", "false"));

        // User actions are only counted for signed-in users who are not subscribed and only while
        // the "showNotificationPopup" flag is true.
        if (!signedIn || subscribed || !showNotificationPopup) {
            return;
        }

        int currentCount = NitroApplication.getInstance().getSettingsManager().userAction.value().getUserActionCount();

        // A new UserAction replaces the stored one, carrying the incremented count and whether the
        // subscription failure dialog was shown.
        userAction.setValue(new UserAction(currentCount + 1, subscriptionFailDialogShown));
    }

    public void initClientIdAndSecret() {
        // clientId and clientSecret must both be present in the API config; init calls this before
        // registering the observers.
        clientId.setValue(getAPIConfig().get("clientId").getAsString());
        clientSecret.setValue(getAPIConfig().get("clientSecret").getAsString());
    }

    public void initWithApplication(NitroApplication application) {
        // The environment is set first because the legacy config lookup reached through init
        // depends on it.
        setEnvironment(application.getFlavorEnvironment());
        setLocale(application.getLocale(application.getApplicationContext()));
        setAppVersionCode(application.getVersionCode());
        setAppVersionName(application.getVersionName());
        setCountryCode(NetworkUtils.getDeviceCountryCode(application));
        setUserAgent(application);
        init();
    }

    public boolean isAnalyticsClientEnabled(String name) {
        JsonObject clientConfig = getAnalyticsConfigurationsProcessor().getClientConfig(name);
        Boolean enabled = null;
        if (clientConfig != null) {
            JsonElement element = clientConfig.get("enabled");
            if (element != null) {
                enabled = element.getAsBoolean();
            }
        }
        // A missing client entry or "enabled" flag counts as disabled.
        return enabled == null ? false : enabled;
    }

    public boolean isAnalyticsEnabled() {
        JsonObject config = getAnalyticsConfigurationsProcessor().config;
        boolean enabled = false;
        if (config != null) {
            JsonElement element = config.get("enabled");
            if (element != null) {
                enabled = element.getAsBoolean();
            }
        }
        return enabled;
    }

    public boolean isAnalyticsOptedIn() {
        Object fetched = fetchValue(SEND_ANALYTICS_REPORTS);
        // No stored value counts as opted in, so analytics reporting stays on until false is
        // saved.
        return (fetched == null) || (boolean) fetched;
    }

    public boolean isAutoVerify() {
        return Utils.getBooleanValue(getValueFromClientConfig(AUTO_VERIFY, "false"), false);
    }

    public boolean isDataCollectionEnabled() {
        JsonObject config = getAnalyticsConfigurationsProcessor().config;
        boolean enabled = false;
        if (config != null) {
            JsonElement element = config.get("isDataCollectionEnabled");
            if (element != null) {
                enabled = element.getAsBoolean();
            }
        }
        return enabled;
    }

    public boolean isFeatureEnabled(String feature, String defaultValue) {
        // Only the text "true", in any letter case, enables the feature; any other configured
        // value, including "1", disables it.
        return Boolean.parseBoolean(getValueFromClientConfig(feature, defaultValue));
    }

    public boolean isFeatureEnabled(String feature, int resourceId) {
        // The default is read from a boolean resource and passed to the boolean overload, which
        // parses the value with Utils.getBooleanValue instead of Boolean.parseBoolean.
        return isFeatureEnabled(feature, getApplicationContext().getResources().getBoolean(resourceId));
    }

    public boolean isFeatureEnabled(String feature, boolean defaultValue) {
        return Utils.getBooleanValue(getValueFromClientConfig(feature), defaultValue);
    }

    public boolean isPaginationEnabled() {
        // The "enabled" value must be a Boolean, because it is unboxed with a direct cast.
        return getPaginationConfig() != null && getPaginationConfig().containsKey("enabled") && (boolean) getPaginationConfig().get("enabled");
    }

    public boolean isPushNotificationEnabled() {
        String settingsKey = null;

        if (getPushNotificationConfig() != null && getPushNotificationConfig().containsKey("settingsKey")) {
            settingsKey = (String) getPushNotificationConfig().get("settingsKey");
        }

        if (settingsKey != null) {
            // A choice stored by the user under the configured settings key wins over the config
            // default.
            Boolean enabled = (Boolean) fetchValue(settingsKey);
            if (enabled != null) {
                return enabled;
            }
        }

        // Without a stored choice, the config's "enabled" flag decides, and a missing flag counts
        // as enabled.
        return !(getPushNotificationConfig() != null && getPushNotificationConfig().containsKey("enabled")) || (boolean) getPushNotificationConfig().get("enabled");
    }

    public boolean isRateTheAppPopupEnabled() {
        return isFeatureEnabled(SHOW_RATE_THE_APP_POPUP, false);
    }

    public boolean isRestrictedAccessEnabled() {
        return false;
    }

    public boolean isTutorialEnabled() {
        return getTutorialConfig().containsKey("enabled") && (boolean) getTutorialConfig().get("enabled");
    }

    public boolean onlyPlayStoreUpdates() {
        JsonObject appUpdate = getLocalAppConfig().getAsJsonObject("appUpdate");
        // A missing "appUpdate" section or "playStoreOnly" flag means updates are not restricted
        // to the Play Store.
        return appUpdate != null && appUpdate.get("playStoreOnly") != null && appUpdate.getAsJsonObject().get("playStoreOnly").getAsBoolean();
    }

    public void setCampaignSettingValues(Bundle extras) {
        // Both UTM values are always overwritten, so a parameter missing from the extras clears
        // the previously stored one.
        String utmCampaign = (String) extras.get(PARAM_UTM_CAMPAIGN);
        String utmSource = (String) extras.get(PARAM_UTM_SOURCE);

        setCampaignValues(utmCampaign, utmSource);
    }

    public void setCampaignSettingValues(HashMap campaignParameters) {
        String utmCampaign = (String) campaignParameters.get(PARAM_UTM_CAMPAIGN);
        String utmSource = (String) campaignParameters.get(PARAM_UTM_SOURCE);

        setCampaignValues(utmCampaign, utmSource);
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setDefaultPushNotificationOption() {
        // Only the first call writes a value; later calls keep whatever option is already stored.
        if (NitroApplication.getInstance().getSettingsManager().pushNotificationOption.value() != null) {
            return;
        }
        // The server config can set the initial option, and a missing or unparsable value defaults
        // to enabled.
        String val = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("pushNotificationOption", "true");
        boolean option = Utils.getBooleanValue(val, true);
        NitroApplication.getInstance().getSettingsManager().pushNotificationOption.setValue(option);
    }

    public void setGdprOptInValue(boolean value) {
        gdprOptIn.setValue(value);
        AnalyticsExtensionsKt.publish(new SessionToggle(value), 1);
    }

    public void setPopupsConfigurationsProperty(JsonObject appConfig) {
        HashMap<String, HashMap<String, Object>> popupsConfigurations = new HashMap<>();
        // The popup list is found at a structure path supplied by ApplicationManager; if it is
        // absent the method returns and the previous configuration remains.
        JsonArray popups = (JsonArray) Utils.getObjectForKeyPath(appConfig, NitroApplication.getInstance().getApplicationManager().getPopupsStructurePath());

        if (popups == null) {
            return;
        }

        for (final JsonElement popup : popups) {
            // Entries that are not JSON objects are skipped.
            if (!popup.isJsonObject()) {
                continue;
            }
            // Each popup is keyed by its data.title and maps to its data.customProperties; for
            // duplicate titles the later popup overwrites the earlier one.
            popupsConfigurations.put(
                    Utils.getObjectForKeyPath(popup.getAsJsonObject(), String.format("%s.%s", "data", "title")).getAsString(),
                    Utils.toMap(Utils.getObjectForKeyPath(popup.getAsJsonObject(), String.format("%s.%s", "data", "customProperties")).getAsJsonObject()));
        }
        // The property is replaced as a whole, so popups missing from the new list disappear.
        this.popupsConfigurations.setValue(popupsConfigurations);
    }

    public void setSendAnalyticsReportValue(boolean value) {
        // The stored preference changes first, and then a session toggle carrying the same value
        // is published.
        sendAnalyticsReports.setValue(value);
        AnalyticsExtensionsKt.publish(new SessionToggle(value), 1);
    }

    public void setStructureRoot(String structureRoot) {
        mStructureRoot = structureRoot;
    }

    public boolean shouldLoginOnAutoLoginFailure() {
        return Utils.getBooleanValue(getValueFromClientConfig(SHOULD_LOGIN_ON_AUTO_LOGIN_FAILURE, "true"), true);
    }

    @UsedByReflection
    public void storePendingPushNotificationOption(Boolean key) {
        // The change is first recorded as pending under "pushNotificationOption", then the local
        // property is updated.
        Utils.addPendingChanges("pushNotificationOption", key);
        NitroApplication.getInstance().getSettingsManager().pushNotificationOption.setValue(key);
    }

    @UsedByReflection
    public void storeSendAnalyticsKey(Boolean key) {
        // When opting in, the setting is enabled before the OptedIn event is published; when
        // opting out, the OptedOut event is published while the stored value still holds the old
        // setting.
        if (key) {
            NitroApplication.getInstance().getSettingsManager().setSendAnalyticsReportValue(key);
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getDataSharingEvent(AnalyticPublicationsProvider.OptInState.OptedIn));
        } else {
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getDataSharingEvent(AnalyticPublicationsProvider.OptInState.OptedOut));
            NitroApplication.getInstance().getSettingsManager().setSendAnalyticsReportValue(key);
        }
        // The user manager receives the new setting in both cases, after the local value and the
        // event.
        NitroApplication.getInstance().getUserManager().sendAnalyticsReportsSetting(key);
    }

    @UsedByReflection
    public void storeSendCrashReportsKey(Boolean key) {
        NitroApplication.getInstance().getSettingsManager().sendCrashReports.setValue(key);
        // The local property is set before the user manager is told about the new crash report
        // setting.
        NitroApplication.getInstance().getUserManager().sendCrashReportsSetting(key);
    }

    public void updateAuthorizationTokens(String accessToken, String refreshToken) {
        // When both tokens are null, the stored tokens stay unchanged and the flavor delegate's
        // getClientToken is called instead; if only one is null, that one is stored as null.
        if (accessToken == null && refreshToken == null) {
            NitroApplication.getInstance().getFlavorDelegate().getClientToken();
            return;
        }

        this.accessToken.setValue(accessToken);
        this.refreshToken.setValue(refreshToken);
    }

    /**
     * Keys are an operator followed by a version, e.g. "=2.1.0" or ">1.0.0". Every key must have
     * at least one character. Keys run in ascending version order. An "=" key whose version equals
     * the app version wins and stops the loop. Each matching ">" key replaces the previous choice,
     * so the last one in sorted order wins. With keys ">1.0.0" and ">2.0.0" and app version 2.1.0,
     * the ">2.0.0" url is used. If nothing matches, the default root from resources stays.
     * Versions are compared as the strings Utils.semanticVersionToString returns.
     */
    public void updateStructureRoot(HashMap structureUrls) {
        ArrayList<String> keys = new ArrayList<>(structureUrls.keySet());
        // Keys whose versions compare equal fall back to plain string order, so for the same
        // version "=" sorts before ">".
        Collections.sort(keys, (a, b) -> {
            int c = Utils.semanticVersionToString(a.substring(1)).compareTo(Utils.semanticVersionToString(b.substring(1)));
            return c != 0 ? c : a.compareTo(b);
        });

        String structureRoot = getApplicationContext().getString(R.string.structure_default_root);
        String appVersion = Utils.semanticVersionToString(getAppVersionName());

        for (Object versionObj : keys) {
            String version = String.valueOf(versionObj);
            // The first character is the operator; keys starting with any other character never
            // change the choice.
            String comparator = version.substring(0, 1);
            // A positive result means the app version is greater than the key's version, which is
            // what a ">" key requires.
            int comparison = appVersion.compareTo(Utils.semanticVersionToString(version.substring(1)));

            if (comparator.equals("=") && comparison == 0) {
                structureRoot = getStructureUrl(structureUrls, version);
                break;
            } else if (comparator.equals(">") && comparison > 0) {
                structureRoot = getStructureUrl(structureUrls, version);
            }
        }

        setStructureRoot(structureRoot);
    }

    public boolean verifyInAppPurchase() {
        JsonObject json = getLocalAppConfig().getAsJsonObject("inAppPurchase");
        if (json != null && json.get("verifyEnabled") != null) {
            return json.getAsJsonObject().get("verifyEnabled").getAsBoolean();
        }
        return true;
    }

    public static Object fetchValue(String key, boolean secure) {
        SharedPreferences preferences = getSharedPreferences();
        // Each key uses up to three preference entries: the JSON at key, the value's class name at
        // "_" + key, and a secure flag at "s_" + key.
        String json = preferences.getString(key, null);
        Object object = null;

        if (json != null) {
            // Decryption happens only when the value was stored as secure and the caller asks for
            // secure; any other combination uses the stored text as it is.
            if (preferences.getBoolean("s_" + key, false) && secure) {
                json = SecurityManager.decrypt(json);
            }
            Class<?> classType = null;
            try {
                // If the stored class name cannot be loaded, the stack trace is printed, classType
                // stays null and the method returns null.
                classType = Class.forName(preferences.getString("_" + key, ""), true, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (classType != null) {
                // Lists and maps are rebuilt through Utils from the parsed JSON tree, and every
                // other type goes through Gson with the recorded class.
                if (classType.equals(ArrayList.class)) {
                    object = Utils.toArrayList(JsonParser.parseString(json).getAsJsonArray());
                } else if (classType == HashMap.class) {
                    object = Utils.toMap(JsonParser.parseString(json).getAsJsonObject());
                } else {
                    object = mGson.fromJson(json, classType);
                }
            }
        }

        return object;
    }

    public static void incrementValue(String key, boolean secure) {
        // The stored value must have been saved as an Integer, or the cast throws; a missing value
        // starts at 1, and 1 becomes 2.
        Integer value = (Integer) fetchValue(key, secure);

        if (value != null) {
            value++;
        } else {
            value = 1;
        }

        storeValue(key, value, secure);
    }

    public static void storeValue(String key, Object object, boolean secure) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        if (object != null) {
            // The value is stored together with its runtime class name, which fetchValue needs to
            // rebuild it.
            String json = mGson.toJson(object);
            if (secure) {
                json = SecurityManager.encrypt(json);
            }
            editor.putString(key, json);
            editor.putString("_" + key, object.getClass().getName());
            if (secure) {
                editor.putBoolean("s_" + key, true);
            }
        } else {
            // A null value removes all three entries for the key, including the class name and
            // secure flag.
            editor.remove(key);
            editor.remove("_" + key);
            editor.remove("s_" + key);
        }

        // commit writes synchronously before the method returns, so a fetch immediately afterwards
        // sees the new value.
        editor.commit();
    }

    public String getValueFromClientConfig(String feature) {
        return getValueFromClientConfig(feature, null);
    }

    private JsonObject readEncryptedConfigFile(String file, String key, String iv) {
        // The asset is decrypted with the application's config key and IV and must contain a JSON
        // object.
        return (JsonObject) Utils.readEncryptedAssetFile(file, key, iv, true);
    }
}
