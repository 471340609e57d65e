/*
 * Renders one styled text block from a JSON template. setJson hands the JSON to the render
 * delegate, reads string properties under "data.customProperties" and builds a DynamicTextView,
 * themed by a named style resource when "style" is given. It then applies the text, size, color,
 * bold and click settings and adds the view as a child. Each call first removes the text view
 * added by the previous call. getRefreshView returns this layout itself.
 */
package com.quaravex.nitro.templates

import com.google.gson.JsonObject
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils

class RenderableTextView : RenderableFrameLayout  {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        @JvmStatic val KEY_TEXT = "text"
        @JvmStatic val KEY_STYLE = "style"
        @JvmStatic val KEY_TEXT_SIZE = "textSize"
        @JvmStatic val KEY_TEXT_COLOR = "textColor"
        @JvmStatic val KEY_BOLD = "bold"
        @JvmStatic val KEY_CLICK_URL = "clickUrl"
    }
    lateinit var textView:DynamicTextView
    override fun getEmptyView(): View? {
        return findViewById(android.R.id.empty)
    }
    override fun setJson(json: Any) {
        getRenderDelegate().setJson(json)
        // json must be a JsonObject, or the cast throws; each property below is read as a String,
        // so a present non-string value fails its cast.
        val customProperties = Utils.getObjectForKeyPath(json as JsonObject, "data.customProperties")
        val customPropertiesMap = Utils.toMap(customProperties?.getAsJsonObject())
        val text: String? = customPropertiesMap?.get(KEY_TEXT) as String?
        val textStyle = customPropertiesMap?.get(KEY_STYLE) as String?
        val textSize = customPropertiesMap?.get(KEY_TEXT_SIZE) as String?
        val textColor = customPropertiesMap?.get(KEY_TEXT_COLOR) as String?
        val bold = customPropertiesMap?.get(KEY_BOLD) as String?
        val clickUrl = customPropertiesMap?.get(KEY_CLICK_URL) as String?

        // A later setJson, such as a refresh, replaces the text view it added before.
        if (this::textView.isInitialized) removeView(textView)
        if (textStyle == null){
            textView = DynamicTextView(context)
        }else{
            // Look up the style resource by name and apply it as the view's theme
            val styleResId = context.resources.getIdentifier(textStyle, "style", context.packageName)
            val ctw = androidx.appcompat.view.ContextThemeWrapper(context, styleResId)
            textView = DynamicTextView(ctw, null, styleResId)
        }

        if (text != null){
            textView.setContent(Utils.getLocalizedString(text))
        }
        if (textSize != null){
            // A value such as "14" gives 14sp, but a non-integer string such as "14.5" makes toInt
            // throw NumberFormatException.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.toInt().toFloat())
        }
        if (textColor != null){
            // parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything it cannot parse.
            textView.setTextColor(Color.parseColor(textColor))
        }
        // toBoolean ignores case, so "True" turns bold on, while any value other than "true"
        // leaves the typeface unchanged.
        if (bold != null && bold.toBoolean()){
            textView.setTypeface(textView.typeface, Typeface.BOLD)
        }
        if (clickUrl != null){
            textView.setOnClickListener {
                // The handler gets the key name and the whole property map, not the clickUrl
                // string itself.
                Library.handleClick(context, this, KEY_CLICK_URL, customPropertiesMap as HashMap<String, Any>)
            }
        }
        addView(textView)
    }
    override fun getRefreshView(): View? {
        return this
    }
}
