/*
 * Grid cell that adds no behavior to RenderableCellConstraintLayout: each of the three
 * constructors passes its arguments up and then calls the empty _init hook.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet

class RenderableCellWideGridImage : RenderableCellConstraintLayout {
    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        _init()
    }

    private fun _init() {

    }
}
