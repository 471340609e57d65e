/*
 * Packs eight Kotlin Function1 callbacks into one class. Each shared static instance carries a
 * fixed kind, and invoke switches on that kind for every call. Depending on the kind, it forwards
 * the incoming Bundle to a static handler on the games details, splash or video view classes, or
 * returns kotlin.Unit.INSTANCE. Instances hold no state besides kind, so the same object can be
 * reused for any number of calls.
 */
package com.quaravex.gamesshop.activities;

import android.os.Bundle;

import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.nitro.templates.RenderableVideoView;

import kotlin.jvm.functions.Function1;

public final class BundleDispatcher implements Function1 {

    /**
     * Field names do not follow the kind order: details uses 0, splash uses 1 and 2, wrapper uses
     * 3, unit uses 4 and 5, and video uses 6 and 7.
     */
    public static final BundleDispatcher splashExtrasFirst = new BundleDispatcher(1);
    public static final BundleDispatcher splashExtrasSecond = new BundleDispatcher(2);
    public static final BundleDispatcher videoExtrasFirst = new BundleDispatcher(6);
    public static final BundleDispatcher videoExtrasSecond = new BundleDispatcher(7);
    public static final BundleDispatcher unitExtrasFirst = new BundleDispatcher(4);
    public static final BundleDispatcher unitExtrasSecond = new BundleDispatcher(5);
    public static final BundleDispatcher wrapperExtras = new BundleDispatcher(3);
    public static final BundleDispatcher gamesDetailsExtras = new BundleDispatcher(0);

    public final int kind;
    public BundleDispatcher(int kind) { this.kind = kind; }

    @Override
    public final Object invoke(Object bundle) {
        // Kinds 3, 4 and 5 ignore the bundle and return kotlin.Unit.INSTANCE. Kind 7 and any value not listed
        // fall to the pause-video handler.
        switch (kind) {
            case 0: return RenderableGamesDetailsActivity.forwardShareChosenBundle((Bundle) bundle);
            case 1: return SplashActivity.onLaunchAppUpdateDone((Bundle) bundle);
            case 2: return SplashActivity.onDownloadAppUpdateFinished((Bundle) bundle);
            case 3: {
                // the bundle is ignored; only the static field is read
                int requestCode = WrapperDataRequestActivity.requestCode;
                return kotlin.Unit.INSTANCE;
            }
            case 4: return kotlin.Unit.INSTANCE;
            case 5: return kotlin.Unit.INSTANCE;
            case 6: return RenderableVideoView.onResumeVideoBundle((Bundle) bundle);
            default: return RenderableVideoView.onPauseVideoBundle((Bundle) bundle);
        }
    }
}
