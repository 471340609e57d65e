/*
 * Turns touch events into a zoom and pan Matrix for an image inside a view and reports each change
 * through the listener. Each gesture copies the current transform and records the pointers' centre
 * and mean spread. Each move then rebuilds the transform from that copy, scaling by the change in
 * spread and shifting by the movement of the centre, and limitTransform clamps the result. A
 * pointer going down or up restarts the gesture, so the baseline matches the pointers in play. The
 * clamping reads imageBounds and viewBounds, so these have to describe the current layout.
 */
package com.quaravex.nitro.templates.scalable

import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.quaravex.nitro.Library
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Pinch to zoom between 1x and maxScaleFactor, drag to pan while zoomed. The image always covers
 * the view where it is larger than the view and is centred where it is smaller. A tap (short
 * press without moving) calls the click callback.
 */
class DefaultScalableController private constructor(private val clickCallback: Library.ClickCallback) : ScalableController {

    override var listener: ScalableController.Listener? = null

    override var isEnabled = false
        set(value) {
            // Turning off resets the transform to identity and notifies the listener, so the image
            // returns to its unzoomed place.
            field = value
            if (!value) {
                transform.reset()
                listener?.onTransformChanged(transform)
            }
        }

    override var scaleEnabled = true

    override var maxScaleFactor = DEFAULT_MAX_SCALE_FACTOR

    override var imageBounds = RectF()

    override var viewBounds = RectF()

    override val transform = Matrix()

    /**
     * The code here applies only equal x and y scales plus translations, so the x scale entry is
     * the zoom; matrixValues is reused on each read.
     */
    override val scaleFactor: Float
        get() {
            transform.getValues(matrixValues)
            return matrixValues[Matrix.MSCALE_X]
        }

    private val matrixValues = FloatArray(9)
    private val gestureStartTransform = Matrix()
    private var gestureStartX = 0f
    private var gestureStartY = 0f
    private var gestureStartSpan = 0f
    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L
    private var isTap = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.eventTime
                isTap = true
                startGesture(event, -1)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Restarting makes the new pointer part of the baseline centre and spread, so its
                // arrival does not make the image jump.
                isTap = false
                startGesture(event, -1)
            }
            // The lifted pointer no longer counts, so the gesture restarts from the others.
            MotionEvent.ACTION_POINTER_UP -> startGesture(event, event.actionIndex)
            MotionEvent.ACTION_MOVE -> {
                if (abs(event.x - downX) > TAP_SLOP || abs(event.y - downY) > TAP_SLOP) {
                    isTap = false
                }
                // Nothing moves while the gesture still counts as a tap, so the first update also
                // applies the distance already moved within the slop.
                if (!isTap && scaleEnabled) {
                    updateTransform(event)
                }
            }
            MotionEvent.ACTION_UP -> {
                // Calls the callback's isFinished only for a press released before the long-press
                // timeout without leaving the slop.
                if (isTap && event.eventTime - downTime < ViewConfiguration.getLongPressTimeout()) {
                    clickCallback.isFinished()
                }
                isTap = false
            }
            MotionEvent.ACTION_CANCEL -> isTap = false
        }
        // Every event is consumed while enabled, including ACTION_DOWN, so the rest of the gesture
        // keeps coming to this controller.
        return true
    }

    /**
     * Remembers the transform, the centre of the pointers and their mean distance from it, leaving
     * out the pointer at skipIndex.
     */
    private fun startGesture(event: MotionEvent, skipIndex: Int) {
        gestureStartTransform.set(transform)
        var sumX = 0f
        var sumY = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i != skipIndex) {
                sumX += event.getX(i)
                sumY += event.getY(i)
                count++
            }
        }
        gestureStartX = sumX / count
        gestureStartY = sumY / count
        // With a single pointer the span is 0, which turns off scaling in updateTransform until a
        // second pointer restarts the gesture.
        gestureStartSpan = span(event, skipIndex, gestureStartX, gestureStartY)
    }

    private fun span(event: MotionEvent, skipIndex: Int, centerX: Float, centerY: Float): Float {
        var sum = 0f
        var count = 0
        for (i in 0 until event.pointerCount) {
            if (i != skipIndex) {
                sum += hypot(event.getX(i) - centerX, event.getY(i) - centerY)
                count++
            }
        }
        return sum / count
    }

    private fun updateTransform(event: MotionEvent) {
        var sumX = 0f
        var sumY = 0f
        for (i in 0 until event.pointerCount) {
            sumX += event.getX(i)
            sumY += event.getY(i)
        }
        val centerX = sumX / event.pointerCount
        val centerY = sumY / event.pointerCount
        transform.set(gestureStartTransform)
        if (event.pointerCount > 1 && gestureStartSpan > 0f) {
            // Example: a span of 100 px at the start and 150 px now gives a scale of 1.5 around
            // the starting centre, before the shift by the centre's movement.
            val scale = span(event, -1, centerX, centerY) / gestureStartSpan
            transform.postScale(scale, scale, gestureStartX, gestureStartY)
        }
        transform.postTranslate(centerX - gestureStartX, centerY - gestureStartY)
        limitTransform()
        listener?.onTransformChanged(transform)
    }

    private fun limitTransform() {
        val currentScale = scaleFactor
        // Example: with maxScaleFactor 2 a scale of 2.5 gives a correction of 0.8 about the view
        // centre; a maximum below 1 is treated as 1.
        val limitedScale = currentScale.coerceIn(1f, maxOf(1f, maxScaleFactor))
        if (limitedScale != currentScale) {
            val correction = limitedScale / currentScale
            transform.postScale(correction, correction, viewBounds.centerX(), viewBounds.centerY())
        }
        val mapped = RectF()
        transform.mapRect(mapped, imageBounds)
        transform.postTranslate(
            limitOffset(mapped.left, mapped.right, viewBounds.left, viewBounds.right),
            limitOffset(mapped.top, mapped.bottom, viewBounds.top, viewBounds.bottom)
        )
    }

    private fun limitOffset(start: Float, end: Float, limitStart: Float, limitEnd: Float): Float = when {
        // Example: an image mapped to 0..300 in a view spanning 0..400 is narrower, so it moves by
        // (0 + 400 - 0 - 300) / 2 = 50 and is centred; one mapped to 100..900 leaves a gap at the
        // start and moves by -100.
        end - start < limitEnd - limitStart -> (limitStart + limitEnd - start - end) / 2
        start > limitStart -> limitStart - start
        end < limitEnd -> limitEnd - end
        else -> 0f
    }

    companion object {
        private const val DEFAULT_MAX_SCALE_FACTOR = 2f
        /**
         * 8 dp turned into pixels with the system display density.
         */
        private val TAP_SLOP = 8 * Resources.getSystem().displayMetrics.density

        @JvmStatic
        fun newInstance(clickCallback: Library.ClickCallback): ScalableController = DefaultScalableController(clickCallback)
    }
}
