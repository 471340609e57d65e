package com.quaravex.nitro.templates;

import java.util.HashMap;

/**
 * Outcome of a web flow (login, payment ...) loaded in a RenderableWebView: the URL that ended it
 * and the parameters read from it.
 */
public interface WebViewClientDelegate {

    void onSuccess(String url, HashMap<String, Object> params);

    void onFailed(String url, HashMap<String, Object> params);

    void onCanceled(String url, HashMap<String, Object> params);
}
