/*
 * Supplies translated UI strings from a JSON translation tree, downloaded for one language from
 * the i18n service or else read from bundled assets. fetchTranslationFromToken asks the gateway
 * for the supported language codes, and onLanguageCodesFetched picks a language and may store it
 * as appLocale. getTranslation then downloads that language, and onTranslationDownloaded persists
 * the JSON through SettingsManager and parses it into mTranslationFileObject. Lookups try that
 * tree, then the persisted copy, then the asset file for the app language, and fall back to the
 * key itself. The project key must be set through initWithApplication or setLocalizationProjectKey
 * before getTranslation, since it is sent with every download.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.tools.FileUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.core.os.LocaleListCompat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LocalizationManager
{
    public static final String PLATFORM_KEY = "android";
    public static final String BADGE_PREFIX_KEY = "app.badge";
    private static final String DEFAULT_LOCALE_TRANSLATION_KEY_FORMAT = "defaultTranslation_%1$s.json";
    public static final String DEFAULT_TRANSLATION_FILE_KEY = "defaultTranslation.json";
    public static final String KEY_DEFAULT_LANGUAGE_CODE = "default_language_code";
    public static final String KEY_CLIENT_CONFIG = "client_config";
    public static final String KEY_LANGUAGE_CODES = "language_codes";
    public static final String KEY_TRANSLATION = "translation";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LocalizationManager sInstance;
    private Gson mGson;
    private String mLocalizationProjectKey;
    /**
     * Raw JSON text of the last successful download; set only in onTranslationDownloaded.
     */
    private String mStoredTranslation;
    /**
     * Stays null until a download succeeds, because setTranslationFileObject is called only from
     * onTranslationDownloaded.
     */
    private JsonObject mTranslationFileObject;

    private LocalizationManager()
    {
        mGson = new Gson();
    }

    public static Context getApplicationContext()
    {
        return NitroApplication.getInstance();
    }

    private String getDefaultTranslationFileName()
    {
        return getTranslationFileName(null);
    }

    public static LocalizationManager getInstance()
    {
        if (sInstance == null)
        {
            synchronized (LocalizationManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new LocalizationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uses the app language when localeLanguage is null. A language listed in supported_locales
     * maps to its own asset, so "fr" gives "defaultTranslation_fr.json", and any other gives
     * "defaultTranslation.json". Matching is exact, so "fr_FR" would not match "fr".
     */
    private String getTranslationFileName(String localeLanguage)
    {
        String defaultLangCode = NitroApplication.getInstance().getSettingsManager().getLanguage();

        if (localeLanguage == null)
        {
            localeLanguage = defaultLangCode;
        }

        for (String supported : getApplicationContext().getResources().getStringArray(R.array.supported_locales))
        {
            if (supported.equals(localeLanguage))
            {
                return String.format(DEFAULT_LOCALE_TRANSLATION_KEY_FORMAT, new Object[]{localeLanguage});
            }
        }

        return DEFAULT_TRANSLATION_FILE_KEY;
    }

    /**
     * Reads and parses the asset on every call, with no caching. getAsJsonObject throws
     * IllegalStateException when the file's top level is not a JSON object.
     */
    private JsonObject getTranslationFileObject(String defaultTranslation_en_json)
    {
        String fileJSON = FileUtils.readFileFromAssets(defaultTranslation_en_json);

        JsonElement json = mGson.fromJson(fileJSON, JsonElement.class);

        return json.getAsJsonObject();
    }

    /**
     * Chooses the language to download from the client_config section of the token details.
     */
    private void onLanguageCodesFetched(Call response, HashMap request, Object responseBody, Object error, int code)
    {
        // On an error code the app language's translation is still requested, so a failed token
        // call does not leave the app without a download attempt.
        if (HttpStatusUtils.isErrorStatus(code))
        {
            LoggerManager.error("Failed to get language_codes");
            getTranslation(NitroApplication.getInstance().getSettingsManager().getLanguage());
            return;
        }

        // A success code with no body, or a code that is neither success nor error, does nothing.
        if (HttpStatusUtils.isSuccessStatus(code))
        {
            if (responseBody != null)
            {
                HashMap map = (HashMap) Utils.toMap((JsonObject) responseBody).get(KEY_CLIENT_CONFIG);
                ArrayList languageCodes = (ArrayList) map.get(KEY_LANGUAGE_CODES);
                // With no codes there is nothing to match against. The server's
                // default_language_code, when present, becomes the stored appLocale; otherwise the
                // app language is requested without being stored.
                if (languageCodes == null || languageCodes.isEmpty())
                {
                    if (map.containsKey(KEY_DEFAULT_LANGUAGE_CODE))
                    {
                        String defaultLanguageCode = (String) map.get(KEY_DEFAULT_LANGUAGE_CODE);
                        NitroApplication.getInstance().getSettingsManager().appLocale.setValue(defaultLanguageCode);
                        getTranslation(defaultLanguageCode);
                    }
                    else
                    {
                        getTranslation(NitroApplication.getInstance().getSettingsManager().getLanguage());
                    }
                }
                else
                {
                    LocaleListCompat locales;

                    Configuration configuration = Resources.getSystem().getConfiguration();
                    String defaultLocaleLang = null;
                    // The locale list came with API 24; older versions expose only the single
                    // configuration locale.
                    if (Build.VERSION.SDK_INT >= 24)
                    {
                        locales = LocaleListCompat.wrap(configuration.getLocales());
                    }
                    else
                    {
                        locales = LocaleListCompat.create(configuration.locale);
                    }

                    // The stored app language (the user's choice) if the server supports it, else
                    // the first device language; a later one the server supports is not
                    // considered. Matching uses the bare language code, e.g. "en" rather than "en_US".
                    String appLocale = NitroApplication.getInstance().getSettingsManager().appLocale.value();
                    defaultLocaleLang = languageCodes.contains(appLocale) ? appLocale : locales.get(0).getLanguage();

                    // For example, codes ["en","fr"], stored appLocale "de" and device locale
                    // "fr_FR" give "fr", which is stored and downloaded. A device language "es"
                    // falls through to default_language_code instead. A stored appLocale that was
                    // chosen always passes this test.
                    if (languageCodes.contains(defaultLocaleLang))
                    {
                        NitroApplication.getInstance().getSettingsManager().appLocale.setValue(defaultLocaleLang);
                        getTranslation(defaultLocaleLang);
                    }
                    else if (map.containsKey(KEY_DEFAULT_LANGUAGE_CODE))
                    {
                        String defaultLanguageCode = (String) map.get(KEY_DEFAULT_LANGUAGE_CODE);
                        NitroApplication.getInstance().getSettingsManager().appLocale.setValue(defaultLanguageCode);
                        getTranslation(defaultLanguageCode);
                    }
                    else
                    {
                        getTranslation(NitroApplication.getInstance().getSettingsManager().getLanguage());
                    }
                }
            }
        }
    }

    public void fetchTranslationFromToken()
    {
        APIManager.getInstance().performCall("gatewayGames", "getTokenDetails",
                (response, request, responseBody, error, code) -> onLanguageCodesFetched(response, request, responseBody, error, code));
    }

    /**
     * A successful body is kept twice: persisted under "translation" for later lookups, and as
     * text that is parsed right away. On failure the previous tree, if any, stays in use.
     */
    private void onTranslationDownloaded(Call response, HashMap request, Object responseBody, Object error, int code)
    {
        if (HttpStatusUtils.isSuccessStatus(code) && responseBody != null)
        {
            SettingsManager.storeValue(KEY_TRANSLATION, responseBody);

            // For a Gson JSON body, toString gives its JSON text, which setTranslationFileObject
            // parses again.
            mStoredTranslation = responseBody.toString();

            setTranslationFileObject();

            LoggerManager.debug("Download Translation succeeded %s", responseBody.toString());
        }
        else
        {
            LoggerManager.debug("Download Translation failed %s", error != null ? error.toString() : (responseBody != null ? responseBody.toString() : ""));
        }

    }

    private void setTranslationFileObject()
    {
        String jsonData;

        //Retrieve translation from memory, otherwise read default translation from assets.
        if (mStoredTranslation == null || mStoredTranslation.length() <= 0)
        {
            jsonData = FileUtils.readFileFromAssets(getDefaultTranslationFileName());

        }
        else
        {
            jsonData = mStoredTranslation;
        }

        JsonElement json = mGson.fromJson(jsonData, JsonElement.class);

        mTranslationFileObject = json.getAsJsonObject();
    }

    /**
     * Returns the resource's entry name, such as "foo" for R.string.foo, not its text.
     */
    public String getStringResourceById(int fallbackResId)
    {
        return getApplicationContext().getResources().getResourceEntryName(fallbackResId);
    }

    /**
     * The string resource's value is used as the translation key path, not as display text.
     */
    public String getStringTranslationKey(int fallbackResId)
    {
        return getApplicationContext().getString(fallbackResId);
    }

    public String getTranslatedStringById(int fallbackResId)
    {
        return getTranslatedStringByName(getStringTranslationKey(fallbackResId));
    }

    /**
     * Looks the key path up in the downloaded tree, then in the persisted translation, then in the
     * asset for the app language, moving on only when the previous one gives null. A missing,
     * empty or non-text value returns the key itself.
     */
    public String getTranslatedStringByName(String stringName)
    {
        String str = null;
        JsonElement value = Utils.getObjectForKeyPath(mTranslationFileObject, stringName);
        if (value == null)
        {
            value = Utils.getObjectForKeyPath((JsonObject) SettingsManager.fetchValue(KEY_TRANSLATION), stringName);
            if (value == null)
            {
                value = Utils.getObjectForKeyPath(getTranslationFileObject(getTranslationFileName(null)), stringName);
            }
        }
        // value.toString() is the JSON text, so an empty string value reads as two quote
        // characters, which the last test catches.
        if (value == null || TextUtils.isEmpty(value.toString()) || value.toString().equals("\"\""))
        {
            return stringName;
        }
        try
        {
            str = value.getAsString();
        }
        catch (UnsupportedOperationException e)
        {
            str = stringName;
        }
        return str;
    }

    /**
     * The translated text serves as the format pattern. A specifier the args can't satisfy makes
     * String.format throw, while extra args are ignored.
     */
    public String getTranslatedStringById(int fallbackResId, Object... args)
    {
        String baseStr = getTranslatedStringById(fallbackResId);
        return String.format(baseStr, args);
    }

    public String getTranslatedStringByName(String stringName, Object... args)
    {
        String baseStr = getTranslatedStringByName(stringName);
        return String.format(baseStr, args);
    }

    /**
     * Sends the project key, the "android" platform key, the language and the i18n gateway key;
     * the answer arrives in onTranslationDownloaded.
     */
    public void getTranslation(String userLanguage)
    {
        String gatewayKey = NitroApplication.getInstance().getSettingsManager().getGatewayKey("i18n");

        APIManager.getInstance().performCall("i18n", "fetchTranslation",
                (response, request, responseBody, error, code) -> onTranslationDownloaded(response, request, responseBody, error, code),
                mLocalizationProjectKey, PLATFORM_KEY, userLanguage, gatewayKey);
    }

    public void initWithApplication(NitroApplication application)
    {
        setLocalizationProjectKey(application.getLocalizationProjectKey());
    }

    public void setLocalizationProjectKey(String localizationProjectKey)
    {
        mLocalizationProjectKey = localizationProjectKey;
    }

}
