/*
 * Handles click reports from web page script. When Utils.getUrlParams finds parameters in the URL,
 * a structure is rendered from them; otherwise a "link" click opens the URL in a browsable
 * activity.
 */
package com.quaravex.nitro.tools

import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.ApplicationManager

class WebViewClickHandler {
    @JavascriptInterface
    fun onAnyClick(kind: String?, url: String?) {
        // A null url becomes the text "null" here instead of throwing.
        val urlParams = Utils.getUrlParams(url.toString())
        if (!urlParams.isNullOrEmpty()) {
            ApplicationManager.renderStructureUsingClickUrl(NitroApplication.getCurrentActivity(), urlParams, null, "clickUrl")
        } else {
            // Clicks of other kinds without parameters are ignored.
            if (kind == "link") {
                // Failures such as no matching activity are only logged.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    NitroApplication.getCurrentActivity().startActivity(intent)
                } catch (e: Exception) {
                    LoggerManager.error(e.message)
                    LoggerManager.error("failed viewing $url")
                }
            }
        }
    }
}
