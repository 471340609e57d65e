/*
 * Acts as a nested-scrolling parent for its children through the coordinator superclass and as a
 * nested-scrolling child of its own ancestors through NestedScrollingChildHelper. Each scroll step
 * from a child is split between the two: on pre-scroll the outer parent consumes first and this
 * layout's behaviors get the remainder; on scroll the behaviors consume first and the leftover is
 * dispatched outward. A nested scroll started by a child also starts one upward, and stopping it
 * stops the upward one for the same type, so the two sessions begin and end together.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.NestedScrollingChild3
import androidx.core.view.NestedScrollingChildHelper

/**
 * Coordinator layout that can sit inside another scrolling parent. Nested scrolls of its children
 * go to the outer parent first (pre-scroll and fling), then to this layout's behaviors, and what is
 * left over is passed out again.
 */
class RenderableNestedCoordinatorLayout : RenderableCoordinatorLayout, NestedScrollingChild3 {

    /**
     * Holds the upward nested-scroll state; every child-side method below delegates to it.
     */
    private val childHelper = NestedScrollingChildHelper(this)

    /**
     * Each constructor enables nested scrolling on the helper; while it is disabled, the helper's
     * start and dispatch calls do nothing and return false, so outer parents would never see these
     * scrolls.
     */
    constructor(context: Context) : super(context) {
        childHelper.isNestedScrollingEnabled = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        childHelper.isNestedScrollingEnabled = true
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        childHelper.isNestedScrollingEnabled = true
    }

    // Parent side: the scroll of a child is shared with the outer parent.

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Both calls always run, behaviors first; the scroll is accepted if either the behaviors
        // or the outer parent take it. Writing startNestedScroll(...) || super... would skip one
        // side.
        val handled = super.onStartNestedScroll(child, target, axes, type)
        return startNestedScroll(axes, type) || handled
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        // The behaviors finish first, then the upward session of the same type is closed.
        super.onStopNestedScroll(target, type)
        stopNestedScroll(type)
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // A separate array, so the outer parent's share stays apart from what the superclass
        // writes into consumed.
        val parentConsumed = IntArray(2)
        dispatchNestedPreScroll(dx, dy, parentConsumed, null, type)
        // Example: the child offers dy = 30 and the outer parent takes 10, so the behaviors are
        // offered 20; if they take 5, consumed[1] ends at 5 + 10 = 15.
        super.onNestedPreScroll(target, dx - parentConsumed[0], dy - parentConsumed[1], consumed, type)
        // The outer share is added only after super has written its own figures into consumed.
        consumed[0] += parentConsumed[0]
        consumed[1] += parentConsumed[1]
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
                                type: Int, consumed: IntArray) {
        // The behaviors take their part of the leftover first, recorded in ownConsumed.
        val ownConsumed = IntArray(2)
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, ownConsumed)
        // Example: dyConsumed 0 and dyUnconsumed 40, with behaviors taking 15: the outer parent is
        // told 15 consumed and 25 left, and records whatever it takes in consumed.
        dispatchNestedScroll(dxConsumed + ownConsumed[0], dyConsumed + ownConsumed[1],
            dxUnconsumed - ownConsumed[0], dyUnconsumed - ownConsumed[1], null, type, consumed)
        // Adding the behaviors' share last lets the child see the total taken by both levels.
        consumed[0] += ownConsumed[0]
        consumed[1] += ownConsumed[1]
    }

    /**
     * The outer parent gets first refusal of a pre-fling; if it takes it, the behaviors are not
     * asked at all.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean =
        dispatchNestedPreFling(velocityX, velocityY) || super.onNestedPreFling(target, velocityX, velocityY)

    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        // The behaviors see the fling first, and the outer parent is told it was consumed when
        // either the child or the behaviors consumed it.
        val handled = super.onNestedFling(target, velocityX, velocityY, consumed)
        return dispatchNestedFling(velocityX, velocityY, consumed || handled) || handled
    }

    // Child side: everything goes through the helper.

    override fun startNestedScroll(axes: Int): Boolean = childHelper.startNestedScroll(axes)

    /**
     * The type-aware forms are the ones the parent-side methods above call, so touch and non-touch
     * scrolls stay separate.
     */
    override fun startNestedScroll(axes: Int, type: Int): Boolean = childHelper.startNestedScroll(axes, type)

    override fun stopNestedScroll() = childHelper.stopNestedScroll()

    override fun stopNestedScroll(type: Int) = childHelper.stopNestedScroll(type)

    override fun hasNestedScrollingParent(): Boolean = childHelper.hasNestedScrollingParent()

    override fun hasNestedScrollingParent(type: Int): Boolean = childHelper.hasNestedScrollingParent(type)

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
                                      offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
                                      offsetInWindow: IntArray?, type: Int): Boolean =
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)

    /**
     * Used by onNestedScroll; the outer parent adds what it consumes into consumed.
     */
    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
                                      offsetInWindow: IntArray?, type: Int, consumed: IntArray) =
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type, consumed)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean =
        childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean =
        childHelper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean =
        childHelper.dispatchNestedPreFling(velocityX, velocityY)
}
