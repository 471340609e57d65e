/*
 * Retrofit endpoints that fetch a named structure, optionally including its data.
 */
package com.quaravex.nitro.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.HashMap;

import okhttp3.ResponseBody;

public interface StructureService {

    /**
     * With encoded = true, the name and map values are sent as given, so callers must
     * percent-encode them beforehand.
     */
    @GET("structure/{name}")
    Call<ResponseBody> structure(@Path(value = "name", encoded = true) String name, @Query("includeData") Boolean includeData, @QueryMap(encoded = true) HashMap<String, String> params);

    @GET("structure/{name}")
    Call<ResponseBody> structure(@Path(value = "name", encoded = false) String name, @Query("includeData") Boolean includeData);
}
