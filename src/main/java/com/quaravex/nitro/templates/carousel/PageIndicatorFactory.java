/*
 * Builds the page indicator view for a carousel that sits inside a ConstraintLayout. It picks a
 * line or circle style, gives the view a generated id, and pins it to the bottom of its parent.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.R;

public final class PageIndicatorFactory {

    public static PageIndicator createLineIndicator(Context context) {
        LoopingLinePageIndicator lineIndicator = new LoopingLinePageIndicator(context);
        lineIndicator.setId(View.generateViewId());

        // getDimension returns a pixel float and the cast truncates it. The line indicator is
        // exactly this tall.
        int indicatorHeight = (int) context.getResources().getDimension(R.dimen.page_indicator_height);
        ConstraintLayout.LayoutParams indicatorParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, indicatorHeight);
        indicatorParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // The top is anchored to the bottom of the view with id view_pager, so the line sits
        // directly under the pager in the same parent.
        indicatorParams.topToBottom = R.id.view_pager;
        indicatorParams.height = indicatorHeight;
        lineIndicator.setLayoutParams(indicatorParams);
        lineIndicator.setSelectedColor(context.getResources().getColor(R.color.colorAccent));
        lineIndicator.setUnselectedColor(context.getResources().getColor(R.color.indicatorUnselected));
        lineIndicator.setBackgroundColor(context.getResources().getColor(R.color.white));
        return lineIndicator;
    }

    public static PageIndicator createIndicator(PageIndicator.IndicatorType indicatorType, Context context) {
        switch (indicatorType) {
            case LINE:
                return PageIndicatorFactory.createLineIndicator(context);
            case CIRCLE:
                LoopingCirclePageIndicator pageIndicator = new LoopingCirclePageIndicator(context);
                pageIndicator.setId(View.generateViewId());
                int indicatorHeight = (int) context.getResources().getDimension(R.dimen.page_indicator_height);
                // The circle indicator wraps its content instead. The same dimension is reused as
                // a bottom margin and as top padding, so the circles sit above the parent's bottom
                // edge rather than touching it.
                ConstraintLayout.LayoutParams indicatorParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                indicatorParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                indicatorParams.bottomMargin = indicatorHeight;
                pageIndicator.setLayoutParams(indicatorParams);
                pageIndicator.setPaddingRelative(0, indicatorHeight, 0, 0);
                return pageIndicator;
        }

        // Reached for any type other than LINE or CIRCLE, so the line style is the fallback.
        return PageIndicatorFactory.createLineIndicator(context);
    }
}
