/*
 * An image view whose shown visibility can be forced to GONE through shouldBeDisplayed. It still
 * remembers the last visibility that was requested, so showing it again restores that value.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class ImagePlayerControl : AppCompatImageView {

    private var requestedVisibility = visibility
    var shouldBeDisplayed: Boolean = true
        set(value) {
            field = value
            // Re-applies the stored request through the override, so the new flag takes effect at
            // once.
            visibility = requestedVisibility
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * For example, with shouldBeDisplayed false, setVisibility(VISIBLE) stores VISIBLE but shows
     * GONE. Setting the flag to true later shows VISIBLE.
     */
    override fun setVisibility(visibility: Int) {
        this.requestedVisibility = visibility

        if (shouldBeDisplayed) {
            super.setVisibility(visibility)
        } else {
            super.setVisibility(View.GONE)
        }
    }
}
