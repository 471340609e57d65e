package com.quaravex.nitro.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Relative path, so the request goes under the base URL path. It takes no parameters.
 */
public interface GeoLocatingService {
    // -- GET --

    /**
     * Interacts with the API <b>GET</b> <code>maxmind/location</code>.
     * This method does not support any parameter.
     */
    @GET("maxmind/location")
    Call<ResponseBody> getLocation();
}
