/*
 * Retrofit interface for video streaming. One POST starts streaming from a JSON body, and a ticket
 * path value then addresses a streaming report that is posted or deleted. All three calls send
 * JSON headers and return the raw body.
 */
package com.quaravex.nitro.api;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The delete path has no leading slash, so Retrofit resolves it against the base URL's path. The
 * two POST paths instead start from the host root.
 */
public interface GatewayVideosService {

    // -- DELETE --

    /**
     * Interacts with the API <b>DELETE</b> <code>streaming/report/{ticket}</code>.
     */
    @DELETE("streaming/report/{ticket}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deleteReportTicket(@Path("ticket") String ticket);

    // -- POST --

    /**
     * Interacts with the API <b>POST</b> <code>/v2/api/video/streaming</code>.
     */
    @POST("/v2/api/video/streaming")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> downloadVideo(@Body final HashMap<String, Object> body);

    /**
     * Interacts with the API <b>POST</b> <code>/v2/api/streaming/report/{ticket}</code>.
     */
    @POST("/v2/api/streaming/report/{ticket}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> reportStreaming(@Path("ticket") String ticket, @Body HashMap data);

}
