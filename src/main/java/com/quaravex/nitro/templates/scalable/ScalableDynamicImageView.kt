/*
 * An image view that draws its Drawee image through a zoom and pan transform kept by a scalable
 * controller, and turns that controller's tap callback into performClick. A new image always
 * arrives through setControllers: it detaches the listener from the old controller, disables
 * scaling, then attaches the new controller. Scaling comes back on only when the new image's final
 * frame is set, after the image and view bounds have been measured again. When a transform change
 * raises the scale past a threshold and a second controller for huge images was given, that
 * controller takes over. Each layout pass refreshes the bounds as well.
 */
package com.quaravex.nitro.templates.scalable

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.imagepipeline.image.ImageInfo
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils

class ScalableDynamicImageView : DynamicImageView, ScalableController.Listener {
    private val mImageBounds = RectF()
    private val mViewBounds = RectF()
    private var mHugeImageController: DraweeController? = null
    /**
     * The controller reports a finished tap through isFinished, which calls performClick so that
     * ordinary click listeners still fire on this view.
     */
    private var mScalableController = DefaultScalableController.newInstance(object : Library.ClickCallback {
        override fun isFinished() {
            performClick()
        }
    })

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun addControllerListener(controller: DraweeController?) {
        if (controller is AbstractDraweeController<*, *>) {
            controller.addControllerListener(mControllerListener)
        }
    }

    private fun init() {
        // Lazily evaluated "newDesign" client config flag; it is never read here.
        val max by lazy {
            Utils.isTrue(NitroApplication.getInstance().settingsManager.getValueFromClientConfig("newDesign", "false"))
        }

        mScalableController.listener = this
        // The listener is built in init, before any controller can be attached, because
        // addControllerListener registers this same instance.
        mControllerListener = object : ImageViewControllerListener() {
            override fun onFinalImageSet(id: String?, imageInfo: Any?, anim: Animatable?) {
                if (mFitImage) {
                    updateImageViewSize(imageInfo as ImageInfo?)
                }
                onFinalImageSet()
            }

            override fun onRelease(id: String) {
                onRelease()
            }
        }
    }

    private fun maybeSetHugeImageController() {
        // For example, a scale of 1.2 passes the 1.1 threshold and swaps controllers, while 1.05
        // does not. Passing null as the second argument clears mHugeImageController, so the swap
        // happens only once.
        if (mHugeImageController != null && mScalableController.scaleFactor > HUGE_IMAGE_SCALE_FACTOR_THRESHOLD) {
            setControllersInternal(mHugeImageController, null)
        }
    }

    private fun onFinalImageSet() {
        LoggerManager.debug("onFinalImageSet: view %x", hashCode())
        // The bounds are set before enabling, so the controller never starts with stale image
        // bounds. The guard keeps this to once per image.
        if (!mScalableController.isEnabled) {
            updateZoomableControllerBounds()
            mScalableController.isEnabled = true
        }
    }

    private fun onRelease() {
        LoggerManager.debug("onRelease: view %x", hashCode())
        mScalableController.isEnabled = false
    }

    private fun removeControllerListener(controller: DraweeController?) {
        if (controller is AbstractDraweeController<*, *>) {
            controller.removeControllerListener(mControllerListener)
        }
    }

    private fun setControllersInternal(controller: DraweeController?, hugeImageController: DraweeController?) {
        // The listener is removed from the current controller first, so the old image's callbacks
        // no longer reach this view.
        removeControllerListener(getController())
        addControllerListener(controller)
        mHugeImageController = hugeImageController
        super.setController(controller)
    }

    private fun updateZoomableControllerBounds() {
        val hierarchyControllerVal = hierarchy
        // getActualImageBounds writes into mImageBounds in place. If the hierarchy is null, the
        // previous values are kept.
        hierarchyControllerVal?.getActualImageBounds(mImageBounds)
        mViewBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        mScalableController.imageBounds = mImageBounds
        mScalableController.viewBounds = mViewBounds
        LoggerManager.debug("updateZoomableControllerBounds: view %x, view bounds: %s, image bounds: %s", hashCode(), mViewBounds, mImageBounds)
        if (progressBar != null) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        // The transform is applied between save and restoreToCount, so only the superclass's
        // drawing is scaled and the canvas state is left as it was.
        canvas.concat(mScalableController.transform)
        super.onDraw(canvas)
        canvas.restoreToCount(saveCount)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        LoggerManager.debug("onLayout: view %x", hashCode())
        super.onLayout(changed, left, top, right, bottom)
        updateZoomableControllerBounds()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mScalableController.onTouchEvent(event)) {
            // Once the view is zoomed past 1x, the parent is asked not to intercept, so a pan
            // inside the image is not taken by a scrolling parent.
            if (mScalableController.scaleFactor > 1.0f) {
                parent.requestDisallowInterceptTouchEvent(true)
            }
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun onTransformChanged(transform: Matrix) {
        LoggerManager.debug("onTransformChanged: view %x", hashCode())
        maybeSetHugeImageController()
        invalidate()
    }

    override fun setController(controller: DraweeController?) {
        setControllers(controller, null)
    }

    fun setControllers(controller: DraweeController?, hugeImageController: DraweeController?) {
        // Detaching to null first removes the listener from the old controller. Scaling then stays
        // off until onFinalImageSet for the new image turns it on.
        setControllersInternal(null, null)
        mScalableController.isEnabled = false
        setControllersInternal(controller, hugeImageController)
    }

    fun setMaxScaleFactor(maxScaleFactor: Float) {
        mScalableController.maxScaleFactor = maxScaleFactor
    }

    fun setScaleEnabled(enabled: Boolean) {
        mScalableController.scaleEnabled = enabled
    }

    companion object {
        /**
         * This is the scale factor above which a supplied huge-image controller replaces the
         * current one.
         */
        private const val HUGE_IMAGE_SCALE_FACTOR_THRESHOLD = 1.1f
    }
}
