/*
 * Passes a render result to the games details activity. Kind 0 sends it to the banner handler, and
 * any other kind sends it to the section loading handler.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;

public final class RenderCallbackForwarder implements Renderable.RenderCallback {

    public final int kind;
    public final RenderableGamesDetailsActivity activity;

    public RenderCallbackForwarder(RenderableGamesDetailsActivity parent, int kind) {
        this.kind = kind;
        activity = parent;
    }

    @Override
    public void onResult(Object result) {
        switch (kind) {
            case 0: RenderableGamesDetailsActivity.forwardBannerResult(activity, result); break;
            default: RenderableGamesDetailsActivity.forwardLoadSectionsResult(activity, result); break;
        }
    }
}
