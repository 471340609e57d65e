/*
 * Coordinator container that, after the inherited setData, walks the substructure array of its own
 * JSON. It routes each entry by its data.customProperties.type into one of two child frame
 * layouts, headerContainer or bodyContainer, and then renders that child under this view's root
 * structure name.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils

class RenderableCoordinatorContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
): RenderableCoordinatorLayout(context, attrs, defStyle) {

    companion object {
        const val TYPE_HEADER = "header"
        const val TYPE_BODY   = "body"
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun setData(data: HashMap<String, Any?>?) {

        super.setData(data)

        // Render each substructure into the header or body container according to its type
        val json = getJson()
        val substructureJson = Utils.getObjectForKeyPath(json, "substructure")
        // For substructure entries typed header, body and footer, the header renders in
        // headerContainer, the body renders in bodyContainer, and footer is skipped. A second
        // header entry would replace the first, because it is set and rendered into the same
        // container.
        substructureJson.getAsJsonArray().forEach { substructureElem ->
            val customProperties = Utils.getObjectForKeyPath(substructureElem.getAsJsonObject(), "data.customProperties.type")
            if (customProperties.getAsString().isNullOrEmpty()) return@forEach

            if (customProperties.getAsString() == TYPE_HEADER) {
                findViewById<RenderableFrameLayout>(R.id.headerContainer).setJson(substructureElem)
                findViewById<RenderableFrameLayout>(R.id.headerContainer).render(getRootStructureName(), null)
            }

            if (customProperties.getAsString() == TYPE_BODY) {
                findViewById<RenderableFrameLayout>(R.id.bodyContainer).setJson(substructureElem)
                findViewById<RenderableFrameLayout>(R.id.bodyContainer).render(getRootStructureName(), null)

            }
        }
    }
}
