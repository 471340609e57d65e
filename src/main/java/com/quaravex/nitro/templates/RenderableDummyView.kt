/*
 * Adds no behaviour to RenderableFrameLayout: each constructor forwards to the matching super
 * constructor and then calls the empty _init hook.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet

class RenderableDummyView : RenderableFrameLayout {

    private fun _init() {}

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        _init()
    }
}
