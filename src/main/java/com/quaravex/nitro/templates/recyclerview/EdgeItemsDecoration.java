package com.quaravex.nitro.templates.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds startEdge px before the first item and endEdge px after the last one, along the list's
 * orientation (left and right for a horizontal list, top and bottom otherwise).
 */
public class EdgeItemsDecoration extends RecyclerView.ItemDecoration {

    private final int mStartEdge;
    private final int mEndEdge;

    public EdgeItemsDecoration(int startEdge, int endEdge) {
        mStartEdge = startEdge;
        mEndEdge = endEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int start = position == 0 ? mStartEdge : 0;
        int end = position == state.getItemCount() - 1 ? mEndEdge : 0;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            outRect.left += start;
            outRect.right += end;
        } else {
            outRect.top += start;
            outRect.bottom += end;
        }
    }
}
