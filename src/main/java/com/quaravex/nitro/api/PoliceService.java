/*
 * Retrofit endpoints that post an auth token request body and query an app version check.
 */
package com.quaravex.nitro.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.HashMap;

import okhttp3.ResponseBody;

public interface PoliceService {

    /**
     * The raw HashMap body is serialized by the configured Retrofit converter.
     */
    @POST("auth/token")
    Call<ResponseBody> postAuthToken(@Body HashMap body);

    @GET("appVersionCheck")
    Call<ResponseBody> checkAppVersion(
        @Query("identifier") String identifier, @Query("version") Integer version, @Query("osVersion") Integer osVersion
    );

}
