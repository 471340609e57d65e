/*
 * Declares Retrofit calls for deleting and consuming subscriptions. It also builds browser dialog
 * URLs for login and subscription creation by appending encoded path segments and query values,
 * taken from the settings, to the "evtetraPayNg" service's baseURL.
 */
package com.quaravex.nitro.api

import android.net.Uri
import com.quaravex.gamesshop.templates.SettingsAccessor
import com.quaravex.nitro.tools.LoggerManager
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EvtetraPayNgService {

    /**
     * Retrofit drops a null query value from the URL, but a null subscriptionId path value makes
     * it throw.
     */
    @DELETE("subscription/{subscriptionId}")
    fun deleteSubscription(@Path("subscriptionId") subscriptionId: String?, @Query(value = "immediately") deleteImmediately: Boolean?): Call<ResponseBody>

    /**
     * The headers declare a JSON request body and ask for a JSON reply.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("subscription/consume")
    fun consumeSubscription(@Body params: HashMap<String?, Any?>?): Call<ResponseBody>

    companion object {

        // The builder holds only the path and the query; baseURL goes in front as given, e.g.
        // "host.example/web/auth/dialog?clientId=abc". Each query value is percent-decoded once
        // before the builder encodes it, so reserved characters in values stay encoded.
        private fun buildUrl(params: Map<String, String>, vararg paths: String): String? {
            // Throws if no "evtetraPayNg" service config exists.
            val serviceConfig = APIManager.getServiceConfig("evtetraPayNg")!!
            val baseUrl = serviceConfig["baseURL"].asString
            val uriBuilder = Uri.Builder()
            for (path in paths) {
                uriBuilder.appendPath(path)
            }
            for ((key, value) in params) {
                uriBuilder.appendQueryParameter(key, Uri.decode(value))
            }

            return (baseUrl + uriBuilder.build().toString()).also {
                // Only the part before '?' is logged, which keeps query values such as the client
                // ID and user token out of the log.
                LoggerManager.debug("Loading acme pay NG url: %s", it.substringBefore('?'))
            }
        }

        fun getLoginDialogUrl(): String? {
            val clientId = SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").clientId.value()
            val redirectUrl = LcmUrls.encodeRedirectUrl()
            return buildUrl(mapOf(
                    "clientId" to clientId,
                    "redirectUrl" to redirectUrl
            ), "web", "auth", "dialog")
        }

        // subscriptionID becomes the subscriptionTypeId query value, next to the user's access
        // token and a fixed redirect address.
        fun getSubscriptionDialogUrl(subscriptionID: String): String? {
            val userToken = SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").accessToken.value()
            return buildUrl(mapOf(
                    "userToken" to userToken,
                    "subscriptionTypeId" to subscriptionID,
                    "redirect" to "https://company.example/nitro"
            ), "subscription", "createSubscription")
        }
    }
}
