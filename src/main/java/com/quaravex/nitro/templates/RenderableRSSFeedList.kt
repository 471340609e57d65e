package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.quaravex.nitro.interfaces.setJson2
import com.quaravex.nitro.tools.replaceIncompatibleKeyWithEntries
import o9.p_2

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
        if (json !is p_2) {
            return
        }

        json.replaceIncompatibleKeyWithEntries(
            "articles",
            "substructure.0.substructure.0.data"
        )
        this.setJson2(json)
    }
}
