/*
 * ViewPager whose paging gestures can be switched off and whose wrap-content height grows to its
 * tallest page, never shorter than the screen.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quaravex.nitro.tools.Utils;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While false, both touch handlers return false without reaching the superclass, so no swipe
     * is intercepted or handled, and children still receive touches.
     */
    public boolean mSwipable = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return mSwipable && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return mSwipable && super.onTouchEvent(motionEvent);

    }

    public void setSwipeable(boolean swipeable) {
        mSwipable = swipeable;
    }

    /**
     * Wrap-content heights become the tallest page, but never less than the screen height in
     * pixels. EXACTLY specs pass through unchanged.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // at least fill the screen
            int maxHeight = (int) (Utils.getScreenHeightInDP() * getResources().getDisplayMetrics().density);
            // The height starts from the screen height in pixels, for example 640 dp at density
            // 2.625 gives 1680 px, and each page can only raise it.
            for(int i=0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height lets each page report its full natural height rather than
                // one capped by the parent.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                if (child.getMeasuredHeight() > maxHeight) {
                    maxHeight = child.getMeasuredHeight();
                }
            }
            // The chosen height becomes an EXACTLY spec for the final pass below.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
