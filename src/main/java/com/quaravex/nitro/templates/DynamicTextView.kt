/*
 * An open AppCompatTextView that implements DynamicView. It delegates property setters to
 * ViewPropertyBinder like the other dynamic views, and its setContent maps a loosely typed value
 * to text, visibility and link handling. The fromHtml flag decides whether strings, maps and
 * translation ids are parsed as HTML or set as plain localized text. Emptiness is decided before
 * type dispatch, so visibility is set even when no branch then changes the text.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.quaravex.nitro.interfaces.ViewPropertyBinder
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.SpannedHyperlink
import com.quaravex.nitro.tools.Utils

/**
 * Declared open, so subclasses may override setContent and the setters.
 */
open class DynamicTextView : AppCompatTextView, DynamicView {

    /**
     * Read on every setContent call; changing it later does not reformat text that is already set.
     */
    var fromHtml = true

    /**
     * No constructor sets extra state, so fromHtml starts true whichever one is used.
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun getTranslatedStringById(id: Int): String {
        return LocalizationHelper.getLocalizedString(this, id)
    }

    override fun setAnimateLayoutChanges(value: String?) {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, value)
    }

    override fun setBackgroundColor(value: String?) {
        ViewPropertyBinder.setBackgroundColorOnView(this, value)
    }

    override fun setBackgroundResourceName(value: String?) {
        ViewPropertyBinder.setBackgroundDrawable(this, value)
    }

    override fun setCollapseMode(value: String?) {
        ViewPropertyBinder.setCollapseModeOnView(this, value)
    }

    override fun setCoordinatorBehavior(value: String?) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, value)
    }

    override fun setDimenHeight(value: String?) {
        ViewPropertyBinder.setDimenHeightOnView(this, value)
    }

    override fun setDimenPaddingEnd(value: String?) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, value)
    }

    override fun setDimenPaddingStart(value: String?) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, value)
    }

    override fun setDimenWidth(value: String?) {
        ViewPropertyBinder.setDimenWidthOnView(this, value)
    }

    override fun setElevation(value: String?) {
        ViewPropertyBinder.setElevationOnView(this, value)
    }

    override fun setGradientBackground(value: String?) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, value)
    }

    /**
     * The String overloads sit beside TextView.setHeight(Int) and setWidth(Int) without replacing
     * them.
     */
    override fun setHeight(value: String?) {
        ViewPropertyBinder.setHeightOnView(this, value)
    }

    override fun setMarginBottom(value: String?) {
        ViewPropertyBinder.setMarginBottomOnView(this, value)
    }

    override fun setMarginLeft(value: String?) {
        ViewPropertyBinder.setMarginLeftOnView(this, value)
    }

    override fun setMarginRight(value: String?) {
        ViewPropertyBinder.setMarginRightOnView(this, value)
    }

    override fun setMarginTop(value: String?) {
        ViewPropertyBinder.setMarginTopOnView(this, value)
    }

    override fun setPadding(value: Int) {
        ViewPropertyBinder.setPaddingAllOnView(this, value)
    }

    override fun setPadding(value: String?) {
        ViewPropertyBinder.setPaddingOnView(this, value)
    }

    override fun setPaddingBottom(value: Int) {
        ViewPropertyBinder.setPaddingBottomOnView(this, value)
    }

    override fun setPaddingBottom(value: String?) {
        ViewPropertyBinder.setPaddingBottomOnView(this, value)
    }

    /**
     * Int left and right values go to the start and end helpers, while the String overloads go to
     * the left and right helpers.
     */
    override fun setPaddingLeft(value: Int) {
        ViewPropertyBinder.setPaddingStartOnView(this, value)
    }

    override fun setPaddingLeft(value: String?) {
        ViewPropertyBinder.setPaddingLeftOnView(this, value)
    }

    override fun setPaddingRight(value: Int) {
        ViewPropertyBinder.setPaddingEndOnView(this, value)
    }

    override fun setPaddingRight(value: String?) {
        ViewPropertyBinder.setPaddingRightOnView(this, value)
    }

    override fun setPaddingTop(value: Int) {
        ViewPropertyBinder.setPaddingTopOnView(this, value)
    }

    override fun setPaddingTop(value: String?) {
        ViewPropertyBinder.setPaddingTopOnView(this, value)
    }

    override fun setScrollFlags(value: String?) {
        ViewPropertyBinder.setScrollFlagsOnView(this, value)
    }

    override fun setWidth(value: String?) {
        ViewPropertyBinder.setWidthOnView(this, value)
    }

    override fun setContent(value: Any?) {

        // Null and zero-length CharSequence values hide the view. For example, "" gives GONE,
        // while " " or 0 gives VISIBLE.
        var isEmpty = value == null
        if (!isEmpty)
        {
            if (value is CharSequence)
            {
                isEmpty = value.isEmpty()
            }
        }
        visibility = if (isEmpty) View.GONE else View.VISIBLE
        // Order matters: SpannableStringBuilder is itself a Spanned and must be matched first to
        // keep the SPANNABLE buffer type. There is no else branch, so null or an unhandled type
        // leaves the previous text in place; for null the view is already GONE.
        when (value)
        {
            is SpannableStringBuilder ->
            {
                setText(value, TextView.BufferType.SPANNABLE)
            }
            is SpannedHyperlink ->
            {
                // Utils.removeUrlUnderlines is given the view after its text is set.
                // LinkMovementMethod is what makes clickable spans in the text react to touch.
                text = value.getSpanned()
                Utils.removeUrlUnderlines(this)
                movementMethod = LinkMovementMethod.getInstance()
            }
            is Spanned ->
            {
                text = value
            }
            is String ->
            {
                // When fromHtml is false, the localized value is set without HTML parsing.
                text = if (fromHtml) Utils.fromHtml(Utils.getLocalizedString(value)) else
                    Utils.getLocalizedString(value)
            }
            is HashMap<*,*> ->
            {
                text = if (fromHtml) Utils.fromHtml(Utils.getLocalizedString(value)) else
                    Utils.getLocalizedString(value)
            }
            is Int ->
            {
                // An Int is taken as a translation id for LocalizationManager and then HTML-parsed
                // when fromHtml is true.
                text = if (fromHtml)
                    Utils.fromHtml(LocalizationManager.getInstance().getTranslatedStringById(value))
                else
                    LocalizationManager.getInstance().getTranslatedStringById(value)
            }
        }
    }
}
