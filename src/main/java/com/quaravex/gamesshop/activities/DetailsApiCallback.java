/*
 * Adapts API manager responses for the games details screen. The int kind picks which static
 * forward method of RenderableGamesDetailsActivity receives the activity plus all five result
 * arguments, unchanged.
 */
package com.quaravex.gamesshop.activities;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

public final class DetailsApiCallback implements APIManager.ApiManagerCallback, Serializable {

    public final RenderableGamesDetailsActivity activity;
    public final int kind;
    public DetailsApiCallback(RenderableGamesDetailsActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override
    public void onResult(Call response, HashMap map, Object data, Object extra, int code) {
        // Kind 0 routes structure results, 1 routes rating results and 2 routes wallet article
        // results. Kind 3, or any other value, goes to favorites, so an unknown kind is treated as
        // a favorite result.
        switch (kind) {
            case 0: RenderableGamesDetailsActivity.forwardStructureResult(activity, response, map, data, extra, code); break;
            case 1: RenderableGamesDetailsActivity.forwardRatingResult(activity, response, map, data, extra, code); break;
            case 2: RenderableGamesDetailsActivity.forwardWalletArticleResult(activity, response, map, data, extra, code); break;
            default: RenderableGamesDetailsActivity.forwardFavoriteResult(activity, response, map, data, extra, code); break;
        }
    }
}
