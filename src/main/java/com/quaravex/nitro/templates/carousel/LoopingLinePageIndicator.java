/*
 * Tracks the selected pager position by registering itself as the ViewPager's page change listener
 * and redraws on each change. The segment count comes from getPageCount and the lit segment from
 * getSelectedPage, both reused by the circle subclass. In infinity mode both are taken from the
 * amount and minimum position set by the caller instead of from the adapter.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A bar split into one segment per page, the current one in the selected colour.
 */
public class LoopingLinePageIndicator extends View implements PageIndicator {

    /**
     * Protected so the subclass draws with the same paints; selected starts as opaque white and
     * unselected as white at about half alpha.
     */
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentPosition;
    private boolean mInfinity;
    private int mInfinityPagesAmount;
    private int mMinimumPosition;

    public LoopingLinePageIndicator(Context context) {
        super(context);
        mSelectedPaint.setColor(0xFFFFFFFF);
        mUnselectedPaint.setColor(0x80FFFFFF);
    }

    public void setSelectedColor(int color) {
        mSelectedPaint.setColor(color);
        invalidate();
    }

    public void setUnselectedColor(int color) {
        mUnselectedPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the previous pager so it can no longer move this indicator; the new
        // viewPager must not be null.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // Seeded from the pager, since registering reports nothing until the page changes.
        mCurrentPosition = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs setViewPager to have run first. The position is stored here as well, so the redraw
        // does not wait for the pager's callback.
        mViewPager.setCurrentItem(item);
        mCurrentPosition = item;
        invalidate();
    }

    @Override
    public void setInfinity(boolean infinity) {
        mInfinity = infinity;
        invalidate();
    }

    @Override
    public void setInfinityPagesAmount(int amount) {
        mInfinityPagesAmount = amount;
        invalidate();
    }

    @Override
    public int getMinimumPosition() {
        return mMinimumPosition;
    }

    @Override
    public void setMinimumPosition(int minimumPosition) {
        mMinimumPosition = minimumPosition;
        invalidate();
    }

    /**
     * Scroll progress is ignored; the indicator only jumps when onPageSelected reports a page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The number of items of the pager's adapter, or the infinity pages amount.
     */
    protected int getPageCount() {
        if (mInfinity) {
            return mInfinityPagesAmount;
        }
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        // A looping adapter's getCount covers the repeated pages, so its real item count is used
        // instead.
        if (adapter instanceof LoopingPagerAdapter) {
            return ((LoopingPagerAdapter) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * count must be above 0. In infinity mode, pages past the last one stay on the last one.
     */
    protected int getSelectedPage(int count) {
        if (mInfinity) {
            // Example: with minimum 5 and 4 pages, position 7 gives 2, position 3 gives 0, and
            // position 20 gives 3.
            return Math.min(Math.max(mCurrentPosition - mMinimumPosition, 0), count - 1);
        }
        return IndexConverter.indexFromPosition(mCurrentPosition, count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count <= 0) {
            return;
        }
        int selected = getSelectedPage(count);
        // Float division, so segments of 300 px across 4 pages are 75 px each and no rounding gap
        // builds up at the end.
        float segmentWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float top = getPaddingTop();
        // Segments fill the full height between the top and bottom paddings.
        float bottom = getHeight() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * segmentWidth;
            canvas.drawRect(left, top, left + segmentWidth, bottom, i == selected ? mSelectedPaint : mUnselectedPaint);
        }
    }
}
