/*
 * Hosts a web view inside a renderable frame layout and turns callback-URL outcomes into success,
 * failure or cancel events for an outside delegate. Content arrives through setJson, which reads
 * either a URL or an HTML string from the JSON, or through the load methods. Loads requested
 * before inflation are queued in url or mHtml and played once onFinishInflate finds the inner
 * view. That method also installs _WebViewClient, which parses navigations and calls this view's
 * WebViewClientDelegate methods, and these log and forward to clientDelegate.
 */
package com.quaravex.nitro.templates

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.DialogUtils
import com.quaravex.nitro.tools.FileUtils
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import androidx.appcompat.view.ContextThemeWrapper
import com.google.gson.JsonObject
import java.util.HashMap

/**
 * Acts as the delegate of its own _WebViewClient and relays each outcome to clientDelegate; with
 * no delegate set, outcomes are only logged.
 */
class RenderableWebView : RenderableFrameLayout, WebViewClientDelegate {
    var clientDelegate: WebViewClientDelegate? = null
        private set
    /**
     * Internal so _WebViewClient can attach its callbacks; it stays null until onFinishInflate,
     * and until then the load calls queue instead of loading.
     */
    internal var webView: CustomWebView? = null
    /**
     * Holds only a URL queued before inflation and is cleared once loaded, so events that pass
     * this value may pass null.
     */
    var url: String? = null
        private set
    /**
     * HTML queued by loadHtml before inflation; onFinishInflate checks url first, so this plays
     * only when no URL is queued.
     */
    private var mHtml:String? = null

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        _init()
    }

    private fun _init() {}

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onFinishInflate() {
        super.onFinishInflate()
        webView = findViewById(R.id.web_view)
        // Defaults to the string "true" when the client config gives no value, so JavaScript stays
        // on unless Utils.isTrue rejects the configured value.
        webView?.settings?.javaScriptEnabled = Utils.isTrue(Utils.getValueFromClientConfig("javaScriptEnabled", "true"))
        // Created after findViewById because its init block attaches callbacks to this webView.
        webView?.webViewClient = _WebViewClient(this)
        if (url != null) {
            webView?.loadUrl(url!!)
            url = null
        } else if (mHtml != null) {
            loadHtmlContent(mHtml!!)
            mHtml = null
        }
        setWebChromeClient()
    }

    companion object {
        const val QUERY_PARAM_KEY_STATUS = "status"
        const val QUERY_PARAM_VALUE_SUCCESS = "success"
        const val QUERY_PARAM_VALUE_HOME = "home"
        const val QUERY_PARAM_VALUE_ERROR = "error"
        const val QUERY_PARAM_VALUE_CANCELLED = "cancelled"
        const val QUERY_PARAM_UNKNOWN = "unknown"
    }

    private fun loadHtmlContent(html: String) {
        webView?.loadData(html, "text/html; charset=utf-8", "utf-8")
    }

    /**
     * Swaps case-sensitive placeholders for app and settings values, e.g. "About %appName%
     * %appVersion%" becomes the app name and version name. %appVersion% cannot match inside
     * %appVersionCode%, since a C follows instead of %, so their order is irrelevant. With no
     * purchase identifier, a translated no-subscription text is used. Null input returns null.
     */
    private fun replaceParameters(str: String?): String? {
        return if (str != null) {
            str.replace("%appName%", NitroApplication.getInstance().settingsManager.appName, false)
                .replace("%appVersion%", SettingsManager.getAppVersionName(), false)
                .replace("%appVersionCode%", SettingsManager.getAppVersionCode(), false)
                .replace("%environment%", SettingsManager.getEnvironment(), false)
                .replace("%changeLog%", FileUtils.readFileFromAssets("changelog.txt"), false)
                .replace("%countryCode%", SettingsManager.getCountryCode(), false)
                .replace(
                    "%mmSubscriptionId%",
                    if (SettingsManager.getInstance().purchaseIdentifier.value() != null) SettingsManager.getInstance().purchaseIdentifier.value() else
                        LocalizationManager.getInstance()
                            .getTranslatedStringById(R.string.no_subscription_bought_yet), false
                )
        } else
            null
    }

    override fun onCanceled(status: String?, params: HashMap<String, Any?>?) {
        LoggerManager.debug("WebView status: Canceled")
        clientDelegate?.onCanceled(status, params)
    }

    override fun onFailed(status: String?, params: HashMap<String, Any?>?) {
        LoggerManager.debug("WebView status: Failed")
        clientDelegate?.onFailed(status, params)
    }

    override fun onSuccess(status: String?, params: HashMap<String, Any?>?) {
        LoggerManager.debug("Success Got token")
        clientDelegate?.onSuccess(status, params)
    }

    private fun setWebChromeClient() {
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult
            ): Boolean {
                // Replaces the default alert with a themed dialog, using the generic error text
                // for a null message. The page's script waits until the JsResult is confirmed (OK)
                // or cancelled (dialog cancelled), so both paths resolve it.
                AlertDialog.Builder(ContextThemeWrapper(context, DialogUtils.DIALOG_STYLE))
                    .setMessage(if (message == null) context?.getString(R.string.generic_error_message) else message)
                    .setPositiveButton(android.R.string.ok,
                        DialogInterface.OnClickListener { dialog, _ ->
                            result.confirm()
                            dialog.dismiss()
                        })
                    .setOnCancelListener { result.cancel() }
                    .create()
                    .show()
                // True tells WebView the alert is handled here, so it shows none of its own.
                return true
            }
        }
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
        // Keeps the page background matching the frame.
        webView?.setBackgroundColor(color)
    }

    @SuppressLint("JavascriptInterface")
    fun addJavascriptInterface(obj: Any, interfaceName: String) {
        webView?.addJavascriptInterface(obj, interfaceName)
    }

    fun setJavaScriptEnabled(enabled: Boolean) {
        webView?.settings?.javaScriptEnabled = enabled
    }

    /**
     * Unlike loadHtml, this ignores null HTML and queues nothing before inflation; a null baseUrl
     * makes WebView use about:blank.
     */
    fun loadHtmlContentWithBaseUrl(html: String?, baseUrl: String? = null) {
        html?.let {
            webView?.loadDataWithBaseURL(
                baseUrl,
                it,
                "text/html; charset=${"UTF-8".lowercase()}",
                "UTF-8",
                null
            )
        }
    }
    fun loadHtml(html: String) {
        if (webView != null) loadHtmlContent(html)
        else {
            mHtml = html
        }
    }
    fun loadUrl(url: String?) {
        val webView = this.webView
        // A null URL loads an empty string after inflation, but before inflation it queues null,
        // so nothing is replayed.
        if (webView != null) webView.loadUrl(url ?: "")
        else {
            this.url = url
        }
    }

    fun loadUrlWithHeaders(url: String?, additionalHeaders: Map<String?, String?>?) {
        val webView = this.webView
        if (webView != null) webView.loadUrl(url ?: "", additionalHeaders ?: HashMap())
        else {
            this.url = url
        }
    }

    fun setDelegate(delegate: WebViewClientDelegate?) {
        clientDelegate = delegate
    }

    /**
     * json must be a JsonObject. Content comes from data.customProperties.content, and a valid URL is
     * loaded directly without being held.
     */
    override fun setJson(json: Any) {
        super.setJson(json)
        val map = Utils.toMap(json as JsonObject)
        // Resolves to data.customProperties.content; when that path holds no value, nothing is
        // loaded.
        val key = String.format("%s.%s.content", "data", "customProperties")
        Utils.getObjectForKeyPath(map, key)?.let {
            if (URLUtil.isValidUrl(it.toString())) {
                webView?.loadUrl(it.toString())
            } else {
                // The value may be a localized entry. Placeholders are replaced only when
                // data.customProperties.hasReplacements passes Utils.isTrue.
                var content: String? = Utils.getLocalizedString(it)
                val hasReplacementKey =
                    String.format("%s.%s.hasReplacements", "data", "customProperties")
                val hasReplacements = Utils.isTrue(Utils.getObjectForKeyPath(map, hasReplacementKey))
                if (hasReplacements) {
                    content = replaceParameters(content)
                }
                loadHtmlContentWithBaseUrl(content?.toString())
            }
        }
    }
}
