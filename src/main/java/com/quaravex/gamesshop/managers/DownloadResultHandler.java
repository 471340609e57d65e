/*
 * Receives an APIManager result and forwards it, with the state captured at construction, to one
 * of two routines. Kind 0 carries a GamesApplicationManager$17, a Context and a click callback for
 * a purchase result. Kind 1 carries a GamesApplicationManager, a Handler and a download operation.
 * The Object fields are cast back per kind, and the five result arguments follow the captured ones
 * in order.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.os.Handler;

import retrofit2.Call;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.download.DownloadRequest;

import java.io.Serializable;
import java.util.HashMap;

public final class DownloadResultHandler implements APIManager.ApiManagerCallback, Serializable {
    public final Object owner;
    /**
     * Holds a Context for kind 0 and a Handler for kind 1.
     */
    public final Object context;
    /**
     * Holds a Library.ClickCallback for kind 0 and a DownloadRequest.DownloadOperation for kind 1.
     */
    public final Object operation;
    public final HashMap params;
    public final int kind;
    public DownloadResultHandler(GamesApplicationManager$17 owner, Context context, Library.ClickCallback operation, HashMap params) {
        this.kind = 0;
        this.owner = owner;
        this.context = context;
        this.operation = operation;
        this.params = params;
    }
    public DownloadResultHandler(GamesApplicationManager owner, Handler context, DownloadRequest.DownloadOperation operation, HashMap params) {
        this.kind = 1;
        this.owner = owner;
        this.context = context;
        this.operation = operation;
        this.params = params;
    }

    @Override
    public final void onResult(Call response, HashMap responseResult, Object object1, Object object2, int i) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager$17.handlePurchaseResult((GamesApplicationManager$17) this.owner, (Context) this.context, (Library.ClickCallback) this.operation, this.params, response, responseResult, object1, object2, i);
                break;
            // Only kind 1 reaches here, because the constructors set no other kind.
            default:
                GamesApplicationManager.postDownloadOperationResult((GamesApplicationManager) this.owner, (Handler) this.context, (DownloadRequest.DownloadOperation) this.operation, this.params, response, responseResult, object1, object2, i);
                break;
        }
    }
}
