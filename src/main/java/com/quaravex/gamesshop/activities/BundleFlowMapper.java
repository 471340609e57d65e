/*
 * Adapts nine static Bundle handlers to Kotlin's Function1 interface. Each handler has one shared
 * instance, built once at class load with a fixed selector. invoke casts its argument to Bundle
 * and returns whatever the selected handler returns. Callers choose a behaviour by choosing the
 * instance, not by passing a selector. An argument that is not a Bundle fails the cast with
 * ClassCastException.
 */
package com.quaravex.gamesshop.activities;

import android.os.Bundle;

import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableCellCheckbox;
import com.quaravex.nitro.templates.RenderableVideoView;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class BundleFlowMapper implements Function1 {
    public static final /* synthetic */ BundleFlowMapper cellCheckboxBundleFn;
    public static final /* synthetic */ BundleFlowMapper emptyBundleFn;
    public static final /* synthetic */ BundleFlowMapper gamesDetailsBundleFn;
    public static final /* synthetic */ BundleFlowMapper gamesDetailsIntentFn;
    public static final /* synthetic */ BundleFlowMapper splashBundleFn;
    public static final /* synthetic */ BundleFlowMapper splashConfigBundleFn;
    public static final /* synthetic */ BundleFlowMapper splashSessionBundleFn;
    public static final /* synthetic */ BundleFlowMapper userBundleFn;
    public static final /* synthetic */ BundleFlowMapper videoViewBundleFn;
    /**
     * The static block uses selectors 0 through 8, one per field, in the order of its assignments.
     */
    public final /* synthetic */ int selector;

    static {
        gamesDetailsBundleFn = new BundleFlowMapper(0);
        gamesDetailsIntentFn = new BundleFlowMapper(1);
        splashBundleFn = new BundleFlowMapper(2);
        splashSessionBundleFn = new BundleFlowMapper(3);
        splashConfigBundleFn = new BundleFlowMapper(4);
        emptyBundleFn = new BundleFlowMapper(5);
        userBundleFn = new BundleFlowMapper(6);
        cellCheckboxBundleFn = new BundleFlowMapper(7);
        videoViewBundleFn = new BundleFlowMapper(8);
    }

    public /* synthetic */ BundleFlowMapper(int n) {
        this.selector = n;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.selector) {
            // Selector 8 (videoViewBundleFn) lands here, as would any value outside 0..7.
            default:
                return RenderableVideoView.onFinishInflateBundle((Bundle) object);
            case 7:
                return RenderableCellCheckbox.getDefaultTrackResult((Bundle) object);
            case 6:
                return UserManager.getSubscriptionsPopupResult((Bundle) object);
            case 5:
                // Selector 5 never uses the bundle. It always returns the same kotlin.Unit.INSTANCE value.
                object = (Bundle) object;
                return kotlin.Unit.INSTANCE;
            case 4:
                return SplashActivity.onDownloadAppUpdateDone((Bundle) object);
            case 3:
                return SplashActivity.onLaunchAppUpdateSettled((Bundle) object);
            case 2:
                return SplashActivity.onCheckForUpdateDone((Bundle) object);
            case 1:
                return RenderableGamesDetailsActivity.forwardRatingBundle((Bundle) object);
            // Selector 0 (gamesDetailsBundleFn) breaks out of the switch and reaches the
            // rating-callback call after it.
            case 0:
                break;
        }
        return RenderableGamesDetailsActivity.forwardRatingCallback((Bundle) object);
    }
}
