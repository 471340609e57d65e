/*
 * Gives an implementing class a set of String- or Int-valued attribute setters, each a default
 * method that hands `this` and the value to the matching ViewPropertyBinder function. The binder
 * only changes anything when the implementer is also an Android View (a ViewGroup for layout
 * transitions), so other implementers are left as they are. String padding setters parse the value
 * and call back into this interface's Int overloads, so overriding an Int overload changes both
 * paths. The companion holds the JSON keys and default type used when parsing a gradient
 * description.
 */
package com.quaravex.nitro.interfaces

interface ConfigurableView {

    /**
     * A value that Utils.getBooleanValue reads as true installs a new LayoutTransition on a
     * ViewGroup; otherwise the transition is removed.
     */
    fun setAnimateLayoutChanges(value: String?) {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, value)
    }

    fun setBackgroundColor(value: String?) {
        ViewPropertyBinder.setBackgroundColorOnView(this, value)
    }

    fun setBackgroundResourceName(value: String?) {
        ViewPropertyBinder.setBackgroundDrawable(this, value)
    }

    fun setCollapseMode(value: String?) {
        ViewPropertyBinder.setCollapseModeOnView(this, value)
    }

    fun setCoordinatorBehavior(value: String?) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, value)
    }

    fun setDimenHeight(value: String?) {
        ViewPropertyBinder.setDimenHeightOnView(this, value)
    }

    fun setDimenPaddingEnd(value: String?) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, value)
    }

    fun setDimenPaddingStart(value: String?) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, value)
    }

    fun setDimenWidth(value: String?) {
        ViewPropertyBinder.setDimenWidthOnView(this, value)
    }

    fun setElevation(value: String?) {
        ViewPropertyBinder.setElevationOnView(this, value)
    }

    fun setGradientBackground(value: String?) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, value)
    }

    fun setHeight(value: String?) {
        ViewPropertyBinder.setHeightOnView(this, value)
    }

    fun setMarginBottom(value: String?) {
        ViewPropertyBinder.setMarginBottomOnView(this, value)
    }

    fun setMarginLeft(value: String?) {
        ViewPropertyBinder.setMarginLeftOnView(this, value)
    }

    fun setMarginRight(value: String?) {
        ViewPropertyBinder.setMarginRightOnView(this, value)
    }

    fun setMarginTop(value: String?) {
        ViewPropertyBinder.setMarginTopOnView(this, value)
    }

    /**
     * The value is applied unchanged as relative padding on all four sides; the String overload
     * below converts dp first and then calls this one.
     */
    fun setPadding(value: Int) {
        ViewPropertyBinder.setPaddingAllOnView(this, value)
    }

    fun setPadding(value: String?) {
        ViewPropertyBinder.setPaddingOnView(this, value)
    }

    /**
     * Int padding overloads take the value as given and reach Utils directly. The String overloads
     * parse an integer and call back into them, so a non-integer string throws
     * NumberFormatException.
     */
    fun setPaddingBottom(value: Int) {
        ViewPropertyBinder.setPaddingBottomOnView(this, value)
    }

    fun setPaddingBottom(value: String?) {
        ViewPropertyBinder.setPaddingBottomOnView(this, value)
    }

    /**
     * Left maps to the start side here, which is the right edge in right-to-left layouts.
     */
    fun setPaddingLeft(value: Int) {
        ViewPropertyBinder.setPaddingStartOnView(this, value)
    }

    fun setPaddingLeft(value: String?) {
        ViewPropertyBinder.setPaddingLeftOnView(this, value)
    }

    /**
     * Right likewise maps to the end side.
     */
    fun setPaddingRight(value: Int) {
        ViewPropertyBinder.setPaddingEndOnView(this, value)
    }

    fun setPaddingRight(value: String?) {
        ViewPropertyBinder.setPaddingRightOnView(this, value)
    }

    fun setPaddingTop(value: Int) {
        ViewPropertyBinder.setPaddingTopOnView(this, value)
    }

    fun setPaddingTop(value: String?) {
        ViewPropertyBinder.setPaddingTopOnView(this, value)
    }

    fun setScrollFlags(value: String?) {
        ViewPropertyBinder.setScrollFlagsOnView(this, value)
    }

    fun setWidth(value: String?) {
        ViewPropertyBinder.setWidthOnView(this, value)
    }

    /**
     * These are the keys and default type that ViewPropertyBinder.setGradientBackgroundOnView
     * reads from a gradient JSON object; a missing type falls back to GRADIENT_TYPE_LINEAR.
     */
    companion object {
        internal const val GRADIENT_TYPE_LINEAR = "linear"

        internal const val KEY_GRADIENT_ANGLE = "angle"
        internal const val KEY_GRADIENT_CENTER_COLOR = "centerColor"
        internal const val KEY_GRADIENT_END_COLOR = "endColor"
        internal const val KEY_GRADIENT_START_COLOR = "startColor"
        internal const val KEY_GRADIENT_TYPE = "type"
    }
}
