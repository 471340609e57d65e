/*
 * Builds linear GradientDrawables from either color strings or packed ARGB ints, with an optional
 * center color. The string overload parses each color and forwards to the int overload. The int
 * overload builds a two- or three-stop color array and maps an angle in degrees to a
 * GradientDrawable orientation.
 */
package com.quaravex.nitro.tools

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

object DrawableUtils {

    @JvmStatic
    fun createLinearGradientDrawable(colorStart: String, colorCenter: String?, colorEnd: String, orientation: Int): Drawable {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so bad
        // input fails here instead of producing a drawable.
        return if (colorCenter != null) {
            createLinearGradientDrawable(
                    Color.parseColor(colorStart),
                    Color.parseColor(colorCenter),
                    Color.parseColor(colorEnd),
                    orientation
            )
        } else {
            createLinearGradientDrawable(
                    Color.parseColor(colorStart),
                    null,
                    Color.parseColor(colorEnd),
                    orientation
            )
        }
    }

    /**
     * Only the exact angles 45 through 315 in steps of 45 are matched; any other value, including
     * 0, 360 or 100, falls back to LEFT_RIGHT. For example, 90 gives BOTTOM_TOP, so the gradient
     * runs upward.
     */
    private fun resolveGradientDrawableOrientation(orientation: Int): GradientDrawable.Orientation {
        return when (orientation) {
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.BOTTOM_TOP
            135 -> GradientDrawable.Orientation.BR_TL
            180 -> GradientDrawable.Orientation.RIGHT_LEFT
            225 -> GradientDrawable.Orientation.TR_BL
            270 -> GradientDrawable.Orientation.TOP_BOTTOM
            315 -> GradientDrawable.Orientation.TL_BR
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }
    }

    @JvmStatic
    fun createLinearGradientDrawable(startColor: Int, centerColor: Int?, endColor: Int, orientation: Int): Drawable {
        // With no center color only two stops are passed, so start blends straight into end.
        val colors = if (centerColor != null) {
            intArrayOf(startColor, centerColor, endColor)
        } else {
            intArrayOf(startColor, endColor)
        }

        return GradientDrawable(resolveGradientDrawableOrientation(orientation), colors)
    }
}
