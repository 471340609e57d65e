/*
 * Keeps the manager, request key, context, params and callback of a pending API call. When
 * APIManager reports the result, it hands the captured and result values to the matching
 * GamesApplicationManager routine: kind 0 to the payment options routine and kind 1 to the wallet
 * article id routine.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import retrofit2.Call;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

public final class GamesApiResultHandler implements APIManager.ApiManagerCallback, Serializable {
    public final GamesApplicationManager manager;
    public final String requestKey;
    public final Context context;
    public final HashMap params;
    public final Library.ClickCallback callback;
    public final int kind;
    /**
     * Both constructors take the same five types and differ only in the order of params and
     * context, and that order is what picks kind 0 or kind 1. Swapping those two arguments at a
     * call site changes which routine runs.
     */
    public GamesApiResultHandler(GamesApplicationManager manager, String requestKey, Context context, HashMap params, Library.ClickCallback callback) {
        this.kind = 0;
        this.manager = manager;
        this.requestKey = requestKey;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }
    public GamesApiResultHandler(GamesApplicationManager manager, String requestKey, HashMap params, Context context, Library.ClickCallback callback) {
        this.kind = 1;
        this.manager = manager;
        this.requestKey = requestKey;
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Appends the five result values after the captured ones; params3 is the result map and is
     * kept separate from the captured params.
     */
    @Override
    public final void onResult(Call response, HashMap params3, Object object1, Object object2, int i) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onPaymentOptionsResult(this.manager, this.requestKey, this.context, this.params, this.callback, response, params3, object1, object2, i);
                break;
            // Only kind 1 reaches here.
            default:
                GamesApplicationManager.onWalletArticleIdResult(this.manager, this.requestKey, this.params, this.context, this.callback, response, params3, object1, object2, i);
                break;
        }
    }
}
