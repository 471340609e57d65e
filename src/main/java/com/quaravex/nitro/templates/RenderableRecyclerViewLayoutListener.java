/*
 * Waits for the recycler view's first global layout, adds its background item decoration, then
 * unregisters itself. As a result, the decoration is added once for each time this listener is
 * registered.
 */
package com.quaravex.nitro.templates;

import android.view.ViewTreeObserver;

class RenderableRecyclerViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final RenderableRecyclerView renderableRecyclerView;

    public RenderableRecyclerViewLayoutListener(RenderableRecyclerView renderableRecyclerView) {
        this.renderableRecyclerView = renderableRecyclerView;
    }

    @Override
    public void onGlobalLayout() {
        // Add the background decoration once the layout has been done.
        renderableRecyclerView.addItemDecoration(renderableRecyclerView.mBackgroundItemDecoration);

        // Avoid continued layout events.
        renderableRecyclerView.mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
