package com.quaravex.nitro.api;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit endpoints for the games gateway. Paths starting with "/" resolve from the host root and
 * ignore any path in the base URL. Paths without a leading "/", such as "v1/api/device",
 * "v1/api/delivery/article" and "v1/api/wallet", are appended to the base URL path. The two groups
 * only share a prefix when the base URL has no path. Null query values, such as a null
 * inclWalletCheck, are left out of the request. Path values are URL-encoded, so an id containing
 * "/" stays one segment. The two device overloads differ only in whether the gateway key header is
 * sent per call. sendNewsletter takes a complete URL that replaces the base URL.
 */
public interface GatewayGamesService {
    /**
     * Query name used by getArticleArtworks. Each class in the list is sent as its own awCl
     * parameter, and an empty list adds none.
     */
    String ARTWORK_TYPES = "awCl";

    // -- DELETE --

    /**
     * Interacts with the API <b>DELETE</b> <code>/v1/api/flag/{flagType}/{entityType}/{articleId}</code>.
     *
     * @param flagType Either "FLAG" or "LIKE".
     * @param entityType The type/category of article.
     * @param articleId Id of the article to flag or like.
     *
     */
    @DELETE("/v1/api/flag/{flagType}/{entityType}/{articleId}")
    Call<ResponseBody> deleteArticleFlag(
            @Path("flagType") String flagType,
            @Path("entityType") String entityType,
            @Path("articleId") String articleId
    );

    /**
     * Interacts with the API <b>DELETE</b> <code>/api/mylibrary/{articleId}</code>.
     */
    @DELETE("/api/mylibrary/{articleId}")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> removeFromMyLibrary(
            @Path("articleId") String articleId);

    /**
     * Interacts with the API <b>PUT</b> <code>/v1/api/subscription/{subscriptionId}/revert/cancellation</code>.
     *
     * @param subscriptionId ID of the subscription whose cancellation is reverted.
     * @param requestChannel Channel of the request.
     */
    @PUT(value = "/v1/api/subscription/{subscriptionId}/revert/cancellation")
    Call<ResponseBody> revertCancellation(
            @Path("subscriptionId") String subscriptionId,
            @Query("requestChannel") final String requestChannel);

    // -- GET --

    /**
     * Interacts with the API <b>GET</b> <code>/v1/api/content/article/{articleId}/artwork</code>.
     *
     * @param articleId Id of the article.
     * @param types Artwork classes to request.
     */
    @GET("/v1/api/content/article/{articleId}/artwork")
    Call<ResponseBody> getArticleArtworks(
            @Path("articleId") String articleId,
            @Query(ARTWORK_TYPES) ArrayList<String> types);

    /**
     * Interacts with the API <b>GET</b> <code>/v1/api/flag/{flagType}/{entityType}/{articleId}</code>.
     *
     * @param flagType Either "FLAG" or "LIKE".
     * @param entityType The type/category of article.
     * @param articleId Id of the article to flag or like.
     *
     */
    @GET("/v1/api/flag/{flagType}/{entityType}/{articleId}")
    Call<ResponseBody> getArticleFlag(
            @Path("flagType") String flagType,
            @Path("entityType") String entityType,
            @Path("articleId") String articleId
    );

    /**
     * Interacts with the API <b>GET</b> <code>/api/mylibrary/{articleId}</code>.
     */
    @GET("/api/mylibrary/{articleId}")
    Call<ResponseBody> isAddedToMyLibrary(
            @Path("articleId") String articleId);

    /**
     * Form-encoded, so each map entry becomes a body field. The gateway key travels as a header,
     * not a field.
     */
    @FormUrlEncoded
    @POST("/v0/api/gateway/token/client")
    Call<ResponseBody> postTokenClient(
            @Header("X-MM-GATEWAY-KEY") String gatewayKey,
            @FieldMap HashMap<String, String> params);

    /**
     * Interacts with the API <b>GET</b> <code>/v1/api/device</code> with
     * the user agent as query parameter.
     */
    @GET("v1/api/device")
    Call<ResponseBody> device(
            @Header("X-MM-GATEWAY-KEY") String key,
            @Query("ua") String agent);

    /**
     * Interacts with the API <b>GET</b> <code>/v1/api/device</code> with
     * the user agent as query parameter.
     */
    @GET("v1/api/device")
    Call<ResponseBody> device(
            @Query("ua") String agent);

