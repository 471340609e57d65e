/*
 * A constraint-layout template whose setData passes the data map, possibly null, to
 * ViewTagHelper.applySections, with no other logic.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet

class RenderableTextViewsBox @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {



    override fun setData(data: HashMap<String, Any>?) {
        ViewTagHelper.applySections(this, data)
    }

}
