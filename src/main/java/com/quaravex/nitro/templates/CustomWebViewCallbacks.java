package com.quaravex.nitro.templates;

/**
 * Callbacks of a CustomWebView.
 */
public interface CustomWebViewCallbacks {

    void onContentRendered();

    void onWebViewCancelled();
}
