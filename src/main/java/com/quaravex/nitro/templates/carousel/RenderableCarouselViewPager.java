/*
 * A ViewPager whose internal scroller is swapped by reflection for one that always uses a set
 * duration. In infinite mode it also refuses rightward swipes while the current page equals a
 * minimum position that only rises. Both touch hooks forward an event to ViewPager only when
 * canSwipe allows it, and otherwise report it as not consumed.
 */
package com.quaravex.nitro.templates.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class RenderableCarouselViewPager extends ViewPager {

    private FixedSpeedScroller mScroller = null;
    private boolean mEnabled;
    private float mInitX = 0;
    private int mMinimumPosition = 0;

    private boolean mIsInfinite = false;

    public RenderableCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RenderableCarouselViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * Disabled paging blocks every event, and finite mode allows every event. In infinite mode the
     * x position is recorded on down, and a move to the right of that point is blocked at the
     * minimum. Example: minimum 7, current item 7, finger moving from x 100 to 140 is blocked;
     * leftward moves always pass.
     */
    private boolean canSwipe(MotionEvent ev) {

        boolean canSwipe = true;
        if (!mEnabled) {
            canSwipe = false;
        } else if (!mIsInfinite) {
            canSwipe = true;
        } else {

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mInitX = ev.getX();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

                try {

                    if (ev.getX() - mInitX > 0) {
                        // Move to the right

                        int currentPagerPosition = this.getCurrentItem();

                        if (currentPagerPosition == mMinimumPosition) {
                            canSwipe = false;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return canSwipe;
    }

    private void init() {

        mEnabled = true;
        // Replace ViewPager's private scroller so the scroll duration can be fixed
        try {

            Class<?> viewpager = ViewPager.class;
            // If the field lookup or assignment fails, the exception is swallowed and mScroller
            // stays null, so setScrollDuration has no effect.
            Field scroller = viewpager.getDeclaredField("mScroller");

            scroller.setAccessible(true);
            mScroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator());
            scroller.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    public boolean isInfinite() {
        return mIsInfinite;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (this.canSwipe(ev)) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (this.canSwipe(ev)) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public void setIsInfinite(boolean isInfinite) {
        mIsInfinite = isInfinite;
    }

    public void setMinimumPosition(int minimumPosition) {
        // Lower values are ignored: setting 7 and then 4 leaves the minimum at 7.
        mMinimumPosition = Math.max(minimumPosition, mMinimumPosition);
    }

    public void setPagingEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setScrollDuration(int duration) {
        if (mScroller != null) {
            mScroller.setScrollDuration(duration);
        }
    }

    /**
     * A Scroller that replaces any requested duration with mDuration, which defaults to 300 ms, in
     * both startScroll overloads.
     */
    public class FixedSpeedScroller extends Scroller {

        private int mDuration = 300; // Default duration

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public void setScrollDuration(int duration) {
            mDuration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
