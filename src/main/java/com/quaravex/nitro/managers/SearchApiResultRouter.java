/*
 * Forwards an API result with a captured string, sending it to UserManager.onSendUserDataResult
 * for kind 0 or to RenderableSearchResultsActivity.logSearchQueryResult for any other kind.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that forwards its result, with the captured string, to
 * UserManager (kind 0) or RenderableSearchResultsActivity.
 */
public final class SearchApiResultRouter
        implements APIManager.ApiManagerCallback,
                   Serializable {

    public final int kind;
    /**
     * Captured when the callback is built and passed unchanged as the first argument of whichever
     * handler runs, ahead of the result values.
     */
    public final String query;

    public SearchApiResultRouter(String query, int kind) {
        this.kind = kind;
        this.query = query;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        switch (kind) {
            case 0: UserManager.onSendUserDataResult(query, response, params, resultObj, contextData, requestCode); break;
            default: RenderableSearchResultsActivity.logSearchQueryResult(query, response, params, resultObj, contextData, requestCode); break;
        }
    }
}
