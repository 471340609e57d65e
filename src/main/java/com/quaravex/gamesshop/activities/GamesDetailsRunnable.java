/*
 * Deferred work for the games-details screen. Each instance holds the activity and a selector. run
 * calls one of five static forwarders on that activity: start refresh, retry fetch, parallel-call
 * done, header layout or description lines.
 */
package com.quaravex.gamesshop.activities;

public final /* synthetic */ class GamesDetailsRunnable implements Runnable {
    public final /* synthetic */ RenderableGamesDetailsActivity activity;
    public final /* synthetic */ int selector;

    public /* synthetic */ GamesDetailsRunnable(RenderableGamesDetailsActivity renderableGamesDetailsActivity, int n) {
        this.selector = n;
        this.activity = renderableGamesDetailsActivity;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            // Selector 4, and any value outside 0..3, runs the description-lines step.
            default:
                RenderableGamesDetailsActivity.forwardDescriptionLines(this.activity);
                return;
            case 3:
                RenderableGamesDetailsActivity.forwardGameHeaderLayout(this.activity);
                return;
            case 2:
                RenderableGamesDetailsActivity.forwardParallelCallDone(this.activity);
                return;
            case 1:
                RenderableGamesDetailsActivity.forwardRetryFetch(this.activity);
                return;
            // Selector 0 leaves the switch and starts the refresh below.
            case 0:
                break;
        }
        RenderableGamesDetailsActivity.forwardStartRefresh(this.activity);
    }
}
