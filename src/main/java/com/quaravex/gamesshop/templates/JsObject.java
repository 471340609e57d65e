/*
 * JavaScript bridge for a WebView: page calls to onAnyClick pass their action and data to the
 * listener supplied at construction.
 */
package com.quaravex.gamesshop.templates;

import android.webkit.JavascriptInterface;

public class JsObject {

    private OnWebViewClick listener;

    public JsObject(OnWebViewClick onWebViewClick) {
        listener = onWebViewClick;
    }

    /**
     * From API 17, only methods with this annotation can be called from page script.
     */
    @JavascriptInterface
    public void onAnyClick(String action, String data) {
        listener.onClick(action, data);
    }
}
