/*
 * Serves as a placeholder layout that, after rendering, swaps itself out for the first view it
 * rendered. onFinishRender detaches that child, and then replaceSelfWithView inserts it at the
 * stub's index in the parent.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class RenderableViewStub : RenderableFrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    // Once rendered, the stub hands its first child over to its own parent and removes itself.
    override fun onFinishRender() {
        super.onFinishRender()
        if (childCount > 0) {
            val newContent = getChildAt(0)
            // The child must leave this layout first, because Android refuses to add a view that
            // still has a parent.
            removeViewAt(0)
            // The cast fails if the stub has no ViewGroup parent.
            replaceSelfWithView(newContent, parent as ViewGroup)
        }
    }

    private fun replaceSelfWithView(newContent: View, parent: ViewGroup) {
        val index = parent.indexOfChild(this)
        parent.removeViewInLayout(this)

        // Reusing the stub's params keeps its size for the replacement; otherwise the parent's
        // defaults apply.
        val newParams = layoutParams
        if (newParams != null) {
            parent.addView(newContent, index, newParams)
        } else {
            parent.addView(newContent, index)
        }
    }
}
