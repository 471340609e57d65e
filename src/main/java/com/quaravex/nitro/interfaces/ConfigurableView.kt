package com.quaravex.nitro.interfaces

/**
 * Default methods forward this to the binder functions. Every path checks for a View, so
 * implementers that are not Views are left unchanged.
 */
interface ConfigurableView {

    fun setAnimateLayoutChanges(value: String) {
        setLayoutTransitionEnabled(this, value)
    }

    fun setBackgroundColor(value: String?) {
        setBackgroundColorOnView(this, value)
    }

    fun setBackgroundResourceName(value: String) {
        setBackgroundDrawable(this, value)
    }

    fun setCollapseMode(value: String?) {
        setCollapseModeOnView(this, value)
    }

    fun setCoordinatorBehavior(value: String?) {
        setCoordinatorBehaviorOnView(this, value)
    }

    fun setDimenHeight(value: String?) {
        setDimenHeightOnView(this, value)
    }

    fun setDimenPaddingEnd(value: String?) {
        setDimenPaddingEndOnView(this, value)
    }

    fun setDimenPaddingStart(value: String?) {
        setDimenPaddingStartOnView(this, value)
    }

    fun setDimenWidth(value: String?) {
        setDimenWidthOnView(this, value)
    }

    fun setElevation(value: String?) {
        setElevationOnView(this, value)
    }

    fun setGradientBackground(value: String?) {
        setGradientBackgroundOnView(this, value)
    }

    fun setHeight(value: String?) {
        setHeightOnView(this, value)
    }

    fun setMarginBottom(value: String?) {
        setMarginBottomOnView(this, value)
    }

    fun setMarginLeft(value: String?) {
        setMarginLeftOnView(this, value)
    }

    fun setMarginRight(value: String?) {
        setMarginRightOnView(this, value)
    }

    fun setMarginTop(value: String?) {
        setMarginTopOnView(this, value)
    }

    /**
     * The value goes straight to setPaddingRelative, so it is in pixels and applies to all four
     * sides.
     */
    fun setPadding(value: Int) {
        setPaddingAllOnView(this, value)
    }

    /**
     * Unlike the Int overload, this one treats the number as dp.
     */
    fun setPadding(value: String?) {
        setPaddingOnView(this, value)
    }

    fun setPaddingBottom(value: Int) {
        setPaddingBottomOnView(this, value)
    }

    fun setPaddingBottom(value: String?) {
        setPaddingBottomOnView(this, value)
    }

    /**
     * Routes to the start-padding helper, not to a left-specific setter.
     */
    fun setPaddingLeft(value: Int) {
        setPaddingStartOnView(this, value)
    }

    fun setPaddingLeft(value: String?) {
        setPaddingLeftOnView(this, value)
    }

    fun setPaddingRight(value: Int) {
        setPaddingEndOnView(this, value)
    }

    fun setPaddingRight(value: String?) {
        setPaddingRightOnView(this, value)
    }

    fun setPaddingTop(value: Int) {
        setPaddingTopOnView(this, value)
    }

    fun setPaddingTop(value: String?) {
        setPaddingTopOnView(this, value)
    }

    fun setScrollFlags(value: String?) {
        setScrollFlagsOnView(this, value)
    }

    fun setWidth(value: String?) {
        setWidthOnView(this, value)
    }

    /**
     * Keys read from the gradient JSON passed to setGradientBackground. A missing type falls back
     * to linear.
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
