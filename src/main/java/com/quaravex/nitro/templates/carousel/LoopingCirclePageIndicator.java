/*
 * Keeps the parent indicator's pager tracking, page counting and paints and replaces only
 * measuring and drawing. Radius and gap are converted from dp to pixels once, at construction.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A centred row of dots, one per page, the current one in the selected colour. Its height is one
 * dot plus the padding.
 */
public class LoopingCirclePageIndicator extends LoopingLinePageIndicator {

    private static final float RADIUS_DP = 4f;
    private static final float GAP_DP = 8f;

    private final float mRadius;
    private final float mGap;

    public LoopingCirclePageIndicator(Context context) {
        super(context);
        // At density 3 the radius is 12 px and the gap 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height ignores the page count, and the width asks only for the suggested
        // minimum, leaving the rest to the measure spec.
        int height = getPaddingTop() + getPaddingBottom() + Math.round(2 * mRadius);
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        int selected = getSelectedPage(count);
        // Example: 3 dots of radius 12 with gap 24 give 3 × 24 + 2 × 24 = 120 px; in a 300 px
        // content width the first centre sits at (300 − 120) / 2 + 12 = 102 px past the left
        // padding.
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float cx = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        float cy = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx, cy, mRadius, i == selected ? mSelectedPaint : mUnselectedPaint);
            // Each step moves one diameter plus one gap to the next centre.
            cx += 2 * mRadius + mGap;
        }
    }
}
