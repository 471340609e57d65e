/*
 * Forwards an API result, together with the LocalizationManager captured at construction, to one
 * of two static LocalizationManager handlers. Kind 0 sends it to onTranslationDownloaded, and any
 * other kind sends it to onLanguageCodesFetched.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that forwards its result, with the captured manager,
 * to LocalizationManager.
 */
public final class LocalizationResultRouter
        implements APIManager.ApiManagerCallback,
                   Serializable {

    public final int kind;
    /**
     * Passed explicitly as the first argument, because both handlers are called through the class
     * rather than on an instance.
     */
    public final LocalizationManager manager;

    public LocalizationResultRouter(LocalizationManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override public final void onResult(Call response, HashMap params, Object resultObj, Object contextData, int requestCode) {
        switch (kind) {
            case 0: LocalizationManager.onTranslationDownloaded(manager, response, params, resultObj, contextData, requestCode); break;
            default: LocalizationManager.onLanguageCodesFetched(manager, response, params, resultObj, contextData, requestCode); break;
        }
    }
}
