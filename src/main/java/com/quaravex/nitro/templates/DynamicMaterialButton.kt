/*
 * A MaterialButton that implements DynamicView. Each String-based property setter hands this
 * button to the matching ViewPropertyBinder helper, and setContent turns a loosely typed value
 * into button text and visibility. Content is first checked for emptiness to choose GONE or
 * VISIBLE, then dispatched by runtime type to a text-setting path. Translation lookups go through
 * LocalizationHelper for getTranslatedStringById, and through Utils or LocalizationManager inside
 * setContent.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.quaravex.nitro.R
import com.quaravex.nitro.interfaces.ViewPropertyBinder
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.tools.Utils

class DynamicMaterialButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr), DynamicView
{
    override fun getTranslatedStringById(id: Int): String?
    {
        return LocalizationHelper.getLocalizedString(this, id)
    }

    override fun setAnimateLayoutChanges(value: String?)
    {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, value)
    }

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

    // Takes a String, so it sits beside TextView.setHeight(Int) as a separate overload rather than
    // replacing it; setWidth below works the same way.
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

    // The Int overload goes to the all-sides helper, the String one to setPaddingOnView.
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

    // Int left and right values go to the start and end helpers, while the String overloads go to
    // the left and right helpers.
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

    override fun setWidth(value: String?)
    {
        ViewPropertyBinder.setWidthOnView(this, value)
    }

    override fun setContent(value: Any?)
    {
        // Only null or a zero-length CharSequence counts as empty. For example, "" hides the
        // button, while a HashMap or an Int always shows it.
        var isEmpty = value == null
        if (!isEmpty)
        {
            if (value is CharSequence)
            {
                isEmpty = value.isEmpty()
            }
        }
        visibility = if (isEmpty) View.GONE else View.VISIBLE
        // SpannableStringBuilder is tested first because it is also a Spanned. Otherwise it would
        // take the plain text = path without the SPANNABLE buffer type.
        when (value) {
            is SpannableStringBuilder -> {
                setText(value, TextView.BufferType.SPANNABLE)
            }
            is Spanned -> {
                text = value
            }
            is String -> {
                // Strings are looked up through Utils.getLocalizedString and then parsed as HTML.
                // For example, "" still reaches this line after visibility was set to GONE.
                text = Utils.fromHtml(Utils.getLocalizedString(value))
            }
            is HashMap<*, *> -> {
                text = Utils.fromHtml(Utils.getLocalizedString(value))
            }
            is Int -> {
                // An Int is treated as a translation id for LocalizationManager.
                text =
                    Utils.fromHtml(LocalizationManager.getInstance().getTranslatedStringById(value))
            }
            else -> {
                // Reached for null and for any unhandled type, and clears the old text; for null
                // the button is already GONE.
                text = null
            }
        }
    }
}
