/*
 * Lets the app bar collapse on scroll only while the list's last item is not fully on screen.
 * After rendering, onFinishRender finds the app bar and the recycler, then updateScrolling checks
 * the last adapter item and either drops the app bar's behavior or installs a fresh
 * AppBarLayout.Behavior. The check runs once after layout, whenever the app bar returns to offset
 * 0, and on adapter changes while the offset is 0. appBarScrollingEnabled keeps each toggle from
 * repeating, and lastScrollOffset carries the current offset into a restored behavior.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils

open class RenderableAutofitCoordinatorLayout : RenderableCoordinatorLayout {
    private var appBarLayout: AppBarLayout? = null
    private var recyclerView: RecyclerView? = null
    private var appBarScrollingEnabled = true
    /**
     * Last vertical offset from the app bar listener; 0 means fully expanded, and negative values
     * mean partly or fully collapsed.
     */
    private var lastScrollOffset: Int = 0
    /**
     * Width and height in pixels, read once at construction; only the height is used, as the
     * bottom limit in viewIsVisible.
     */
    private val screenSize: IntArray

    constructor(context: Context) : super(context) {
        val metrics = DisplayMetrics()
        val wm: WindowManager = Utils.getWindowManager(context)
        wm.defaultDisplay.getMetrics(metrics)
        screenSize = intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val metrics = DisplayMetrics()
        val wm: WindowManager = Utils.getWindowManager(context)
        wm.defaultDisplay.getMetrics(metrics)
        screenSize = intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val metrics = DisplayMetrics()
        val wm: WindowManager = Utils.getWindowManager(context)
        wm.defaultDisplay.getMetrics(metrics)
        screenSize = intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    private fun registerAdapterObserver(recyclerView: RecyclerView) {
        // With no adapter yet attached, nothing is observed.
        val adapter = recyclerView.adapter ?: return
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            private fun onAdapterItemsChanged() {
                // Re-evaluates only while the app bar is fully expanded, so the behavior is not
                // swapped out mid-collapse.
                if(lastScrollOffset == 0) updateScrolling(recyclerView)
            }

            override fun onChanged() {
                onAdapterItemsChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                onAdapterItemsChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                onAdapterItemsChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                onAdapterItemsChanged()
            }
        })
    }

    private fun updateScrolling(view: RecyclerView) {
        val layoutManager = view.layoutManager
        if (layoutManager != null && layoutManager is LinearLayoutManager) {
            val pos = layoutManager.findLastCompletelyVisibleItemPosition()
            // pos serves only as a check that layout has happened.
            if (pos == -1) return //nothing has yet been laid out
            // findViewByPosition gives null when the last item is not laid out, so viewIsVisible
            // returns false and scrolling turns on; e.g. with 50 items and only the first 10
            // bound, the app bar stays scrollable.
            val lastVisibleView = layoutManager.findViewByPosition(layoutManager.itemCount - 1)
            val lastVisible = viewIsVisible(lastVisibleView)
            if (lastVisible) {
                turnOffToolbarScrolling()
            } else {
                turnOnToolbarScrolling()
            }
        }
    }

    private fun viewIsVisible(view: View?): Boolean {
        if (view != null) {
            val pos = IntArray(2)
            view.getLocationOnScreen(pos)
            // The view counts as visible when its bottom edge is above the screen's bottom; e.g.
            // top 1700 plus height 200 is 1900, below a 1920 screen height, so true.
            return pos[1] + view.height < screenSize[1]
        }
        return false
    }

    open fun turnOffToolbarScrolling() {
        if (!appBarScrollingEnabled) return
        val appBar = appBarLayout
        if (appBar != null) {
            appBarScrollingEnabled = false
            val layoutParams: CoordinatorLayout.LayoutParams =
                (appBar.layoutParams as CoordinatorLayout.LayoutParams)
            // A null behavior stops the coordinator from moving the app bar as the list scrolls;
            // reassigning layoutParams makes the change take effect.
            layoutParams.behavior = null
            appBar.layoutParams = layoutParams
        }
    }

    open fun turnOnToolbarScrolling() {
        if (appBarScrollingEnabled) return
        val appBar = appBarLayout
        if (appBar != null) {
            appBarScrollingEnabled = true
            val layoutParams: CoordinatorLayout.LayoutParams =
                (appBar.layoutParams as CoordinatorLayout.LayoutParams)
            val barLayoutBehavior = AppBarLayout.Behavior()
            // Seeding the new behavior with the last offset keeps the app bar where it was instead
            // of snapping back.
            barLayoutBehavior.topAndBottomOffset = lastScrollOffset
            layoutParams.behavior = barLayoutBehavior
            appBar.layoutParams = layoutParams
        }
    }

    override fun onFinishRender() {

        // Without the app bar nothing is wired up; without the recycler the app bar is stored but
        // no listeners are added.
        val layout = findViewById<AppBarLayout>(R.id.appBar) ?: return
        appBarLayout = layout

        val recycler = findViewById<RecyclerView>(R.id.recycleView) ?: return
        recyclerView = recycler

        layout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                lastScrollOffset = verticalOffset
                if (verticalOffset == 0) {
                    updateScrolling(recycler)
                }
            }
        })

        // Evaluates at once if the recycler already has a current layout; otherwise the listener
        // waits for the next layout pass and removes itself, so it fires once.
        if (recycler.isLaidOut && !recycler.isLayoutRequested) {
            updateScrolling(recycler)
        } else {
            recycler.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    view.removeOnLayoutChangeListener(this)
                    updateScrolling(recycler)
                }
            })
        }
        registerAdapterObserver(recycler)

    }
}
