/*
 * Seven shared render-result callbacks, each built once in the static block with a fixed selector.
 * Each forwards the result object to one static handler on a screen, fragment, dialog builder or
 * recycler view. onResult does no work of its own beyond choosing that target, so each instance
 * carries only its selector.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableFragment;
import com.quaravex.nitro.templates.RenderableRecommendationDetailsActivity;
import com.quaravex.nitro.templates.RenderableRecyclerView;

public final /* synthetic */ class RenderCallbackDispatcher implements Renderable.RenderCallback {
    public static final /* synthetic */ RenderCallbackDispatcher developerDetailsCallback;
    public static final /* synthetic */ RenderCallbackDispatcher dialogCallback;
    public static final /* synthetic */ RenderCallbackDispatcher fragmentCallback;
    public static final /* synthetic */ RenderCallbackDispatcher gamesDetailsCallback;
    public static final /* synthetic */ RenderCallbackDispatcher mySubscriptionsCallback;
    public static final /* synthetic */ RenderCallbackDispatcher recommendationDetailsCallback;
    public static final /* synthetic */ RenderCallbackDispatcher recyclerViewCallback;
    /**
     * The static block assigns 0 through 6, in the same order as its field assignments.
     */
    public final /* synthetic */ int selector;

    static {
        developerDetailsCallback = new RenderCallbackDispatcher(0);
        gamesDetailsCallback = new RenderCallbackDispatcher(1);
        mySubscriptionsCallback = new RenderCallbackDispatcher(2);
        dialogCallback = new RenderCallbackDispatcher(3);
        fragmentCallback = new RenderCallbackDispatcher(4);
        recommendationDetailsCallback = new RenderCallbackDispatcher(5);
        recyclerViewCallback = new RenderCallbackDispatcher(6);
    }

    public /* synthetic */ RenderCallbackDispatcher(int n) {
        this.selector = n;
    }

    public final void onResult(Object object) {
        switch (this.selector) {
            // Selector 6 (recyclerViewCallback) lands here, as would any value outside 0..5.
            default:
                RenderableRecyclerView.onRenderResult(object);
                return;
            case 5:
                RenderableRecommendationDetailsActivity.ignore(object);
                return;
            case 4:
                RenderableFragment.reloadEventCallback(object);
                return;
            case 3:
                NitroDialogBuilder.notifyShowCallback(object);
                return;
            case 2:
                // onInitUiResult in turn delegates to the private handleInitUiResult of
                // RenderableMySubscriptionsActivity.
                RenderableMySubscriptionsActivity.onInitUiResult(object);
                return;
            case 1:
                RenderableGamesDetailsActivity.forwardMoreByDeveloperSection(object);
                return;
            // The last case needs no return; the method simply ends after the call.
            case 0:
                RenderableDeveloperDetailsActivity.onDeveloperDetailsResult(object);
        }
    }

}
