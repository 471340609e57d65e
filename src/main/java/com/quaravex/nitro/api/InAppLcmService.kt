package com.quaravex.nitro.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit calls for login, registration, password reset and fetching the user's subscriptions.
 * Every POST sends a map as its body. The subscription GET keeps inclSubscriptionType=true fixed,
 * while Retrofit repeats inclContTypes once per list entry.
 */
interface InAppLcmService {

    // LOGIN
    @POST("login")
    fun loginWithCredentials(@Body params: HashMap<String, Any>): Call<ResponseBody>

    // GET USER SUBSCRIPTIONS
    @GET("subscription?inclSubscriptionType=true")
    fun getUserSubscriptions(@Query(value = "inclContTypes") contentTypes: ArrayList<String>, @Query(value = "lang") language: String): Call<ResponseBody>

    // REGISTER CONFIRMATION
    @POST("register/confirmation")
    fun registerUser(@Body params: HashMap<String, Any>): Call<ResponseBody>

    // REGISTER
    @POST("register")
    fun verifyUser(@Body params: HashMap<String, Any>): Call<ResponseBody>

    // RESET PASSWORD IDENTIFIER
    @POST("resetPassword/confirmation")
    fun submitEmailForReset(@Body params: HashMap<String, Any>): Call<ResponseBody>

    // RESET PASSWORD CONFIRMATION
    @POST("resetPassword")
    fun changePassword(@Body params: HashMap<String, Any>): Call<ResponseBody>

    companion object {
        const val NAME = "inAppLcm"
    }
}
