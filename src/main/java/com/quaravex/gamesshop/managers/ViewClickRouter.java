/*
 * Adapts View.OnClickListener to eleven kinds of target, each with its own constructor overload
 * that fixes kind. onClick casts the stored target back to the overload's type and passes it, with
 * the clicked View, to the static handler for that target. Targets include dialogs, rendered
 * templates, a Runnable and a Snackbar. Only one target is stored, so each instance serves exactly
 * one target.
 */
package com.quaravex.gamesshop.managers;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.TrackSelectionDialog;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.templates.RenderableHeaderList;
import com.quaravex.nitro.templates.RenderableOverlayBanner;
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;
import com.quaravex.nitro.templates.RenderableSubscriptionCard;
import com.quaravex.nitro.templates.RenderableVideoView;
import com.quaravex.nitro.tools.Utils;

public final class ViewClickRouter implements View.OnClickListener {
    public final int kind;
    /**
     * Typed Object because it holds whichever of the eleven types the constructor took, and kind
     * records which one.
     */
    public final Object target;
    /**
     * Java picks the overload, and so the kind, at compile time from the argument's static type.
     * An argument that is both a Refreshable and a Runnable is ambiguous and needs a cast at the
     * call site.
     */
    public ViewClickRouter(Refreshable target) {
        this.kind = 0;
        this.target = target;
    }
    public ViewClickRouter(Runnable target) {
        this.kind = 1;
        this.target = target;
    }
    public ViewClickRouter(NitroDialog target) {
        this.kind = 2;
        this.target = target;
    }
    public ViewClickRouter(TrackSelectionDialog target) {
        this.kind = 3;
        this.target = target;
    }
    public ViewClickRouter(RenderableHeaderList target) {
        this.kind = 4;
        this.target = target;
    }
    public ViewClickRouter(RenderableOverlayBanner target) {
        this.kind = 5;
        this.target = target;
    }
    public ViewClickRouter(RenderableRecyclerViewAdapter.CellHolder target) {
        this.kind = 6;
        this.target = target;
    }
    public ViewClickRouter(RenderableSearchResultsActivity target) {
        this.kind = 7;
        this.target = target;
    }
    public ViewClickRouter(RenderableSubscriptionCard target) {
        this.kind = 8;
        this.target = target;
    }
    public ViewClickRouter(RenderableVideoView target) {
        this.kind = 9;
        this.target = target;
    }
    public ViewClickRouter(Snackbar target) {
        this.kind = 10;
        this.target = target;
    }

    /**
     * Every branch passes the clicked view as the second argument and returns nothing.
     */
    @Override
    public final void onClick(View viewParam) {
        switch (this.kind) {
            case 0:
                // Kinds 0 and 1 go to FlavorDelegate in this package, which is why it needs no
                // import.
                FlavorDelegate.finishActivityOnClick((Refreshable) this.target, viewParam);
                break;
            case 1:
                FlavorDelegate.runOnClick((Runnable) this.target, viewParam);
                break;
            case 2:
                // Kinds 2 to 9 each call a static method on the target's own class and pass the
                // target back in.
                NitroDialog.invokeOnShowPositiveClick((NitroDialog) this.target, viewParam);
                break;
            case 3:
                TrackSelectionDialog.onSelectionClick((TrackSelectionDialog) this.target, viewParam);
                break;
            case 4:
                RenderableHeaderList.handleMoreButtonClick((RenderableHeaderList) this.target, viewParam);
                break;
            case 5:
                RenderableOverlayBanner.onActionButtonClick((RenderableOverlayBanner) this.target, viewParam);
                break;
            case 6:
                RenderableRecyclerViewAdapter.CellHolder.handleItemClick((RenderableRecyclerViewAdapter.CellHolder) this.target, viewParam);
                break;
            case 7:
                RenderableSearchResultsActivity.handleBackClick((RenderableSearchResultsActivity) this.target, viewParam);
                break;
            case 8:
                RenderableSubscriptionCard.handleDialogSubscriptionClick((RenderableSubscriptionCard) this.target, viewParam);
                break;
            case 9:
                RenderableVideoView.runCancelNextTimer((RenderableVideoView) this.target, viewParam);
                break;
            // Only kind 10, from the Snackbar overload, reaches here.
            default:
                Utils.dismissSnackbar((Snackbar) this.target, viewParam);
                break;
        }
    }
}
