package com.quaravex.gamesshop.api

import ae.Call
import ce.Body
import ce.Header
import ce.POST
import kd.ResponseBody

/**
 * Relative path, resolved against the service's base URL; the key goes in the X-Api-Key header.
 */
interface LudiumService {

    @POST("game-instances/")
    fun getGameInstance(@Header("X-Api-Key") apiKey: String, @Body body: HashMap<String, Any>): Call<ResponseBody>

    companion object {
        const val SERVICE_NAME = "ludium"
    }
}
