/*
 * Listens to the ChangeBounds animation that runs when an expandable cell is toggled. When the
 * animation ends, it recomputes the bottom separator of the row above the toggled row, refreshes
 * that row, and posts a smooth scroll to the toggled row. It reads the adapter's item list and
 * parent view, so a view holder must have been created first.
 */
package com.quaravex.nitro.templates;

import android.transition.Transition;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

class RenderableRecyclerViewAdapter$1 implements Transition.TransitionListener {
    public final RenderableRecyclerViewAdapter adapter;
    public final int position;

    public RenderableRecyclerViewAdapter$1(RenderableRecyclerViewAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static void scrollToPosition(RenderableRecyclerViewAdapter$1 listener, int position) {
        ((RecyclerView) listener.adapter.mParent).smoothScrollToPosition(position);
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        int index = position;
        // Position 0 has no row above it, so nothing is recomputed there. Otherwise the upper
        // row's separator shows if either row is expanded; for example, at position 3 with row 2
        // collapsed and row 3 expanded, row 2's separator becomes visible.
        if (index > 0) {
            adapter.mValues.get(index - 1).mBottomSeparatorVisible = adapter.mValues.get(position - 1).mExpanded == 1
                    | adapter.mValues.get(position).mExpanded == 1;
            adapter.notifyItemChanged(position - 1);
        }
        ViewGroup group = adapter.mParent;
        int unusedPosition = position;
        // Posting runs the scroll on a later pass of the main loop, after this callback has
        // returned.
        group.post(() -> scrollToPosition(this, position));
        // The same ChangeBounds is reused for later clicks on this bound view, so the listener
        // removes itself to avoid running again.
        transition.removeListener(this);
    }

    @Override
    public void onTransitionCancel(Transition transition) {}

    @Override
    public void onTransitionPause(Transition transition) {}

    @Override
    public void onTransitionResume(Transition transition) {}

    @Override
    public void onTransitionStart(Transition transition) {}
}
