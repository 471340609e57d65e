package com.quaravex.gamesshop.templates.coordinatorbehavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.quaravex.nitro.templates.RenderableRecyclerView
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar

/**
 * Behavior intended to find a subscription promo bar in a layout and adapt the view it is put to the
 * promo bar so that the view bottom's padding is updated when promo bar is displayed or has content changed.
 */

class PromoBarBottomPaddingBehavior : CoordinatorLayout.Behavior<View> {

    constructor() {}
    @Suppress("unused")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Only the promo bar drives this behaviour; changes to other siblings do not call
     * onDependentViewChanged.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean
            = dependency is RenderableSubscriptionPromoBar

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        val promoBarHeight = dependency.height
        if (child is RenderableRecyclerView) {
            if ((dependency as RenderableSubscriptionPromoBar).shouldShowPromoBar) {
                // A RecyclerView gets space through a last-item decoration rather than padding.
                child.addLastItemDecoration(promoBarHeight)
            } else {
                child.removeLastItemDecoration()
            }
            // Height is reapplied on every change, so resizing of the promo bar content is
            // followed.
            child.changeLastItemDecorationHeight(promoBarHeight)
        } else if (child is NestedScrollView) {
            // For a NestedScrollView the space goes on the bottom padding of its last child.
            val lastItem: View = child.getChildAt(child.childCount - 1)
            if ((dependency as RenderableSubscriptionPromoBar).shouldShowPromoBar) {
                // Padding is only set when it differs, because setPadding requests a new layout.
                if (lastItem.paddingBottom != promoBarHeight) {
                    lastItem.setPadding(lastItem.paddingLeft, lastItem.paddingTop, lastItem.paddingRight, promoBarHeight)
                }
            } else {
                if (lastItem.paddingBottom != 0) {
                    lastItem.setPadding(lastItem.paddingLeft, lastItem.paddingTop, lastItem.paddingRight, 0)
                }
            }
        }
        // True tells CoordinatorLayout the child's layout may have changed.
        return true
    }
}
