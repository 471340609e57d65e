/*
 * For JsonObject input, calls replaceIncompatibleKeyWithEntries with "articles" and a nested
 * substructure path, then renders through the shared setJson extension; any other input is
 * ignored.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.quaravex.nitro.interfaces.RenderableExtensionsKt
import com.quaravex.nitro.tools.replaceIncompatibleKeyWithEntries
import com.google.gson.JsonObject

/**
 * RSS Feed list.
 */
class RenderableRSSFeedList : RenderableLinearLayout {

    /**
     * Constructor
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    override fun setJson(json: Any?) {
        if (json !is JsonObject) {
            return
        }

        // Its result is discarded, so rendering relies on what the call does to json itself.
        json.replaceIncompatibleKeyWithEntries(
            "articles",
            "substructure.0.substructure.0.data"
        )
        RenderableExtensionsKt.setJson(this, json)
    }
}
