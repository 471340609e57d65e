/*
 * Fills a text header from a JSON response: the title and subtitle from data.customProperties go
 * into two text views, and the whole view becomes clickable. setJson first runs the shared
 * RenderableExtensionsKt.setJson, then reads obj again itself, so obj must be a JsonObject.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R
import com.quaravex.nitro.interfaces.RenderableExtensionsKt
import com.quaravex.nitro.tools.Utils

class RenderableHeaderText : RenderableConstraintLayout {
    constructor(context: Context?) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        _init()
    }

    fun _init() {}

    /**
     * A missing or JSON-null value gives "", a primitive gives its plain string, and an object or
     * array gives its JSON text. For example, ["x"] becomes [x] after the caller strips the
     * quotes.
     */
    private fun textAt(obj: JsonObject, path: String): String {
        val value = Utils.getObjectForKeyPath(obj, path)
        if (value == null || value.isJsonNull) return ""
        return if (value.isJsonPrimitive) value.asString else value.toString()
    }

    override fun setJson(obj: Any?) {
        // Title and subtitle are read from data.customProperties as plain text; a missing value
        // gives an empty text. Any double quote inside the text is stripped.
        RenderableExtensionsKt.setJson(this, obj)
        val tvHeader = findViewById<DynamicTextView?>(R.id.tvHeader)
        tvHeader!!.setContent(
            textAt(obj as JsonObject, "data.customProperties.title")
                .replace("\"", "")
        )
        val tvContent = findViewById<DynamicTextView?>(R.id.tvContent)
        tvContent!!.setContent(
            textAt(obj, "data.customProperties.subtitle")
                .replace("\"", "")
        )


        // Gson turns customProperties into a plain map, in which JSON numbers become Double
        // values. A missing customProperties gives a null map.
        val gson = Gson()
        val customPropertiesJsonObj = Utils.getObjectForKeyPath(obj, "data.customProperties")


        // The local TypeToken subclass keeps the generic HashMap<String, Any> type so that Gson
        // can use it.
        class ReferenceType : TypeToken<HashMap<String, Any>>()
        val customProperties = if (customPropertiesJsonObj==null)null else gson.fromJson<HashMap<String, Any>>(
            customPropertiesJsonObj,
            ReferenceType().type

        )

        // This is the literal key name "clickUrl", the same key RenderableFullScreenImage passes.
        // The replace call leaves it unchanged, since the name has no quotes.
        val clickUrl = "clickUrl".replace("\"", "")
        // Each setJson replaces the listener, which then holds this call's map. The current
        // activity is passed rather than the view's own context.
        setOnClickListener {
            Library.handleClick(
                NitroApplication.getCurrentActivity(),
                this@RenderableHeaderText,
                clickUrl, customProperties
            )
        }
    }
}
