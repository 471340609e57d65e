/*
 * Makes a RecyclerView act as a focus container that chooses one child to hold focus. When
 * scrolling settles or the container gains focus, it scans the visible items and hands the first
 * one that is visible enough and enabled to FocusCaptureHandler. It hands null when the tracked
 * child scrolls below the threshold or the container loses focus. Scroll events are ignored unless
 * handling is enabled, the view is VISIBLE and the container is marked in focus.
 */
package com.quaravex.nitro.templates.recyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.templates.interfaces.FocusableContainer
import focus.FocusCaptureHandler

class FocusAwareRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs), FocusableContainer {

    /**
     * Nothing in this class assigns it except setCurrentViewInFocus; it is read only to test
     * whether the tracked child has dropped below the threshold.
     */
    private var currentViewInFocus: com.quaravex.nitro.templates.interfaces.Focusable? = null
    override fun getCurrentViewInFocus() = currentViewInFocus
    override fun setCurrentViewInFocus(view: com.quaravex.nitro.templates.interfaces.Focusable?) { currentViewInFocus = view }

    private var _focusHandlingEnabled: Boolean = false
    /**
     * Hiding the list suspends focus handling without clearing the stored flag.
     */
    override fun isFocusHandlingEnabled(): Boolean = this.visibility == View.VISIBLE && _focusHandlingEnabled
    override fun setFocusHandlingEnabled(value: Boolean) {
        _focusHandlingEnabled = value
    }
    private var isInFocus: Boolean = false
    override fun isInFocus() = isInFocus
    override fun setInFocus(value: Boolean) { isInFocus = value }
    /**
     * Minimum visible percent, from 0 to 100, that an item needs along the scroll axis to keep
     * focus or win it.
     */
    var visibilityPercentageThreshold = 50 // 50%

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (!isFocusHandlingEnabled() || !isInFocus) return
        when (state) {
            // Focus is reassigned only once scrolling stops, so items that pass by during a fling
            // are never captured.
            SCROLL_STATE_IDLE -> {
                updateViewsFocus()
            }
        }
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        if (!isFocusHandlingEnabled() || !isInFocus) return
        // While the list moves, focus is only released, never given; a new child waits for the
        // idle state.
        if (currentViewInFocus?.let { calculateVisibilityPercentage(this, it as View) < visibilityPercentageThreshold } == true) {
            onNewFocusCaptured(null)
        }
    }

    override fun onCapturedFocus() {
        // The flag is set first because the scroll callbacks ignore events while it is false.
        isInFocus = true
        updateViewsFocus()
    }

    override fun onLostFocus() {
        isInFocus = false
        onNewFocusCaptured(null)
    }

    fun updateViewsFocus() {
        val layoutManager = layoutManager
        // The mostly hidden child is released before the search, so it is cleared even when no
        // candidate qualifies.
        if (currentViewInFocus?.let { calculateVisibilityPercentage(this, it as View) < visibilityPercentageThreshold } == true) {
            onNewFocusCaptured(null)
        }
        when (layoutManager) {
            is LinearLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                // Once the list cannot scroll further down, the scan starts from the last visible
                // item, so the lowest qualifying item wins instead of the highest.
                val bottomReached = !canScrollVertically(1)
                val range = first..last

                val indicesToVisit = if (bottomReached) {
                    // iterate from last to first
                    range.reversed()
                } else {
                    // iterate from first to last
                    range.toList()
                }

                // Only the first item in scan order that is visible enough, implements Focusable
                // and has handling enabled is captured.
                for (i in indicesToVisit) {
                    val view = layoutManager.findViewByPosition(i)
                    if (view != null && calculateVisibilityPercentage(this, view) >= visibilityPercentageThreshold) {
                        if (view is com.quaravex.nitro.templates.interfaces.Focusable && view.isFocusHandlingEnabled) {
                            onNewFocusCaptured(view)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onNewFocusCaptured(focusable: com.quaravex.nitro.templates.interfaces.Focusable?) {
        FocusCaptureHandler.onNewFocusCaptured(this, focusable)
    }

    private fun calculateHorizontalVisibility(viewRect: Rect, parentRect: Rect, view: View): Int {
        val visibleWidth = if (viewRect.right >= parentRect.right) {
            parentRect.right - viewRect.left
        } else {
            viewRect.right - parentRect.left
        }
        val width = view.width
        if (width == 0) return 0 // Prevent division by zero
        return (visibleWidth * 100) / width
    }

    private fun calculateVerticalVisibility(viewRect: Rect, parentRect: Rect, view: View): Int {
        // viewRect is the clipped visible rect. Example: the parent spans 0..1000 and a 200 px
        // item shows 900..1000, which gives (1000 - 900) * 100 / 200 = 50. A fully shown item at
        // 300..500 gives 500 - 0 = 500, which is 250 before the clamp.
        val visibleHeight = if (viewRect.bottom >= parentRect.bottom) {
            parentRect.bottom - viewRect.top
        } else {
            viewRect.bottom - parentRect.top
        }
        val height = view.height
        if (height == 0) return 0 // Prevent division by zero
        return (visibleHeight * 100) / height
    }

    /**
     * Returns 0 without a layout manager. Any LinearLayoutManager, GridLayoutManager included, is
     * measured along its orientation, and any other layout manager is measured vertically. The
     * result is capped at 100.
     */
    fun calculateVisibilityPercentage(recyclerView: RecyclerView, view: View): Int {
        val layoutManager = recyclerView.layoutManager
        var percentage = 0

        if (layoutManager != null) {
            val parentRect = Rect()
            recyclerView.getGlobalVisibleRect(parentRect)
            val viewRect = Rect()
            view.getGlobalVisibleRect(viewRect)

            percentage = when (layoutManager) {
                is LinearLayoutManager -> {
                    when (layoutManager.orientation) {
                        LinearLayoutManager.VERTICAL -> calculateVerticalVisibility(viewRect, parentRect, view)
                        else -> calculateHorizontalVisibility(viewRect, parentRect, view)
                    }
                }

                else -> calculateVerticalVisibility(viewRect, parentRect, view)
            }
        }

        return if (percentage > 100) 100 else percentage
    }
}
