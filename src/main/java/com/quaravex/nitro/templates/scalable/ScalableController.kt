package com.quaravex.nitro.templates.scalable

import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent

/**
 * Turns touch events into a zoom and pan transform of an image inside a view.
 */
interface ScalableController {

    interface Listener {
        fun onTransformChanged(transform: Matrix)
    }

    var listener: Listener?

    /** When off, touches are not handled and the transform is reset. */
    var isEnabled: Boolean

    /** When off, touches are still handled (taps) but do not zoom or pan. */
    var scaleEnabled: Boolean

    var maxScaleFactor: Float

    val scaleFactor: Float

    /** Bounds of the image as drawn without the transform, in view coordinates. */
    var imageBounds: RectF

    var viewBounds: RectF

    val transform: Matrix

    fun onTouchEvent(event: MotionEvent): Boolean
}
