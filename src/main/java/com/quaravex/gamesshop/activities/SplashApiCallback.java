/*
 * Routes API manager results for the splash screen to one of three static SplashActivity handlers
 * chosen by kind. The activity and the five result values are passed through unchanged.
 */
package com.quaravex.gamesshop.activities;

import retrofit2.Call;

import com.quaravex.nitro.api.APIManager;

import java.io.Serializable;
import java.util.HashMap;

public final class SplashApiCallback implements APIManager.ApiManagerCallback, Serializable {

    public final int kind;
    public final SplashActivity activity;

    public SplashApiCallback(SplashActivity activity, int kind) { this.kind = kind; this.activity = activity; }

    @Override
    public void onResult(Call response, HashMap map, Object data, Object extra, int code) {
        // Kind 0 reports download progress and kind 1 the initialization check; kind 2 or any
        // other value goes to the update check.
        switch (kind) {
            case 0: SplashActivity.onDownloadAppUpdateProgress(activity, response, map, data, extra, code); break;
            case 1: SplashActivity.onCheckForInitializationResult(activity, response, map, data, extra, code); break;
            default: SplashActivity.onCheckForUpdateResult(activity, response, map, data, extra, code); break;
        }
    }
}
