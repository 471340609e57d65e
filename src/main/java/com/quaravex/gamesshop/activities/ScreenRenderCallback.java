/*
 * Seven shared render callbacks, each built once with a selector from 0 to 6. Each routes a render
 * result to one static handler: games details, category structure, dialog, purchase history,
 * recycler view or search results. Selector 3 does nothing with the result. Each instance carries
 * only its selector, and onResult only chooses the target.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.gamesshop.templates.RenderableCategoryActivity;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderablePurchaseHistoryActivity;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

public final /* synthetic */ class ScreenRenderCallback implements Renderable.RenderCallback {
    public static final /* synthetic */ ScreenRenderCallback categoryCallback;
    public static final /* synthetic */ ScreenRenderCallback dialogCallback;
    public static final /* synthetic */ ScreenRenderCallback emptyCallback;
    public static final /* synthetic */ ScreenRenderCallback gamesDetailsCallback;
    public static final /* synthetic */ ScreenRenderCallback purchaseHistoryCallback;
    public static final /* synthetic */ ScreenRenderCallback recyclerViewCallback;
    public static final /* synthetic */ ScreenRenderCallback searchResultsCallback;
    public final /* synthetic */ int selector;

    static {
        gamesDetailsCallback = new ScreenRenderCallback(0);
        categoryCallback = new ScreenRenderCallback(1);
        dialogCallback = new ScreenRenderCallback(2);
        emptyCallback = new ScreenRenderCallback(3);
        purchaseHistoryCallback = new ScreenRenderCallback(4);
        recyclerViewCallback = new ScreenRenderCallback(5);
        searchResultsCallback = new ScreenRenderCallback(6);
    }

    public /* synthetic */ ScreenRenderCallback(int n) {
        this.selector = n;
    }

    public final void onResult(Object object) {
        switch (this.selector) {
            // Selector 6 (searchResultsCallback) lands here, as would any value outside 0..5.
            default:
                RenderableSearchResultsActivity.ignoreResponse(object);
                return;
            case 5:
                RenderableRecyclerView.onRenderCallbackResult(object);
                return;
            case 4:
                RenderablePurchaseHistoryActivity.ignore(object);
                return;
            // Selector 3 (emptyCallback) drops the result without any call.
            case 3:
                return;
            // The cases are listed out of numeric order, but a switch matches by value, so
            // selector 0 still reaches the games-details forwarder.
            case 0:
                RenderableGamesDetailsActivity.forwardRenderResult(object);
                return;
            case 2:
                NitroDialogBuilder.notifyShowAltCallback(object);
                return;
            // The last case needs no return; the method ends after the call.
            case 1:
                RenderableCategoryActivity.consumeStructure(object);
        }
    }

}
