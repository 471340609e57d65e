/*
 * Deferred action that either scrolls a recycler adapter's scroll helper to a position or
 * refreshes a navigation view's rendered tab at a position; the constructor picks the path by
 * target type.
 */
package com.quaravex.nitro.templates;

public final class TabSelectionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int position;

    public TabSelectionRunnable(RenderableTabsNavigationView navigationView, int position) {
        this.kind = 1;
        this.target = navigationView;
        this.position = position;
    }

    public TabSelectionRunnable(RenderableRecyclerViewAdapter.ScrollHelper helper, int position) {
        this.kind = 0;
        this.target = helper;
        this.position = position;
    }

    @Override
    public final void run() {
        // Kind 0 comes only from the ScrollHelper constructor, so the default branch always holds
        // a navigation view.
        switch (this.kind) {
            case 0:
                RenderableRecyclerViewAdapter.ScrollHelper.scrollToPosition((RenderableRecyclerViewAdapter.ScrollHelper) this.target, this.position);
                break;
            default:
                RenderableTabsNavigationView.refreshRenderedTab((RenderableTabsNavigationView) this.target, this.position);
        }
    }
}
