/*
 * Applies string-valued layout and styling attributes to a ConfigurableView that is also an
 * Android View, parsing the string and writing layout params, padding, margins, background or
 * elevation. Each setter is called from a ConfigurableView default method with `this`, and most
 * return without effect when the value is null or blank or the receiver is not a View. The String
 * padding setters do not touch the View directly: they parse the value and call the
 * ConfigurableView Int overload, which lands in the matching Int setter here. Most layout-param
 * setters reassign the params so the view requests a new layout.
 */
package com.quaravex.nitro.interfaces

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.gson.JsonObject
import com.quaravex.nitro.templates.RenderableAppBarLayout
import com.quaravex.nitro.templates.RenderableCollapsingToolbar
import com.quaravex.nitro.tools.DrawableUtils
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils

object ViewPropertyBinder {

/**
 * Works only for children of an AppBarLayout, whose params are AppBarLayout.LayoutParams; under
 * any other parent the value is ignored.
 */
@JvmStatic fun setScrollFlagsOnView(view: ConfigurableView, value: String?) {
    if (!TextUtils.isEmpty(value) && view is View) {
        val layoutParams = view.layoutParams
        if (layoutParams is AppBarLayout.LayoutParams) {
            layoutParams.scrollFlags = RenderableAppBarLayout.getScrollFlags(value)
            view.setLayoutParams(layoutParams)
        }
    }
}

/**
 * The value is a whole number of dp converted by Utils.dpToPx; a non-integer such as "12.5" throws
 * NumberFormatException from toInt, and the view must already have layout params.
 */
@JvmStatic fun setWidthOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val layoutParams :ViewGroup.LayoutParams  = (view as View).layoutParams
        layoutParams.width = Utils.dpToPx(value!!.toInt())
        (view as View).layoutParams = layoutParams
    }
}


/**
 * Only a ViewGroup can take a LayoutTransition. A true result from Utils.getBooleanValue, with
 * false as its fallback, installs a new one, and anything else sets it to null.
 */
@JvmStatic fun setLayoutTransitionEnabled(view: ConfigurableView, animate:String?){

    if(view is ViewGroup) {
        val disableTransition = Utils.getBooleanValue(animate, false)
        view.layoutTransition = if (disableTransition) LayoutTransition() else null
    }
}


/**
 * Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a color name and throws
 * IllegalArgumentException otherwise, which is not caught here.
 */
@JvmStatic fun setBackgroundColorOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        (view as View).setBackgroundColor(Color.parseColor(value))
    }
}


/**
 * Unlike the other setters, a null or blank name is still passed to Utils.getDrawableByName, and
 * its result is set as the background.
 */
@JvmStatic fun setBackgroundDrawable(view: ConfigurableView, background: String?){

    if(view is View) {
        (view as View).setBackground(Utils.getDrawableByName(background))
    }
}

/**
 * Like the scroll flags, this applies only when the parent is a CollapsingToolbarLayout.
 */
@JvmStatic fun setCollapseModeOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val layoutParams = view.layoutParams
        if (layoutParams is CollapsingToolbarLayout.LayoutParams) {
            layoutParams.collapseMode = RenderableCollapsingToolbar.getCollapseMode(value)
            view.layoutParams = layoutParams
        }
    }
}

/**
 * The value names a string resource whose text is a fully qualified Behavior class name, which is
 * instantiated by reflection through its no-argument constructor. A missing class, an unusable
 * constructor or a class that is not a Behavior is logged, and the current behavior stays in
 * place.
 */
@JvmStatic fun setCoordinatorBehaviorOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val className = Utils.getStringResourceByName(value)
        if (className != null && view.layoutParams is CoordinatorLayout.LayoutParams) {
            try {
                (view.layoutParams as CoordinatorLayout.LayoutParams).behavior = Class.forName(className)
                        .newInstance() as CoordinatorLayout.Behavior<*>
            } catch (e: Exception) {
                LoggerManager.warn("Could not inflate Behavior subclass $className", e)
            }
        }
    }
}

/**
 * Resolves a dimen resource by name. getDimension returns pixels as a float and toInt truncates,
 * so 10.75 px becomes 10.
 */
@JvmStatic fun setDimenHeightOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val context: Context = view.getContext()
        val height = context.resources.getDimension(Utils.getDimenResourceByName(value))
        val layoutParams :ViewGroup.LayoutParams = (view as View).layoutParams
        layoutParams.height = height.toInt()
        (view as View).layoutParams = layoutParams
    }
}

/**
 * Relative padding keeps start, top and bottom and sets only the end side, which is the left edge
 * in right-to-left layouts.
 */
@JvmStatic fun setDimenPaddingEndOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val context: Context = view.getContext()
        val paddingSpacing = context.resources.getDimension(Utils.getDimenResourceByName(value))
        (view as View).setPaddingRelative((view as View).paddingStart,(view as View).paddingTop,paddingSpacing.toInt(),(view as View).paddingBottom)

    }
}


/**
 * Mirror of the end setter: only the start side changes.
 */
@JvmStatic fun setDimenPaddingStartOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val context: Context = view.getContext()
        val paddingSpacing = context.resources.getDimension(Utils.getDimenResourceByName(value))
        (view as View).setPaddingRelative(paddingSpacing.toInt(),
                (view as View).paddingTop,
                (view as View).paddingEnd,
                (view as View).paddingBottom)
    }
}

@JvmStatic fun setDimenWidthOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val context: Context = view.context
        val width = context.resources.getDimension(Utils.getDimenResourceByName(value))
        val layoutParams = view.layoutParams
        layoutParams.width = width.toInt()
        view.layoutParams = layoutParams
    }
}

