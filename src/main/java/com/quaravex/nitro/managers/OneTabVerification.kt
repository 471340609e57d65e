/*
 * Runs phone-number verification by PIN and listens for the PIN SMS through the SMS User Consent
 * API. sendPin asks the backend to send a PIN and stores the token it returns in genericToken.
 * verifyPin sends the typed PIN with that token and passes the access and refresh tokens to a
 * callback. For the SMS side, startListenForUserConsent starts listening, and registerBroadcast
 * builds and registers a receiver that opens the consent dialog. The receiver must be registered
 * before unRegisterBroadcast is called, and sendPin should succeed before verifyPin runs.
 */
package com.quaravex.nitro.managers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.gson.JsonObject
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.api.Result
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.performCallSuspended
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object OneTabVerification {

    /**
     * The consent dialog is started with this request code, so the host activity's
     * onActivityResult must match it to read the consented message.
     */
    const val SMS_CONSENT_REQUEST = 2

    /**
     * Set only by initBroadcastReceiver, and reading it earlier throws
     * UninitializedPropertyAccessException. Each registerBroadcast call replaces it, so
     * unRegisterBroadcast reaches only the latest receiver.
     */
    private lateinit var smsVerificationReceiver: BroadcastReceiver

    /**
     * Stays empty until a sendPin call succeeds, and verifyPin sends whatever it holds.
     */
    private var genericToken: String = ""

    fun initBroadcastReceiver(activity: Activity) {
        smsVerificationReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (SMS_RETRIEVED_ACTION == intent.action) {

                    val extras = intent.extras
                    val smsRetrieverStatus = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
                    // Status codes other than SUCCESS and TIMEOUT are ignored.
                    when (smsRetrieverStatus.statusCode) {
                        //has successfully received sms
                        CommonStatusCodes.SUCCESS -> {
                            // Intent that shows the consent dialog to the user
                            val consent =
                                extras!!.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                            // Start activity to show consent dialog to user
                            try {
                                // The result comes back through the captured activity's
                                // onActivityResult with SMS_CONSENT_REQUEST.
                                activity.startActivityForResult(consent, SMS_CONSENT_REQUEST)
                            } catch (ex: ActivityNotFoundException) {
                                // The failure is only logged, and the caller gets no signal.
                                LoggerManager.error(ex.message)
                            }
                        }

                        //has time out and no SMS message was detected
                        CommonStatusCodes.TIMEOUT -> {
                            // After a timeout no more messages arrive, so listening must be
                            // started again with startListenForUserConsent.
                            LoggerManager.error(smsRetrieverStatus.toString())
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing SmsRetriever.SEND_PERMISSION means only senders holding that permission can deliver
     * this broadcast.
     */
    fun registerBroadcast(activity: Activity) {
        initBroadcastReceiver(activity)
        val intentFilter = IntentFilter(SMS_RETRIEVED_ACTION)
        activity.registerReceiver(
            smsVerificationReceiver,
            intentFilter,
            SmsRetriever.SEND_PERMISSION,
            null
        )
    }

    fun sendPin(msisdn: String, activity: AppCompatActivity) {
        // The network call runs on IO, and the result is handled back on Main.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val result = APIManager.getInstance()
                .performCallSuspended("lcm", "sendPin", msisdn)
            withContext(Dispatchers.Main) {
                when (result) {
                    is Result.Success -> {
                        val dataObject = result.data as JsonObject
                        val tokenHashSet = Utils.toMap(dataObject)
                        // If the map is null or has no "token" key, toString() stores the text
                        // "null" rather than an empty string.
                        genericToken = tokenHashSet?.get("token").toString()
                    }
                    is Result.Failure -> {
                        // On failure genericToken keeps its previous value.
                        LoggerManager.debug(result.error.toString())
                    }
                }
            }
        }
    }

    fun startListenForUserConsent(context: Context): Task<Void> {
        val client = SmsRetriever.getClient(context)
        // A null sender lets a message from any number start the consent flow.
        return client.startSmsUserConsent(null)
    }

    fun unRegisterBroadcast(activity: Activity) {
        // This throws IllegalArgumentException if the receiver is not currently registered.
        activity.unregisterReceiver(smsVerificationReceiver)
    }

    fun verifyPin(
        pin: String, activity: AppCompatActivity, callBack: PinVerificationCallBack
    ) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val result = APIManager.getInstance()
                .performCallSuspended("lcm", "verifyPin", pin, genericToken)
            withContext(Dispatchers.Main) {
                when (result) {
                    is Result.Failure -> {
                        // A non-String error is reported as "".
                        callBack.verifyFailed(result.error as? String ?: "")
                    }
                    is Result.Success -> {
                        val dataObject = result.data as JsonObject
                        val dataMap = Utils.toMap(dataObject)
                        // Two response shapes are accepted. With a nested userAccessToken map, its
                        // accessToken and refreshToken keys are read. Without it, the top-level
                        // access_token and refresh_token keys are read. Missing values become "".
                        val userAccessTokenMap = dataMap?.get("userAccessToken") as? HashMap<*, *>
                        val token = if (userAccessTokenMap != null)
                            userAccessTokenMap["accessToken"] as? String ?: ""
                        else
                            dataMap?.get("access_token") as? String ?: ""
                        val refreshToken = if (userAccessTokenMap != null)
                            userAccessTokenMap["refreshToken"] as? String ?: ""
                        else
                            dataMap?.get("refresh_token") as? String ?: ""
                        // verifySuccess is called even when both tokens are empty.
                        callBack.verifySuccess(token, refreshToken)
                    }
                }
            }
        }
    }
}
