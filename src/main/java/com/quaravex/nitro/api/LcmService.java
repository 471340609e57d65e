package com.quaravex.nitro.api;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

public interface LcmService {

    /**
     * Matches the "requestChannel" query name used by revertCancellation and deleteSubscription,
     * so keep both spellings identical.
     */
    String REQUEST_CHANNEL = "requestChannel";
    /**
     * LcmUrls passes this key to APIManager to look up "loginParams" defaults. buildUrl falls back
     * to the "lcm" config by a literal string, so a rename must change both.
     */
    String name = "lcm";

    /**
     * Gets the user data from the LCM.
     */
    @GET("user/data")
    Call<ResponseBody> getUserData();

    /**
     * Gets the user info from the LCM.
     */
    @GET("user/info")
    Call<ResponseBody> userInfo();

    /**
     * Sends a PIN to login the user.
     */
    @POST("user/sendPin/{msisdn}")
    Call<ResponseBody> sendPin(@Path("msisdn") String msisdn);

    /**
     * Validates the pin.
     */
    @GET("user/validatePin/{pin}/token/{genericToken}")
    Call<ResponseBody> verifyPin(@Path("pin") String pin, @Path("genericToken") String genericToken);

    /**
     * Gets the subscription types.
     */
    @GET("subscription/type")
    Call<ResponseBody> subscriptionType(@Query("purchasableOnly") boolean purchasableOnly,
                                                    @Query("isTrialAllowed") Boolean isTrialAllowed
    );

    /**
     * Gets the purchasable subscription types.
     */
    @GET("subscription/type/purchasable")
    Call<ResponseBody> purchasableSubscriptionType(
        @Query("inclContTypes") ArrayList<String> inclContTypes,
        @Query("lang") String lang
    );

    /**
     * Gets the subscription types that can be purchased.
     */
    @GET("subscription/type?purchasableOnly=true&isTrialAllowed=true")
    Call<ResponseBody> subscriptionType();


    /**
     * Verifies an in app subscription.
     */
    @POST("subscription/verify")
    Call<ResponseBody> verifyInAppSubscription(@Body HashMap<String, Object> data);

    /**
     * Purchases a subscription.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/subscription")
    Call<ResponseBody> purchaseSubscription(@Body HashMap<String, Object> data);

    /**
     * Purchases and consumes a subscription.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/subscription/consumption")
    Call<ResponseBody> purchaseAndConsumeSubscription(@Body HashMap<String, Object> data);

    /**
     * Purchases an article.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/article")
    Call<ResponseBody> purchaseArticle(@Body HashMap<String, Object> data);

    /**
     * Gets the subscriptions of the user.
     */
    @GET("subscription?inclSubscriptionType=true")
    Call<ResponseBody> subscription(@Query("inclContTypes") ArrayList<String> inclContTypes,
        @Query("inclCancelled") Boolean inclCancelled, @Query("lang") String lang
    );

    /**
     * Gets the subscriptions of the user.
     */
    @GET("subscription?inclSubscriptionType=true")
    Call<ResponseBody> subscription(@Query("inclContTypes") ArrayList<String> inclContTypes, @Query("lang") String lang);

    /**
     * Autologin using LCM.
     */
    @GET("user/autologin/{accessToken}")
    Call<ResponseBody> autologin(@Path("accessToken") String accessToken,
                                        @Query("distributionChannel") String distributionChannel);

    /**
     * Reverts a cancellation.
     */
    @PUT("subscription/{subscriptionId}/revert/cancellation")
    Call<ResponseBody> revertCancellation(@Path("subscriptionId") String subscriptionId, @Query("requestChannel") String requestChannel);

    /**
     * Upgrades a subscription.
     */
    @POST("subscription/{subscriptionId}/upgrade")
    Call<ResponseBody> upgradeSubscription(@Path("subscriptionId") String subscriptionId, @Body HashMap<String, Object> data);

    /**
     * Deletes a subscription.
     */
    @DELETE("subscription/{subscriptionId}")
    Call<ResponseBody> deleteSubscription(@Path("subscriptionId") String subscriptionId,
                                                 @Query("immediately") Boolean immediately,
                                                 @Query("requestChannel") String requestChannel);

    /**
     * Puts the user data.
     */
    @PUT("user/data")
    Call<ResponseBody> putUserData(@Body HashMap<String,Object> data);

    /**
     * Refunds a subscription.
     *
     * @param subscriptionId The id of the subscription to refund.
     * @param cancelSubscription cancel the subscription
     * @param inclAllTransactions include all transactions
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("payment/subscription/refund/{subscriptionId}")
    Call<ResponseBody> refundSubscription(
        @Path("subscriptionId") String subscriptionId,
        @Query("cancelSubscription") Boolean cancelSubscription,
        @Query("inclAllTransactions") Boolean inclAllTransactions
    );

    /**
     * Transmits a consumption message for a subscription.
     *  @param data Data which is necessary for consumption message
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("subscription/consumption")
    Call<ResponseBody> consumeSubscription(@Body HashMap<String, Object> data);
}
