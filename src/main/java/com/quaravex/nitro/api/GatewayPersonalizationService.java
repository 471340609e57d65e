package com.quaravex.nitro.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * All three paths lack a leading "/", so they resolve under the base URL path. A null activate
 * drops the query parameter. The JSON Content-Type header is sent even though no call has a body.
 */
public interface GatewayPersonalizationService {

    // -- DELETE --

    /**
     * Interacts with the API <b>DELETE</b> <code>/v2/rest/user/personalisation</code>.
     * Deletes the user personalisation.
     */
    @DELETE("v2/rest/user/personalisation")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deletePersonalization();

    // -- GET --

    /**
     * Interacts with the API <b>GET</b> <code>/v2/rest/user/personalisation</code>.
     * Return true if the user has personalisation activated
     * else return false.
     */
    @GET("v2/rest/user/personalisation")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getPersonalisation();

    // -- PUT --

    /**
     * Interacts with the API <b>PUT</b> <code>/v2/rest/user/personalisation</code>.
     * Enable or disable user personalisation. Set parameter activate = 'true' to enable
     * user personalisation and 'false' to disable
     *
     * @param activate Whether personalisation is enabled.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @PUT("v2/rest/user/personalisation")
    Call<ResponseBody> putPersonalisation(
            @Query("activate") Boolean activate);

}
