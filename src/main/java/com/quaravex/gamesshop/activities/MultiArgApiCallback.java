/*
 * Routes API manager results to one of six handlers, each needing a receiver plus two extra values
 * captured at request time. Each constructor fixes kind from its parameter types and stores the
 * three values in target, first and second. onResult casts them back and passes them, followed by
 * the five result arguments, to the matching static method. Because the class is Serializable,
 * Java serialization of an instance also needs every stored object to be serializable.
 */
package com.quaravex.gamesshop.activities;

import android.app.Dialog;

import retrofit2.Call;

import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiArgApiCallback implements APIManager.ApiManagerCallback, Serializable {

    /**
     * What target, first and second mean depends on kind. For kinds 2 and 3, the dialog and the
     * callback swap places between first and second. A change to either constructor must therefore
     * match the cast order in onResult.
     */
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public MultiArgApiCallback(UserManager manager, Dialog dialog, UserManager.PersonalizationCallback callback) { kind = 3; target = manager; first = dialog; second = callback; }
    public MultiArgApiCallback(UserManager manager, UserManager.SubscribeCallback callback, Dialog dialog) { kind = 2; target = manager; first = callback; second = dialog; }
    public MultiArgApiCallback(RenderableSearchResultsActivity activity, String str, HashMap bundle) { kind = 5; target = activity; first = str; second = bundle; }
    public MultiArgApiCallback(UserManager manager, String str, HashMap bundle) { kind = 4; target = manager; first = str; second = bundle; }
    public MultiArgApiCallback(NitroDialogBuilder builder, Dialog dialog, NitroDialog nitroDialog) { kind = 1; target = builder; first = dialog; second = nitroDialog; }
    public MultiArgApiCallback(SplashActivity activity, AtomicInteger a, AtomicInteger b) { kind = 0; target = activity; first = a; second = b; }

    @Override
    public void onResult(Call response, HashMap map, Object data, Object extra, int code) {
        // Kind 5, set by the search results constructor, has no case of its own and is served by
        // default.
        switch (kind) {
            case 0: SplashActivity.onGetAppConfigResult((SplashActivity) target, (AtomicInteger) first, (AtomicInteger) second, response, map, data, extra, code); break;
            case 1: NitroDialogBuilder.applyStandardTemplateMessage((NitroDialogBuilder)target, (Dialog) first, (NitroDialog) second, response, map, data, extra, code); break;
            case 2: UserManager.onPurchaseSubscriptionResult((UserManager)target, (UserManager.SubscribeCallback) first, (Dialog) second, response, map, data, extra, code); break;
            case 3: UserManager.onDeletePersonalizationResult((UserManager)target, (Dialog) first, (UserManager.PersonalizationCallback)second, response, map, data, extra, code); break;
            case 4: UserManager.onPendingChangeMigrationResult((UserManager)target, (String) first, (HashMap) second, response, map, data, extra, code); break;
            default: RenderableSearchResultsActivity.handleStructureResult((RenderableSearchResultsActivity) target, (String) first, (HashMap) second, response, map, data, extra, code); break;
        }
    }
}
