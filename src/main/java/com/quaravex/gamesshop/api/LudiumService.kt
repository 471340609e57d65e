/*
 * Declares a Retrofit POST to game-instances/ that sends an API key header and a map body,
 * returning the raw response.
 */
package com.quaravex.gamesshop.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import okhttp3.ResponseBody

interface LudiumService {

    @POST("game-instances/")
    fun getGameInstance(@Header("X-Api-Key") apiKey: String, @Body body: HashMap<String, Any>): Call<ResponseBody>

    companion object {
        const val SERVICE_NAME = "ludium"
    }
}