/**
 * Utils.isInteger gates the toInt call, so a non-integer value is skipped instead of throwing; the
 * dp count goes through Utils.dpToPx before ViewCompat sets it.
 */
@JvmStatic fun setElevationOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && Utils.isInteger(value) && view is View) {
        val elevation: Float = Utils.dpToPx(value.toInt()).toFloat()
        ViewCompat.setElevation(view, elevation)
    }
}

/**
 * Expects JSON such as {"startColor":"#000000","endColor":"#FFFFFF","angle":90}. startColor,
 * endColor and angle are required, and a missing one silently returns from the let block;
 * centerColor may be absent and is then passed as null.
 */
@JvmStatic fun setGradientBackgroundOnView(view: ConfigurableView, value: String?) {
    if (view is View && !value.isNullOrBlank()) {
        try {
            val gradientJson :JsonObject? = Utils.toJsonObject(value)

            gradientJson?.let {
                val type = if (it.get(ConfigurableView.KEY_GRADIENT_TYPE)?.asString != null) it.get(ConfigurableView.KEY_GRADIENT_TYPE).asString else ConfigurableView.GRADIENT_TYPE_LINEAR
                val startColor = if (it.get(ConfigurableView.Companion.KEY_GRADIENT_START_COLOR)?.asString != null) it.get(ConfigurableView.Companion.KEY_GRADIENT_START_COLOR).asString else return@let
                val centerColor = if (it.get(ConfigurableView.KEY_GRADIENT_CENTER_COLOR)?.asString != null) it.get(ConfigurableView.KEY_GRADIENT_CENTER_COLOR).asString else null
                val endColor = if (it.get(ConfigurableView.KEY_GRADIENT_END_COLOR)?.asString != null) it.get(ConfigurableView.KEY_GRADIENT_END_COLOR).asString else return@let
                if (it.get(ConfigurableView.KEY_GRADIENT_ANGLE) == null)return@let
                val angle = it.get(ConfigurableView.KEY_GRADIENT_ANGLE).asInt
                // Both branches build a linear gradient, so every type value yields the same kind
                // of drawable.
                when (type) {
                    ConfigurableView.GRADIENT_TYPE_LINEAR -> view.background = DrawableUtils.createLinearGradientDrawable(startColor, centerColor, endColor, angle)
                    else -> view.background = DrawableUtils.createLinearGradientDrawable(startColor, centerColor, endColor, angle)
                }
            }
        } catch (e: Exception) {
            LoggerManager.warn("setGradientBackground: Can't setup gradient drawable background", e)
        }

    }
}

/**
 * Follows the same dp conversion and NumberFormatException rule as setWidthOnView, applied to
 * height.
 */
@JvmStatic fun setHeightOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        val layoutParams = view.layoutParams
        layoutParams.height = Utils.dpToPx(value.toInt())
        view.layoutParams = layoutParams
    }
}

/**
 * The parsed integer goes to Utils.setMarginBottom unchanged, and any unit conversion is left to
 * Utils. The three margin setters below follow the same pattern.
 */
@JvmStatic fun setMarginBottomOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        Utils.setMarginBottom(view, value.toInt())
    }
}

@JvmStatic fun setMarginLeftOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        Utils.setMarginLeft(view, value.toInt())
    }
}

@JvmStatic fun setMarginRightOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        Utils.setMarginRight(view, value.toInt())
    }
}

@JvmStatic fun setMarginTopOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank() && view is View) {
        Utils.setMarginTop(view, value.toInt())
    }
}

/**
 * Relative padding puts the value on start and end rather than left and right. It is used as
 * given, with no dp conversion.
 */
@JvmStatic fun setPaddingAllOnView(view: ConfigurableView, value: Int) {
    if (view is View) {
        (view as View).setPaddingRelative(value, value, value, value)
    }
}

/**
 * There is no View check here. The value is converted from dp and passed to
 * ConfigurableView.setPadding(Int), whose call to setPaddingAllOnView performs the check. An
 * override of that Int method therefore also receives this call.
 */
@JvmStatic fun setPaddingOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank()) {
        view.setPadding(Utils.dpToPx(value!!.toInt()))
    }
}

@JvmStatic fun setPaddingBottomOnView(view: ConfigurableView, value: Int) {
    if (view is View) {
        Utils.setPaddingBottom(view, value)
    }
}

/**
 * Unlike setPaddingOnView, the parsed integer is not passed through dpToPx before it is routed to
 * the Int overload.
 */
@JvmStatic fun setPaddingBottomOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank()) {
        view.setPaddingBottom(value!!.toInt())
    }
}

@JvmStatic fun setPaddingStartOnView(view: ConfigurableView, value: Int) {
    if (view is View) {
        Utils.setPaddingStart(view, value)
    }
}

/**
 * Routed via ConfigurableView.setPaddingLeft(Int), which writes the start side rather than the
 * left.
 */
@JvmStatic fun setPaddingLeftOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank()) {
        view.setPaddingLeft(value!!.toInt())
    }
}

@JvmStatic fun setPaddingEndOnView(view: ConfigurableView, value: Int) {
    if (view is View) {
        Utils.setPaddingEnd(view, value)
    }
}

/**
 * Likewise lands on the end side through setPaddingRight(Int).
 */
@JvmStatic fun setPaddingRightOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank()) {
        view.setPaddingRight(value!!.toInt())
    }
}

@JvmStatic fun setPaddingTopOnView(view: ConfigurableView, value: Int) {
    if (view is View) {
        Utils.setPaddingTop(view, value)
    }
}

@JvmStatic fun setPaddingTopOnView(view: ConfigurableView, value: String?) {
    if (!value.isNullOrBlank()) {
        view.setPaddingTop(value!!.toInt())
    }
}
}
