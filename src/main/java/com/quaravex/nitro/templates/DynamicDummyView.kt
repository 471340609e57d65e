/*
 * A blank View that implements DynamicView so it can stand in a dynamic layout as a placeholder.
 * Each String-based property setter passes this view and the raw value to the matching
 * ViewPropertyBinder helper, and translation lookups go through LocalizationHelper. setContent
 * never draws or stores the value; it can only make the view visible.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.interfaces.ViewPropertyBinder

/**
 * This view does not contain any contractual content and optionally display the same if required.
 * It can be used to place placeholders and filler content
 * */
class DynamicDummyView : View, DynamicView
{
    // All three constructors end in _init, whichever way the view is created, from code or by XML
    // inflation.
    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _init()
    }

    private fun _init()
    {

    }

    // Delegates to LocalizationHelper with this view as the source, the same way the other dynamic
    // views do.
    override fun getTranslatedStringById(id: Int): String?
    {
        return LocalizationHelper.getLocalizedString(this, id)
    }

    override fun setAnimateLayoutChanges(value: String?)
    {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, value)
    }

    // Takes a String, so it is an overload beside View.setBackgroundColor(Int), not a replacement;
    // setElevation(String?) likewise sits beside View.setElevation(Float).
    override fun setBackgroundColor(value: String?)
    {
        ViewPropertyBinder.setBackgroundColorOnView(this, value)
    }

    override fun setBackgroundResourceName(value: String?)
    {
        ViewPropertyBinder.setBackgroundDrawable(this, value)
    }

    override fun setCollapseMode(value: String?)
    {
        ViewPropertyBinder.setCollapseModeOnView(this, value)
    }

    override fun setCoordinatorBehavior(value: String?)
    {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, value)
    }

    override fun setDimenHeight(value: String?)
    {
        ViewPropertyBinder.setDimenHeightOnView(this, value)
    }

    override fun setDimenPaddingEnd(value: String?)
    {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, value)
    }

    override fun setDimenPaddingStart(value: String?)
    {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, value)
    }

    override fun setDimenWidth(value: String?)
    {
        ViewPropertyBinder.setDimenWidthOnView(this, value)
    }

    override fun setElevation(value: String?)
    {
        ViewPropertyBinder.setElevationOnView(this, value)
    }

    override fun setGradientBackground(value: String?)
    {
        ViewPropertyBinder.setGradientBackgroundOnView(this, value)
    }

    override fun setHeight(value: String?)
    {
        ViewPropertyBinder.setHeightOnView(this, value)
    }

    override fun setMarginBottom(value: String?)
    {
        ViewPropertyBinder.setMarginBottomOnView(this, value)
    }

    override fun setMarginLeft(value: String?)
    {
        ViewPropertyBinder.setMarginLeftOnView(this, value)
    }

    override fun setMarginRight(value: String?)
    {
        ViewPropertyBinder.setMarginRightOnView(this, value)
    }

    override fun setMarginTop(value: String?)
    {
        ViewPropertyBinder.setMarginTopOnView(this, value)
    }

    // The Int overload goes to the all-sides helper, while the String overload goes to
    // setPaddingOnView.
    override fun setPadding(value: Int)
    {
        ViewPropertyBinder.setPaddingAllOnView(this, value)
    }

    override fun setPadding(value: String?)
    {
        ViewPropertyBinder.setPaddingOnView(this, value)
    }

    override fun setPaddingBottom(value: Int)
    {
        ViewPropertyBinder.setPaddingBottomOnView(this, value)
    }

    override fun setPaddingBottom(value: String?)
    {
        ViewPropertyBinder.setPaddingBottomOnView(this, value)
    }

    // The Int overloads for left and right go to the start and end helpers, while the String
    // overloads go to the left and right helpers.
    override fun setPaddingLeft(value: Int)
    {
        ViewPropertyBinder.setPaddingStartOnView(this, value)
    }

    override fun setPaddingLeft(value: String?)
    {
        ViewPropertyBinder.setPaddingLeftOnView(this, value)
    }

    override fun setPaddingRight(value: Int)
    {
        ViewPropertyBinder.setPaddingEndOnView(this, value)
    }

    override fun setPaddingRight(value: String?)
    {
        ViewPropertyBinder.setPaddingRightOnView(this, value)
    }

    override fun setPaddingTop(value: Int)
    {
        ViewPropertyBinder.setPaddingTopOnView(this, value)
    }

    override fun setPaddingTop(value: String?)
    {
        ViewPropertyBinder.setPaddingTopOnView(this, value)
    }

    override fun setScrollFlags(value: String?)
    {
        ViewPropertyBinder.setScrollFlagsOnView(this, value)
    }

    // Takes a String; View itself declares no setWidth, so this is the only width setter on this
    // class.
    override fun setWidth(value: String?)
    {
        ViewPropertyBinder.setWidthOnView(this, value)
    }


    // Null returns with visibility unchanged, so a view that was hidden stays hidden. Any other
    // value, even "" or 0, sets VISIBLE. Nothing here ever sets GONE.
    override fun setContent(value: Any?)
    {
        when (value)
        {
            null -> return
            else -> visibility = View.VISIBLE
        }
    }

}
