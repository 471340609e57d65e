/*
 * Routes clicks on the games-details screen to one of seven static forwarders on
 * RenderableGamesDetailsActivity: subscribe, share, initial rating, already rated, uninstall,
 * cancel or editing rating. The selector given at construction chooses the forwarder. The clicked
 * view and the stored activity are passed on unchanged.
 */
package com.quaravex.gamesshop.activities;

import android.view.View;

public final /* synthetic */ class GamesDetailsClickListener implements View.OnClickListener {

    public final /* synthetic */ RenderableGamesDetailsActivity activity;
    public final /* synthetic */ int selector;

    /**
     * Every branch stores the same activity, so the selector only matters later, in onClick.
     */
    public /* synthetic */ GamesDetailsClickListener(RenderableGamesDetailsActivity activity, int n) {
        this.selector = n;
        switch (n) {
            case 4:
                this.activity = activity;
                break;
            case 3:
                this.activity = activity;
                break;
            case 1:
                this.activity = activity;
                break;
            default:
                this.activity = activity;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            // Selector 6, and any value outside 0..5, opens editing of the rating.
            default:
                RenderableGamesDetailsActivity.forwardEditingRatingClick(this.activity, view);
                return;
            case 5:
                RenderableGamesDetailsActivity.forwardCancelClick(this.activity, view);
                return;
            case 4:
                RenderableGamesDetailsActivity.forwardUninstallClick(this.activity, view);
                return;
            case 3:
                RenderableGamesDetailsActivity.forwardAlreadyRatedClick(this.activity, view);
                return;
            case 2:
                RenderableGamesDetailsActivity.forwardInitialRatingClick(this.activity, view);
                return;
            case 1:
                RenderableGamesDetailsActivity.forwardShareClick(this.activity, view);
                return;
            // Selector 0 breaks out of the switch and falls to the subscribe forwarder below it.
            case 0:
                break;
        }
        RenderableGamesDetailsActivity.forwardSubscribeClick(this.activity, view);
    }
}
