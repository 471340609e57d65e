/*
 * Callback that receives the action and data strings from a click in a WebView page.
 */
package com.quaravex.gamesshop.templates;

public interface OnWebViewClick {

    void onClick(String action, String data);
}