    /**
     * Interacts with the API <b>GET</b> <code>/api/userdata</code>.
     */
    @GET("/api/userdata")
    Call<ResponseBody> getUserData();

    // -- POST --

    /**
     * Interacts with the API <b>POST</b> <code>v1/api/delivery/article</code>.
     *
     * @param data Map of data to be added to the request as JSON encoded body.
     */
    @POST("v1/api/delivery/article")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> delivery(@Body HashMap<String, Object> data);

    /**
     * Interacts with the API <b>POST</b> <code>v1/api/delivery/online/article</code>.
     *
     * @param data Map of data to be added to the request as JSON encoded body.
     */
    @POST("v1/api/delivery/online/article")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> onlineDelivery(@Body HashMap<String, Object> data);

    /**
     * Interacts with the API <b>POST</b> <code>/v1/api/voucher/consumption/subscription</code>.
     *
     * @param data Map of voucher data.
     */
    @POST("/v1/api/voucher/consumption/subscription")
    Call<ResponseBody> redeemVoucher(@Body HashMap<String, Object> data);

    // -- PUT --

    /**
     * Interacts with the API <b>PUT</b> <code>/v1/api/like/{entityType}/{articleId}</code>.
     *
     * @param entityType The type/category of article.
     * @param articleId Id of the article to flag or like.
     *
     */
    @PUT("/v1/api/like/{entityType}/{articleId}")
    Call<ResponseBody> putLikeArticle(
            @Path("entityType") String entityType,
            @Path("articleId") String articleId
    );

    /**
     * Interacts with the API <b>PUT</b> <code>/api/userdata</code>.
     *
     * @param data JSON object with userData
     */
    @PUT("/api/userdata")
    Call<ResponseBody> putUserData(@Body HashMap<String, Object> data);

    /**
     * Interacts with the API <b>PUT</b> <code>v1/api/rating</code>.
     *
     * @param data Map of data to be added to the request as JSON encoded body.
     */
    @PUT("v1/api/rating")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> rating(@Body HashMap<String, Object> data);

    /**
     * Interacts with the API <b>PUT</b> <code>/api/mylibrary</code>.
     */
    @PUT("/api/mylibrary")
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    Call<ResponseBody> addToMyLibrary(@Body HashMap<String, Object> body);

    /**
     * Interacts with the API <b>GET</b> <code> /v2/rest/token</code> for a token details.
     */
    @GET("/v2/rest/token")
    Call<ResponseBody> getTokenDetails();

    /**
     * Interacts with the API <b>GET</b> <code>v1/api/purchase/option/{articleId}</code>.
     *
     * @param articleId Id of the article.
     * @param shouldCheckWallet Whether the wallet check is included.
     */
    @GET("v1/api/purchase/option/{articleId}")
    Call<ResponseBody> purchase(
            @Path("articleId") String articleId,
            @Query("inclWalletCheck") Boolean shouldCheckWallet
    );

    /**
     * Interacts with the API <b>Get</b> <code>v1/api/wallet</code> for the wallet.
     *
     * @param devId Id of device making request.
     */
    @GET("v1/api/wallet")
    Call<ResponseBody> wallet(@Query("devId") String devId);

    /**
     * Interacts with the API <b>Get</b> <code>v1/api/evtetra/get-article</code> for the article.
     *
     * @param articleId The article id (ie 88912).
     */
    @GET("v1/api/evtetra/get-article")
    Call<ResponseBody> getArticle(@Query("id") String articleId);

    /**
     * Interacts with the API <b>Get</b> <code>v1/api/wallet/walletarticle/article/</code> for the wallet info about the article.
     *
     * @param articleId The article id (ie 88912).
     */
    @GET("v1/api/wallet/walletarticle/article/{articleId}")
    Call<ResponseBody> walletArticleId(@Path("articleId") String articleId);

    /**
     * Makes a POST request to the given string related to the newsletter client.
     * The object passed will be used in the request body.
     *
     * @param map    The object to be used in the request body.
     * @param string The string used to make a request with.
     * @return The response of the API.
     */
    @POST
    Call<ResponseBody> sendNewsletter(@Body HashMap<String, Object> map, @Url String string);
}
