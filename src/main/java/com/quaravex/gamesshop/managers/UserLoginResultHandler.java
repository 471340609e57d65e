/*
 * Keeps the state of one of two pending requests and forwards the APIManager result with it. Kind
 * 0 serves a GamesApplicationManager delivery url request through a static routine. Kind 1 serves
 * a UserManager auto login through an instance method on that manager. Field roles differ per
 * kind, so the Object fields are cast back per kind.
 */
package com.quaravex.gamesshop.managers;

import android.app.Dialog;
import android.content.Context;

import retrofit2.Call;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.managers.UserManager;

import java.io.Serializable;
import java.util.HashMap;

public final class UserLoginResultHandler implements APIManager.ApiManagerCallback, Serializable {
    public final Object owner;
    /**
     * Holds a HashMap for kind 0 and a Dialog for kind 1.
     */
    public final Object payload;
    public final boolean flag;
    /**
     * Holds a DownloadRequest.DownloadOperation for kind 0 and a UserManager.LoginCallback for
     * kind 1.
     */
    public final Object callback;
    /**
     * Holds a Library.ClickCallback for kind 0 and a String for kind 1.
     */
    public final Object label;
    public final Context context;
    public final int kind;
    public UserLoginResultHandler(GamesApplicationManager owner, HashMap payload, boolean flag,
                                  DownloadRequest.DownloadOperation callback, Library.ClickCallback label, Context context) {
        this.kind = 0;
        this.owner = owner;
        this.payload = payload;
        this.flag = flag;
        this.callback = callback;
        this.label = label;
        this.context = context;
    }

    /**
     * The parameter order differs from the kind 0 constructor: context comes third here and flag
     * comes last.
     */
    public UserLoginResultHandler(UserManager owner, Dialog payload, Context context,
                                  UserManager.LoginCallback callback, String label, boolean flag) {
        this.kind = 1;
        this.owner = owner;
        this.payload = payload;
        this.context = context;
        this.callback = callback;
        this.label = label;
        this.flag = flag;
    }

    @Override
    public final void onResult(Call response, HashMap responseResult, Object object1, Object object2, int i) {
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onDeliveryUrlResult((GamesApplicationManager) this.owner, (HashMap) this.payload, this.flag, (DownloadRequest.DownloadOperation) this.callback, (Library.ClickCallback) this.label, this.context, response, responseResult, object1, object2, i);
                break;
            // Only kind 1 reaches here, and it calls onAutoLoginResult on the stored UserManager
            // rather than a static routine.
            default:
                ((UserManager) this.owner).onAutoLoginResult((Dialog) this.payload, this.context, (UserManager.LoginCallback) this.callback, (String) this.label, this.flag, response, responseResult, object1, object2, i);
                break;
        }
    }
}
