/*
 * Watches page loads for one RenderableWebView. It shows a loading dialog when a page starts and
 * dismisses it when the page finishes or the custom view reports rendered content. Navigations
 * with a null URL or the app's callback prefix are intercepted, and their query parameters are
 * mapped to onSuccess, onFailed or onCanceled on the owning view. Load errors go straight to the
 * owner's clientDelegate. A companion property finds a running activity by reflection.
 */
package com.quaravex.nitro.templates

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.DialogUtils
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import java.util.HashMap

@Suppress("DEPRECATION")
internal class _WebViewClient(private val mDelegate: RenderableWebView?) : WebViewClient() {
    /**
     * Non-null only between a page start and the next finish or render callback.
     */
    private var mPd: Dialog? = null

    /**
     * Registers view callbacks at construction, so rendered content also ends the loading dialog,
     * and a cancel from the view becomes onCanceled with empty params.
     */
    init {
        mDelegate?.let {
            it.webView?.callbacks = object : CustomWebViewCallbacks{
                override fun onContentRendered() {
                    onPageLoaded()
                }

                override fun onWebViewCancelled() {
                    mDelegate?.onCanceled(mDelegate?.url, HashMap())
                }
            }
        }
    }

    /**
     * Dismisses only while showing and while the owner's activity is not finished, yet always
     * clears the field so the next page start can show a new dialog.
     */
    private fun onPageLoaded(){
        if (mPd != null) {
            if (mPd!!.isShowing && mDelegate != null && !mDelegate!!.isActivityFinished) {
                mPd!!.dismiss()
            }
            mPd = null
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        onPageLoaded()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Shows at most one dialog at a time, and only when an activity exists to host it.
        if (mPd == null && mDelegate != null && !mDelegate.isActivityFinished && NitroApplication.getCurrentActivity() != null)
            mPd = DialogUtils.showLoadingDialog(
                NitroApplication.getCurrentActivity(), LocalizationManager.getInstance()
                    .getTranslatedStringById(R.string.loading), false
            )
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Calls clientDelegate directly, skipping RenderableWebView's logging; WebView reports
        // subresource errors here as well as main-page ones.
        if(mDelegate?.clientDelegate!= null)
        mDelegate?.clientDelegate?.onFailed(mDelegate?.url, HashMap())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LoggerManager.debug("Redirect url: %s", url?.substringBefore('?'))
        // Example: a prefix URL with ?status=Success lowercases to success and calls onSuccess
        // with all params. With ?errorCode=TOKEN_NOT_VALID it calls onFailed, and any other
        // errorCode reloads the same URL. Both checks run, so a URL carrying both keys can fire
        // two events. With neither key, the default WebViewClient decides; otherwise, or with no
        // owner, true blocks the navigation.
        if (url == null || url.startsWith("https://app.example/nitro")) {
            mDelegate?.let { delegate ->
                val params = Utils.getUrlParams(url)
                (params["errorCode"] as String?)?.lowercase()
                    ?.let {
                        when (it) {
                            "token_not_valid" -> {
                                delegate.onFailed(url, params)
                            }
                            else -> view?.loadUrl(url ?: "")

                        }
                    }
                (params[RenderableWebView.QUERY_PARAM_KEY_STATUS] as String?)?.lowercase()
                    ?.let {
                        // Any status not listed is reported as a failure whose params hold only
                        // status=unknown.
                        when (it) {
                            RenderableWebView.QUERY_PARAM_VALUE_SUCCESS -> delegate.onSuccess(
                                url,
                                params
                            )
                            // A home status reports a cancel, then a failure with status=unknown.
                            RenderableWebView.QUERY_PARAM_VALUE_HOME -> {
                                delegate.onCanceled(url, params)
                                delegate.onFailed(
                                    url, hashMapOf<String, Any?>(
                                        Pair(
                                            RenderableWebView.QUERY_PARAM_KEY_STATUS,
                                            RenderableWebView.QUERY_PARAM_UNKNOWN
                                        )
                                    )
                                )
                            }
                            RenderableWebView.QUERY_PARAM_VALUE_ERROR -> delegate.onFailed(
                                url,
                                params
                            )
                            RenderableWebView.QUERY_PARAM_VALUE_CANCELLED -> delegate.onCanceled(
                                url,
                                params
                            )
                            else -> delegate.onFailed(
                                url, hashMapOf<String, Any?>(
                                    Pair(
                                        RenderableWebView.QUERY_PARAM_KEY_STATUS,
                                        RenderableWebView.QUERY_PARAM_UNKNOWN
                                    )
                                )
                            )
                        }
                    }
                if (params[RenderableWebView.QUERY_PARAM_KEY_STATUS] == null && params["errorCode"] == null)
                    return super.shouldOverrideUrlLoading(view, url)
            } ?: run {
                LoggerManager.warn("RenderableWebView WebViewDelegate is null")
            }
            return true
        } else {
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

    companion object {
        /**
         * Reads ActivityThread's private activity records by reflection and returns the activity
         * of the first record whose paused flag is false; map order decides among several. Any
         * reflection failure yields null.
         */
        val activity: Activity?
            get() {
                return try {
                    val activityThreadClass = Class.forName("android.app.ActivityThread")
                    val activityThread = activityThreadClass.getMethod("currentActivityThread")
                        .invoke(null as Any?)
                    val activitiesField = activityThreadClass.getDeclaredField("mActivities")
                    activitiesField.isAccessible = true
                    val activities = activitiesField[activityThread] as Map<*, *>
                    for (activityRecord in activities.values) {
                        val activityRecordClass: Class<*> = activityRecord!!::class.java
                        val pausedField = activityRecordClass.getDeclaredField("paused")
                        pausedField.isAccessible = true
                        if (!pausedField.getBoolean(activityRecord)) {
                            val activityField = activityRecordClass.getDeclaredField("activity")
                            activityField.isAccessible = true
                            return activityField[activityRecord] as Activity
                        }
                    }
                    null
                } catch (e: Exception) {
                    null
                }
            }
    }
}
