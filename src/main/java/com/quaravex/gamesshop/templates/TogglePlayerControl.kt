/*
 * A toggle button that remembers each requested visibility but applies it only while
 * shouldBeDisplayed is true; otherwise it stays GONE.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatToggleButton

class TogglePlayerControl : AppCompatToggleButton {
    private var _visibility = visibility
    /**
     * Sets whether the control may be displayed. When false, the control stays hidden
     * whatever visibility is requested.
     */
    var shouldBeDisplayed: Boolean = true
        set(value) {
            field = value
            // Goes back through the override, so turning the flag on restores, for example, a
            // VISIBLE request made while the button was hidden.
            visibility = _visibility
        }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, set: AttributeSet?) : super(context, set) {}
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {}

    override fun setVisibility(visibility: Int) {
        _visibility = visibility
        if (shouldBeDisplayed) {
            super.setVisibility(visibility)
        } else {
            super.setVisibility(View.GONE)
        }
    }
}
