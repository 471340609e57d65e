/*
 * A WebView that every constructor builds on CustomContextWrapper, and that reports rendered
 * content through an optional callback.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class CustomWebView : WebView
{
    var callbacks: CustomWebViewCallbacks? = null

    constructor(context: Context) : super(CustomContextWrapper(context)) {}

    constructor(context: Context, attrs: AttributeSet?) : super(CustomContextWrapper(context), attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(CustomContextWrapper(context), attrs, defStyleAttr) {}

    override fun invalidate() {
        super.invalidate()
        // Fires on every invalidate once contentHeight is positive, so onContentRendered can be
        // called many times.
        if (contentHeight > 0)
            callbacks?.onContentRendered()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cleared on detach, so a view that is attached again needs its callbacks set again.
        callbacks = null
    }
}
