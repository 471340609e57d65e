/*
 * Builds full URLs for the LCM web dialogs (article purchase, login, logout, limit config,
 * subscribe). Each builder gathers query parameters from the settings manager, the user manager,
 * the flavor delegate or per-service config defaults, then passes them to buildUrl. buildUrl joins
 * the service base URL with the path segments and an encoded query. Within one map, a later put
 * replaces an earlier value with the same key.
 */
package com.quaravex.nitro.api;

import android.net.Uri;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.LoggerManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * URL builders for the LCM web dialogs.
 */
public final class LcmUrls {

    public static String buildPurchaseArticleUrl(String articleId, String businessModel) {
        String url = null;
        // Both arguments must be non-empty; otherwise no parameters are built and the method
        // returns null, so callers must handle a null URL.
        if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(businessModel)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", NitroApplication.getInstance().getSettingsManager().accessToken.value());
            params.put("deviceId", NitroApplication.getInstance().getSettingsManager().deviceId.value());
            params.put("articleId", articleId);
            params.put("distributionChannel", "APP");
            params.put("businessModel", businessModel);

            url = buildUrl(params, "web", "payment", "article", "dialog");
        }
        return url;
    }

    public static String buildLoginUrl(String authMode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", NitroApplication.getInstance().getSettingsManager().accessToken.value());
        params.put("redirectLogin", "1");
        params.put("lang", NitroApplication.getInstance().getSettingsManager().getLanguage());
        params.put("redirect", encodeRedirectUrl());
        params.put("disableHeader", "true");
        params.put("auto", "false");

        // A null authMode leaves the key out of the query entirely rather than sending an empty
        // value.
        if (authMode != null) {
            params.put("authMode", authMode);
        }

        NitroApplication.getInstance().getFlavorDelegate().putLcmLoginExtraQueryParams(params);

        // Config defaults are added last, so they replace any same-named parameter set above or by
        // the flavor delegate, including access_token or lang.
        HashMap<String, String> configParams = APIManager.getDefaultParamsForService(LcmService.name, "loginParams");
        if (configParams != null) {
            params.putAll(configParams);
        }

        return buildUrl(params, "web", "auth", "dialog");
    }

    public static String buildLogoutUrl() {
        HashMap<String, String> params = new HashMap<>();
        // Logout sends no access token, and its redirect goes under the key "redirectUrl", not
        // "redirect" as in login.
        params.put("lang", NitroApplication.getInstance().getSettingsManager().getLanguage());
        params.put("redirectUrl", encodeRedirectUrl());

        return buildUrl(params, "web", "auth", "logout");

    }

    /**
     * Returns null when params or paths is null or empty, so at least one query parameter and one
     * path segment are needed to get a URL.
     */
    public static String buildUrl(HashMap<String, String> params, String... paths) {
        String url = null;
        if (params != null && !params.isEmpty() && paths != null && paths.length != 0) {
            JsonObject config = APIManager.getServiceConfig("lcmWeb");
            if (config == null) {
                // The "lcm" config is the fallback when no "lcmWeb" config exists; the next line
                // reads baseURL from whichever one was found.
                config = APIManager.getServiceConfig("lcm");
            }

            String baseUrl = config.get("baseURL").getAsString();
            Uri.Builder builder = new Uri.Builder();
            // The builder holds only the path and the query; baseURL goes in front as given, so a
            // scheme or port in it stays readable, e.g. "http://host:8089/web/auth/dialog?...".

            for (String path : paths) {
                builder.appendPath(path);
            }

            // Parameters come out in HashMap iteration order, not insertion order, so the order of
            // keys in the query is not fixed.
            Iterator<Map.Entry<String, String>> i = params.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, String> param = i.next();
                // Each value is percent-decoded once (plus is kept as plus) before the builder
                // encodes it, so a pre-encoded "https%3A..." ends as "%3A" while reserved
                // characters in unencoded values end up encoded.
                builder.appendQueryParameter(param.getKey(), Uri.decode(param.getValue()));
            }
            url = baseUrl + builder.build().toString();
            // the query holds the access token, so only the part before it is logged
            int queryStart = url.indexOf('?');
            LoggerManager.debug("Loading Lcm url: %s", queryStart >= 0 ? url.substring(0, queryStart) : url);
        }
        return url;
    }

    public static String buildLimitConfigUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", NitroApplication.getInstance().getSettingsManager().accessToken.value());
        // Only the access token and the header flag are sent; no language or redirect is added
        // here.
        params.put("disableHeader", "true");

        return buildUrl(params, "web", "limit", "config", "dialog");
    }

    public static String buildSubscribeUrl(String subscriptionTypeId) {
        // Boolean.parseBoolean yields true only for the text "true" in any letter case, so any
        // other config value, or a missing one, selects the normal access token.
        boolean requiresOperatorToken = Boolean.parseBoolean(
                NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("subscribeUsingOperatorToken", "false")
        );

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", requiresOperatorToken
                ? NitroApplication.getInstance().getSettingsManager().operatorAccessToken.value()
                : NitroApplication.getInstance().getSettingsManager().accessToken.value());
        params.put("subscriptionTypeId", subscriptionTypeId);
        // Unlike login, this redirect is passed unencoded; buildUrl still encodes it, so it ends
        // percent-encoded in the query as well.
        params.put("redirect", "https://app.example/nitro");
        params.put("lang", NitroApplication.getInstance().getSettingsManager().getLanguage());
        // Custom dialog parameters are added last and replace same-named entries above; for
        // example, a "lang" entry overrides the settings language.
        params.putAll(NitroApplication.getInstance().getUserManager().getCustomSubscriptionDialogQueryParams());

        return buildUrl(params, "web", "subscribe", "dialog");
    }

    public static String encodeRedirectUrl() {
        String postBackURL;
        try {
            // Pre-encoded because buildUrl decodes each query value once before encoding it,
            // which leaves this value percent-encoded in the result.
            postBackURL = URLEncoder.encode("https://app.example/nitro", "utf-8");
        } catch (UnsupportedEncodingException e) {
            LoggerManager.error("Failed URL encoding: https://app.example/nitro");
            // This literal is reached only if the runtime lacks UTF-8, which every Java platform
            // is required to support.
            postBackURL = "http%3A%2F%2Fapp.example/nitro";
        }
        return postBackURL;
    }
}
