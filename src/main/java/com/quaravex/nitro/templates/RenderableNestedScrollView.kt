package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.templates.interfaces.FocusableViewsChangedEvent
import com.quaravex.nitro.tools.Utils
import org.greenrobot.eventbus.Subscribe

/**
 * RenderableNestedScrollView is a view that can be used as a template in JSON.
 *
 *
 * It tracks focusable and lazily rendered children while scrolling.
 */
open class RenderableNestedScrollView : NestedScrollView, Renderable, Refreshable,
    DynamicViewContainer {
    private var lastTimeProcessedFocus: Long = 0

    /**
     * Returns the view that is intended and used for refreshing its content.
     * In the case of RenderableNestedScrollView, it returns itself.
     *
     * @return the view that is used for refreshing its content.
     */
    override fun getRefreshView(): View = this

    override fun showRefreshView(show: Boolean) {
    }

    override fun getEmptyView(): View? = findViewById(android.R.id.empty)

    private var mDynamicViewInfo: DynamicViewInfo? = null
    override fun getDynamicViewInfo(): DynamicViewInfo {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(context, this, this)
        }
        // This is created on first request and then reused.
        return mDynamicViewInfo!!
    }

    lateinit var mRenderDelegate: DynamicRenderer
    /**
     * This throws if called before initDynamicRenderer(), which onFinishInflate() calls.
     */
    override fun getRenderDelegate(): DynamicRenderer {
        return mRenderDelegate
    }

    var focusablesSearchDepth = 2
    private val lazyViewsSearchDepth = 5
    val focusableViews: MutableList<View> = ArrayList()

    internal val lazyViews: MutableList<View> = ArrayList()


    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs,
        defStyle
    ) {
        _init()
    }

    private fun _init() {
    }

    fun initDynamicRenderer() {
        // The guard keeps an existing renderer when this is called more than once.
        if (!this::mRenderDelegate.isInitialized) {
            mRenderDelegate = DynamicRenderer(this, context)
        }
    }

    private val handleIdleStateAction: Runnable = object : Runnable {
        override fun run() {
            //Find visible views
            val viewsInView: MutableList<View> = ArrayList()
            for (view in focusableViews) {
                if (getViewVisibilityPercentage(view)
                    > getRenderDelegate().visibilityPercentageThreshold
                ) {
                    viewsInView.add(view)
                }
            }

            //Get topmost one
            var viewInView: View? = null
            if (viewsInView.isNotEmpty()) {
                var topMost = viewsInView[0]
                for (v in viewsInView.drop(1)) {
                    // A strict comparison keeps the earlier view on ties. Tops are taken on screen
                    // so views under different parents are compared in the same coordinates.
                    if (getScreenTop(topMost) > getScreenTop(v)) {
                        topMost = v
                    }
                }
                viewInView = topMost
            }

            //Set view to new focus
            onNewFocusCaptured(viewInView as com.quaravex.nitro.templates.interfaces.Focusable?)

            //Render Lazy Views
            val lazyViewsInView: MutableList<View> = ArrayList()
            for (view in lazyViews) {
                // Views that are done, rendering or refreshing are skipped, so a visible view is
                // not asked to lazily render again while it is already in progress.
                if (getViewVisibilityPercentage(view) > 0
                    && (view as Renderable).getRenderState() != DynamicRenderer.RenderState.DONE
                    && view.getRenderState() != DynamicRenderer.RenderState.RENDERING
                    && view.getRenderState() != DynamicRenderer.RenderState.REFRESHING
                ) {
                    lazyViewsInView.add(view)
                }
            }

            //Lazy render visible views
            for (view in lazyViewsInView) {
                (view as Renderable).lazyRender()
            }
        }
    }

    /**
     * Marks this view as in focus and immediately evaluates its visible children.
     */
    override fun onCapturedFocus() {
        setInFocus(true)
        handleIdleStateAction.run()
    }

    fun setVerticalScrollBarEnabled(`val`: String?) {
        setVerticalScrollBarEnabled(Utils.getBooleanValue(`val`, true))
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()

        /**
         * Detects the focusables once after the first layout.
         * The listener removes itself when it is called.
         */
        addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener is removed before the search, so the detection runs only for the
                // first layout.
                view.removeOnLayoutChangeListener(this)
                findFocusableChildren(this@RenderableNestedScrollView)
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is paired with unregistering in onDetachedFromWindow(), so events arrive
        // only while the view is attached.
        Utils.registerForEventBus(this)
    }

    @Subscribe
    fun onFocusableViewsChanged(event: FocusableViewsChangedEvent?) {
        // The list is cleared before searching again, so views found by an
        // earlier search are not kept.
        focusableViews.clear()
        findFocusableChildren(this)
        handleIdleStateAction.run()
    }

    override fun onFinishRender() {
        super.onFinishRender()
        focusableViews.clear()
        lazyViews.clear()
        findFocusableChildren(this)
        findLazyChildren(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Utils.unRegisterForEventBus(this)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)

        //Add callback for when scrolling stops
        removeCallbacks(handleIdleStateAction)
        // Each scroll event pushes the idle check another 500 ms back, so it runs once scrolling
        // has been still for that long.
        postDelayed(handleIdleStateAction, IDLE_STATE_THRESHOLD)

        //Also, handle idle state action if scrolling for too long
        if (System.currentTimeMillis() - lastTimeProcessedFocus > PROCESSING_FOCUS_INTERVAL) {
            removeCallbacks(handleIdleStateAction)
            handleIdleStateAction.run()
            lastTimeProcessedFocus = System.currentTimeMillis()
        }
    }

    override fun onLostFocus() {
        setInFocus(false)
        // Passing null clears the current focus.
        onNewFocusCaptured(null)
    }

    /**
     * A depth of 2 checks this view's children and grandchildren. This view itself is never added.
     */
    fun findFocusableChildren(view: View, depth: Int = focusablesSearchDepth) {
        if (view != this && view is com.quaravex.nitro.templates.interfaces.Focusable) {
            if ((view as com.quaravex.nitro.templates.interfaces.Focusable).isFocusHandlingEnabled) {
                focusableViews.add(view)
            }
        }
        if (depth > 0 && view is ViewGroup) {
            val parentViewGroup = view
            for (i in 0 until parentViewGroup.childCount) {
                findFocusableChildren(parentViewGroup.getChildAt(i), depth - 1)
            }
        }
    }

    private fun findLazyChildren(view: View, depth: Int = lazyViewsSearchDepth) {
        if (view != this && view is Renderable) {
            if (view.isLazyRenderingEnabled) lazyViews.add(view)
        }
        if (depth > 0 && view is ViewGroup) {
            val parentViewGroup = view
            for (i in 0 until parentViewGroup.childCount) {
                findLazyChildren(parentViewGroup.getChildAt(i), depth - 1)
            }
        }
    }

    /**
     * Get the percentage of the view's height that lies within this scroll view's bounds
     */

    internal fun getViewVisibilityPercentage(view: View): Float {
        //View location
        val viewLoc = IntArray(2)
        // Positions are taken on screen so that both views are measured in the same coordinates,
        // whatever their nesting.
        view.getLocationOnScreen(viewLoc)
        val viewTop = viewLoc[1]
        val viewBottom = viewTop + view.height

        //Container location
        val containerLoc = IntArray(2) { 0 }
        getLocationOnScreen(containerLoc)
        val scheduleTop = containerLoc[1]
        val scheduleBottom = scheduleTop + height

        //Top
        return if (viewTop >= scheduleTop)  //Bottom
            if (viewBottom < scheduleBottom) {
                100f
            } else {
                (scheduleBottom - viewTop).toFloat() / view.height * 100
            }
        else {
            if (viewBottom > scheduleTop) {
                (viewBottom - scheduleTop).toFloat() / view.height * 100
            } else {
                0f
            }
        }
    }

    private fun getScreenTop(view: View): Int {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)
        return loc[1]
    }

    companion object {
        private const val PROCESSING_FOCUS_INTERVAL: Long = 500
        private const val IDLE_STATE_THRESHOLD: Long = 500
    }
}
