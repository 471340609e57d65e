package com.quaravex.gamesshop.templates.coordinatorbehavior

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaravex.gamesshop.templates.DynamicGamePromoButton
import com.quaravex.gamesshop.templates.RenderableSubscriptionVideoView
import com.quaravex.nitro.R
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar

/**
 * Behavior intended to find a subscription promo bar in a layout and restrict it from being displayed
 * when the promo bar button represented in any of the subscription video views in the parent
 * RecyclerView is still visible.
 */

class SubscriptionPromoBarBehavior : CoordinatorLayout.Behavior<View> {

    /**
     * Looked up lazily inside the child on the first nested scroll, then reused.
     */
    var promoBar: View? = null

    constructor() : super()

    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Horizontal scrolls return false, so onNestedScroll is not called for them.
     */
    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View,
                                     target: View, nestedScrollAxes: Int, type: Int): Boolean =
            nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL

    /**
     * Reused between scroll events. It must be empty at the start of each pass and is cleared at
     * the end of it.
     */
    val buttonVisibilities = mutableListOf<Boolean>()

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int,
                                dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // initialize promo bar variable if needed
        if (promoBar == null) promoBar = child.findViewById(R.id.subscription_promo_bar_root)

        if ((promoBar as RenderableSubscriptionPromoBar).shouldShowPromoBar) {
            when (target) {
                is RecyclerView -> {
                    if (target.layoutManager is LinearLayoutManager) {
                        val layoutManager = target.layoutManager as LinearLayoutManager
                        if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                            var firstVisiblePos = layoutManager.findFirstVisibleItemPosition()
                            val lastVisiblePos = layoutManager.findLastVisibleItemPosition()

                            // NO_POSITION means nothing is laid out. Returning here leaves the
                            // list empty and the bar unchanged.
                            if (firstVisiblePos == RecyclerView.NO_POSITION || lastVisiblePos == RecyclerView.NO_POSITION)
                                return

                            // find all subscription video views in the visible section of the parent list
                            // and check whether their promo button (if any) is visible...
                            while (firstVisiblePos <= lastVisiblePos) {
                                layoutManager.findViewByPosition(firstVisiblePos)?.let { view ->
                                    if (view is RenderableSubscriptionVideoView) {
                                        (view.findViewById<DynamicGamePromoButton>(R.id.button))?.let { button ->
                                            val rect = Rect()
                                            target.getHitRect(rect)

                                            // True if any part of the button lies within the
                                            // visible area.
                                            buttonVisibilities += button.getLocalVisibleRect(rect)
                                        }
                                    }
                                }
                                firstVisiblePos++
                            }

                            // ...so that we can use the result in determining whether promo bar should be displayed
                            val showButtonInside = buttonVisibilities.any { it }
                            (promoBar as RenderableSubscriptionPromoBar).apply {
                                actionButtonIsVisibleInParent = showButtonInside
                                // The animation runs only when the current visibility equals
                                // showButtonInside. That is, the bar is visible while a button
                                // shows, or hidden while none does. When they already differ,
                                // nothing is animated.
                                if ((visibility == View.VISIBLE) == showButtonInside) {
                                    animateVisibility(showButtonInside)
                                }
                            }
                            // Reset so results from this pass do not carry into the next scroll
                            // event.
                            buttonVisibilities.clear()
                        }
                    }
                }
            }
        }
    }
}
