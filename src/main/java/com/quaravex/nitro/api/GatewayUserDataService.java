package com.quaravex.nitro.api;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Path forms are mixed. "api/passcode" is relative to the base URL path, while
 * "/api/passcode/{code}" and the settings, userdata and device paths start at the host root, so
 * they differ when the base URL has a path. getAllSearchHistory and getSearchHistory hit the same
 * path and differ only by the searchQuery parameter. Values for settingName, key, code and uuid
 * are URL-encoded, so a "/" is escaped rather than splitting the path. The deletes send a JSON
 * Content-Type with no body.
 */
public interface GatewayUserDataService {

    /**
     * These setting names are plain strings. Interface fields are implicitly public static final,
     * so they are compile-time constants.
     */
    String SETTINGS_NAME_AGE_GROUP = "ageGroup";

    // Restrict streaming to my library
    String SETTINGS_NAME_RESTRICT_TO_MY_LIBRARY = "restrictToMyLibrary";

    // Extra hours granted
    String SETTINGS_NAME_EXTRA_HOUR_GRANTED = "extraHourGranted";

    // Streaming consumed time
    String SETTINGS_NAME_STREAMING_CONSUMED = "streamingConsumed";

    // Streaming limit
    String SETTINGS_NAME_STREAMING_LIMIT = "streamingLimit";

    // Streaming start time
    String SETTINGS_NAME_STREAMING_START_TIME = "streamingStartTime";

    // Streaming end time
    String SETTINGS_NAME_STREAMING_END_TIME = "streamingEndTime";

    // -- DELETE --

    /**
     * Interacts with the API <b>DELETE</b> <code>/api/passcode</code>. This
     * method does not support any parameters.
     */
    @DELETE("api/passcode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deletePasscode();

    /**
     * Interacts with the API <b>DELETE</b> <code>/api/settings/{settingName}</code>.
     */
    @DELETE("/api/settings/{settingName}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deleteSettingsByName(@Path("settingName") String settingName);

    // -- GET --

    /**
     * Interacts with the API <b>GET</b> <code>/api/passcode/{code}</code>.
     */
    @GET("/api/passcode/{code}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> verifyPasscode(@Path("code") String code);

    /**
     * Interacts with the API <b>GET</b> <code>/api/passcode</code>. This
     * method does not support any parameters.
     */
    @GET("api/passcode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> passcodeIsSet();

    /**
     * Interacts with the API <b>GET</b> <code>/api/search/history</code> without
     * a 'searchQuery' parameter.
     */
    @GET("api/search/history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getAllSearchHistory();

    /**
     * Interacts with the API <b>GET</b> <code>/api/search/history</code> with
     * the 'searchQuery' parameter.
     */
    @GET("api/search/history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getSearchHistory(@Query("searchQuery") String searchQuery);

    /**
     * Interacts with the API <b>GET</b> <code>/api/settings/{settingName}</code>.
     */
    @GET("/api/settings/{settingName}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getSettingsByName(@Path("settingName") String settingName);

    /**
     * Interacts with the API <b>GET</b> <code>/api/userdata/{key}</code>.
     */
    @GET("/api/userdata/{key}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> getUserDataByKey(@Path("key") String key);

    /**
     * Interacts with the API <b>DELETE</b> <code>/device-limitation-api-v1/api/deviceregistration/{uuid}</code>.
     */
    @DELETE("/device-limitation-api-v1/api/deviceregistration/{uuid}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> deleteDeviceInfo(@Path("uuid") String uuid);

    // -- POST --

    /**
     * Interacts with the API <b>POST</b> <code>/api/passcode</code>.
     */
    @POST("api/passcode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> setPasscode(@Body HashMap<String, Object> body);

    /**
     * Interacts with the API <b>POST</b> <code>/api/search/history</code>.
     */
    @POST("api/search/history")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> saveSearchQuery(@Body HashMap<String, Object> body);

    /**
     * Interacts with the API <b>POST</b> <code>/api/passcode/remind</code>. This
     * method does not support any parameter.
     */
    @POST("api/passcode/remind")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> forgetPasscode();

    // -- PUT --

    /**
     * Interacts with the API <b>PUT</b> <code>api/passcode</code>.
     */
    @PUT("api/passcode")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> changePasscode(@Body HashMap<String, Object> body);

    /**
     * Interacts with the API <b>PUT</b> <code>/api/settings/{settingName}</code>.
     *
     * @param data settings data to store under the setting name
     */
    @PUT("/api/settings/{settingName}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> putSettingsByName(
            @Path("settingName") String settingName,
            @Body HashMap<String, Object> data);

    /**
     * Interacts with the API <b>PUT</b> <code>/api/userdata/{key}</code>.
     *
     * @param data set of userData stored under the key
     */
    @PUT("/api/userdata/{key}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> putUserDataByKey(
            @Path("key") String key,
            @Body HashMap<String, Object> data);

    /**
     * Interacts with the API <b>PUT</b> <code>/device-limitation-api-v1/api/deviceregistration/{uuid}</code>.
     */
    @PUT("/device-limitation-api-v1/api/deviceregistration/{uuid}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> registerDevice(
            @Path("uuid") String uuid,
            @Body HashMap<String, Object> data);

}
