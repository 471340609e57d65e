/*
 * Feeds every touch event to a GestureDetector and acts only on its fling callback. The
 * displacement between the gesture's first and last events picks the dominant axis, and that
 * axis's distance and velocity thresholds decide whether the fling counts. A counted fling runs
 * the action for its direction only when that direction is enabled and has an action, and only
 * then reports it handled. Builder writes straight into one listener instance, so build returns
 * that same object and later setter calls still change it.
 */
package com.quaravex.nitro.templates.gestures;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs an action when the view is flung left, right, up or down. A fling counts when it travels
 * further than the swipe threshold (px) and is faster than the velocity threshold (px/s) along its
 * main axis, and its direction is enabled. Built with Builder.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Used for both axes when the Builder setters are not called.
     */
    private static final int DEFAULT_SWIPE_THRESHOLD = 100;
    private static final int DEFAULT_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mGestureDetector;
    private int mHorizontalSwipeThreshold = DEFAULT_SWIPE_THRESHOLD;
    private int mVerticalSwipeThreshold = DEFAULT_SWIPE_THRESHOLD;
    private int mHorizontalVelocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    private int mVerticalVelocityThreshold = DEFAULT_VELOCITY_THRESHOLD;
    /**
     * Directions start disabled, so a Builder that sets only actions never fires any of them.
     */
    private boolean mSwipeToLeftEnabled;
    private boolean mSwipeToTopEnabled;
    private boolean mSwipeToRightEnabled;
    private boolean mSwipeToBottomEnabled;
    private Runnable mOnSwipeLeftAction;
    private Runnable mOnSwipeTopAction;
    private Runnable mOnSwipeRightAction;
    private Runnable mOnSwipeBottomAction;

    /**
     * Private, so instances come only from Builder.
     */
    private OnSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A gesture is only followed to its fling when its down event is taken.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be null, in which case the fling is ignored.
                return e1 != null && onSwipe(e2.getX() - e1.getX(), e2.getY() - e1.getY(), velocityX, velocityY);
            }
        });
    }

    private boolean onSwipe(float dx, float dy, float velocityX, float velocityY) {
        // Example: dx = −150 and dy = 40 make it horizontal; with |dx| above 100 and a velocityX
        // of −800 it goes left. When |dx| equals |dy| the vertical branch is taken.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) > mHorizontalSwipeThreshold && Math.abs(velocityX) > mHorizontalVelocityThreshold) {
                // Screen x grows to the right and y grows downward, so a negative dx is leftward
                // and a negative dy is upward.
                return dx < 0 ? run(mSwipeToLeftEnabled, mOnSwipeLeftAction) : run(mSwipeToRightEnabled, mOnSwipeRightAction);
            }
        } else if (Math.abs(dy) > mVerticalSwipeThreshold && Math.abs(velocityY) > mVerticalVelocityThreshold) {
            return dy < 0 ? run(mSwipeToTopEnabled, mOnSwipeTopAction) : run(mSwipeToBottomEnabled, mOnSwipeBottomAction);
        }
        // A fling that fails the thresholds of its dominant axis is not tried on the other axis.
        return false;
    }

    /**
     * Returns true only when the action actually ran, so a disabled or action-less direction
     * reports the fling unhandled.
     */
    private static boolean run(boolean enabled, Runnable action) {
        if (enabled && action != null) {
            action.run();
            return true;
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's result is returned, and since onDown always accepts, down events are
        // consumed here and the view's own onTouchEvent does not run for them.
        return mGestureDetector.onTouchEvent(event);
    }

    public static class Builder {
        private final OnSwipeTouchListener mListener;

        public Builder(Context context) {
            mListener = new OnSwipeTouchListener(context);
        }

        public Builder setHorizontalSwipeThreshold(int threshold) {
            mListener.mHorizontalSwipeThreshold = threshold;
            return this;
        }

        public Builder setVerticalSwipeThreshold(int threshold) {
            mListener.mVerticalSwipeThreshold = threshold;
            return this;
        }

        public Builder setHorizontalVelocityThreshold(int threshold) {
            mListener.mHorizontalVelocityThreshold = threshold;
            return this;
        }

        public Builder setVerticalVelocityThreshold(int threshold) {
            mListener.mVerticalVelocityThreshold = threshold;
            return this;
        }

        public Builder setSwipeToLeftEnabled(boolean enabled) {
            mListener.mSwipeToLeftEnabled = enabled;
            return this;
        }

        public Builder setSwipeToTopEnabled(boolean enabled) {
            mListener.mSwipeToTopEnabled = enabled;
            return this;
        }

        public Builder setSwipeToRightEnabled(boolean enabled) {
            mListener.mSwipeToRightEnabled = enabled;
            return this;
        }

        public Builder setSwipeToBottomEnabled(boolean enabled) {
            mListener.mSwipeToBottomEnabled = enabled;
            return this;
        }

        public Builder setOnSwipeLeftAction(Runnable action) {
            mListener.mOnSwipeLeftAction = action;
            return this;
        }

        public Builder setOnSwipeTopAction(Runnable action) {
            mListener.mOnSwipeTopAction = action;
            return this;
        }

        public Builder setOnSwipeRightAction(Runnable action) {
            mListener.mOnSwipeRightAction = action;
            return this;
        }

        public Builder setOnSwipeBottomAction(Runnable action) {
            mListener.mOnSwipeBottomAction = action;
            return this;
        }

        /**
         * Returns the instance built up by the setters, not a copy.
         */
        public OnSwipeTouchListener build() {
            return mListener;
        }
    }
}
