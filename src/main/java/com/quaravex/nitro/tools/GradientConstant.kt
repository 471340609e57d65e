/*
 * Holds string key constants naming gradient colors, stroke color and width, a uniform corner
 * radius and four per-corner radii.
 */
package com.quaravex.nitro.tools

object GradientConstant {
    // Gradient
    const val START_COLOR = "startColor"
    const val CENTER_COLOR = "centerColor"
    const val END_COLOR = "endColor"
    const val STROKE_COLOR = "strokeColor"
    const val STROKE_WIDTH = "strokeWidth"

    // Corner Radius
    const val CORNERS_RADIUS = "cornerRadius"
    const val TOP_START_RADIUS = "topStartRadius"
    const val TOP_END_RADIUS = "topEndRadius"
    const val BOTTOM_START_RADIUS = "bottomStartRadius"
    const val BOTTOM_END_RADIUS = "bottomEndRadius"


}
