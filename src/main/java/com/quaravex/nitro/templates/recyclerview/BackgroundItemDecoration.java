/*
 * getItemOffsets reserves the extra space and onDraw paints into it, both keyed on adapter
 * position, so both agree on which child is first and which is last. ItemDecoration.onDraw runs
 * before the children draw, so the backgrounds sit behind the item content.
 */
package com.quaravex.nitro.templates.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts paddingTop px above the first item and paddingBottom px below the last, and draws the
 * first and last backgrounds behind those items including that space. A null background draws
 * nothing.
 */
public class BackgroundItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mFirstItemBackground;
    private final int mFirstItemPaddingTop;
    private final Drawable mLastItemBackground;
    private final int mLastItemPaddingBottom;

    public BackgroundItemDecoration(Drawable firstItemBackground, int firstItemPaddingTop,
                                    Drawable lastItemBackground, int lastItemPaddingBottom) {
        mFirstItemBackground = firstItemBackground;
        mFirstItemPaddingTop = firstItemPaddingTop;
        mLastItemBackground = lastItemBackground;
        mLastItemPaddingBottom = lastItemPaddingBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A child being removed reports NO_POSITION (−1), which the check against 0 already
        // excludes.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top += mFirstItemPaddingTop;
        }
        // The NO_POSITION guard matters when the item count is 0, since count − 1 would then be −1
        // and match. A single item is both first and last and gets both paddings.
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            outRect.bottom += mLastItemPaddingBottom;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so a background shows only while its item is laid
        // out on screen.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == 0 && mFirstItemBackground != null) {
                // Bounds extend upward over the reserved space: a child whose top is at 24 with
                // padding 24 gets a background starting at 0.
                mFirstItemBackground.setBounds(child.getLeft(), child.getTop() - mFirstItemPaddingTop, child.getRight(), child.getBottom());
                mFirstItemBackground.draw(canvas);
            }
            if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1 && mLastItemBackground != null) {
                // The bottom extends by the reserved padding below the last item.
                mLastItemBackground.setBounds(child.getLeft(), child.getTop(), child.getRight(), child.getBottom() + mLastItemPaddingBottom);
                mLastItemBackground.draw(canvas);
            }
        }
    }
}
