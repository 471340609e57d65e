/*
 * Retrofit interface that downloads a translation file for a project and platform key. The
 * language goes in the "lang" query value and the gateway key goes in a header.
 */
package com.quaravex.nitro.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The path has no leading slash, so it is resolved relative to the base URL's path.
 */
public interface I18nService {

    // -- GET --

    /**
     * Interacts with the API <b>GET</b> <code>i18next/export/{projectKey}/{platformKey}</code>.
     * This method returns the translation file
     */
    @GET("i18next/export/{projectKey}/{platformKey}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> fetchTranslation(
            @Path("projectKey") String projectKey,
            @Path("platformKey") String platformKey,
            @Query("lang")  String language,
            @Header("X-MM-GATEWAY-KEY") String gatewayKey);

}
