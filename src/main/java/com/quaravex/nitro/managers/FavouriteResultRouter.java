/*
 * Forwards an API result to an instance method of a captured FavouriteManager: onArticleAdded for
 * kind 0 and onArticleRemoved for every other kind.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that forwards its result, with the captured manager and
 * request parameters, to FavouriteManager.
 */
public final class FavouriteResultRouter
        implements APIManager.ApiManagerCallback,
                   Serializable {

    public final int kind;
    public final FavouriteManager manager;
    /**
     * Parameters captured when the callback is built, kept apart from the params argument that
     * arrives with the result.
     */
    public final HashMap params;

    public FavouriteResultRouter(FavouriteManager manager, HashMap params, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.params = params;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        switch (kind) {
            // this.params is the captured map and the bare params is the callback argument. Both
            // reach the handler in this order, so the two must not be swapped.
            case 0: manager.onArticleAdded(this.params, response, params, resultObj, contextData, requestCode); break;
            default: manager.onArticleRemoved(this.params, response, params, resultObj, contextData, requestCode); break;
        }
    }
}
