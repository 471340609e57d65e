/*
 * Builds a single Button inside a frame layout from the JSON path data.customProperties. setJson
 * hands the JSON to renderDelegate and reads the text, style and click-event values. It then swaps
 * in a new plain or styled button, sets localized text and the click handler, and adds it. A click
 * forwards a copy of the properties plus a clickUrl entry to Library.handleClick.
 */
package com.quaravex.nitro.templates

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils

open class RenderableButton : RenderableFrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Holds the button most recently created by setJson; it is unset until the first call.
     */
    lateinit var button: Button

    companion object {
        @JvmStatic
        val KEY_TEXT = "text"
        @JvmStatic
        val KEY_ON_CLICK_EVENT = "onClickEvent"
        @JvmStatic
        val KEY_STYLE = "style"
    }

    private fun createButton(data: Map<String, Any?>?): Button {
        // If style is present but is not a String, this cast throws.
        val buttonStyle = data?.get(KEY_STYLE) as String?

        buttonStyle?.let {
            return createStyledButton(it)
        }

        return Button(context)
    }

    @SuppressLint("ResourceType")
    private fun createStyledButton(style: String): Button {
        // getIdentifier returns 0 when no style has this name.
        val buttonStyleId = context.resources.getIdentifier(style, "style", context.packageName)
        val buttonStyle = context.obtainStyledAttributes(buttonStyleId, intArrayOf(android.R.attr.layout_width, android.R.attr.layout_height))

        try {
            // A result of 0 counts as "not given by the style": width then becomes MATCH_PARENT
            // and height WRAP_CONTENT, so an explicit 0 in the style cannot survive.
            val widthFromStyle = buttonStyle.getLayoutDimension(0, 0)
            val heightFromStyle = buttonStyle.getLayoutDimension(1, 0)
            val width = if (widthFromStyle == 0) ViewGroup.LayoutParams.MATCH_PARENT else widthFromStyle
            val height = if (heightFromStyle == 0) ViewGroup.LayoutParams.WRAP_CONTENT else heightFromStyle
            // The style is applied both as the theme of the context and as defStyleRes of the
            // button.
            val wrappedContext = ContextThemeWrapper(context, buttonStyleId)

            return Button(wrappedContext, null, 0, buttonStyleId).apply {
                layoutParams = FrameLayout.LayoutParams(width, height)
            }
        } finally {
            // The TypedArray is recycled even when building the button throws.
            buttonStyle.recycle()
        }
    }

    override fun setJson(json: Any) {
        renderDelegate.setJson(json)

        val data = Utils.getObjectForKeyPath(json as JsonObject, "data.customProperties")
        val customProperties = Utils.toMap(data?.asJsonObject)
        val text = customProperties?.get(KEY_TEXT) as String?
        val onClickEvent = customProperties?.get(KEY_ON_CLICK_EVENT) as String?

        // A later setJson, such as a refresh, replaces the button it added before.
        if (this::button.isInitialized) removeView(button)
        button = createButton(customProperties)

        text?.let {
            button.text = Utils.getLocalizedString(it)
        }

        // The listener keeps this call's click string and properties, so the next setJson must
        // replace the button to change them.
        onClickEvent?.let {
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    handleClickEvent(it, customProperties)
                }
            })
        }

        addView(button)
    }

    /**
     * Refresh handling targets this whole layout.
     */
    override fun getRefreshView(): View {
        return this
    }

    override fun getEmptyView(): View? {
        // Returns null when no child has the id android.R.id.empty.
        return findViewById(android.R.id.empty)
    }

    private fun handleClickEvent(clickEvent: String, data: Map<String, Any>?) {
        val uri = Uri.parse(clickEvent)
        val scheme = uri.scheme
        val buttonData = object : HashMap<String, Any>() {
            init {
                data?.let {
                    putAll(it)
                    remove(KEY_ON_CLICK_EVENT)
                }
                put("clickUrl", clickEvent)
            }
        }

        if (scheme != null) {
            Library.handleClick(context, null, "clickUrl", buttonData)
        } else {
            Library.handleClick(context, clickEvent, null, buttonData)
        }
    }
}
