/*
 * Six shared Function1 instances, each mapping a Bundle to a handler result for the splash,
 * network-error, games-details or data-request flows. Each is built at class load with a fixed
 * selector. invoke casts the argument to Bundle and calls the static method that the selector
 * picks. An argument that is not a Bundle fails the cast with ClassCastException.
 */
package com.quaravex.gamesshop.activities;

import android.os.Bundle;

import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.nitro.templates.RenderableEmptyCategoryView;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class SplashBundleMapper implements Function1 {
    public static final /* synthetic */ SplashBundleMapper dataRequestBundleFn;
    public static final /* synthetic */ SplashBundleMapper gamesDetailsBundleFn;
    public static final /* synthetic */ SplashBundleMapper gamesDetailsTitleFn;
    public static final /* synthetic */ SplashBundleMapper networkErrorBundleFn;
    public static final /* synthetic */ SplashBundleMapper splashBundleFn;
    public static final /* synthetic */ SplashBundleMapper splashInitBundleFn;
    /**
     * The static block uses selectors 0, 1, 2, 4, 5 and 6. No field here holds 3, so case 3 runs
     * only for an instance constructed with 3.
     */
    public final /* synthetic */ int selector;

    static {
        networkErrorBundleFn = new SplashBundleMapper(0);
        gamesDetailsBundleFn = new SplashBundleMapper(1);
        gamesDetailsTitleFn = new SplashBundleMapper(2);
        splashInitBundleFn = new SplashBundleMapper(4);
        splashBundleFn = new SplashBundleMapper(5);
        dataRequestBundleFn = new SplashBundleMapper(6);
    }

    public /* synthetic */ SplashBundleMapper(int n) {
        this.selector = n;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.selector) {
            // Selector 6 (dataRequestBundleFn) lands here, as would any value outside 0..5.
            default:
                return RenderableEmptyCategoryView.bundleToUnit((Bundle) object);
            case 5:
                // Selector 5 never uses the bundle. It always returns the same kotlin.Unit.INSTANCE value.
                object = (Bundle) object;
                int n = WrapperDataRequestActivity.DEFAULT_REQUEST_CODE;
                return kotlin.Unit.INSTANCE;
            case 4:
                return SplashActivity.onNewActivityDone((Bundle) object);
            case 3:
                return SplashActivity.onLaunchAppUpdateFinished((Bundle) object);
            case 2:
                return RenderableGamesDetailsActivity.forwardFetchBundle((Bundle) object);
            case 1:
                return RenderableGamesDetailsActivity.forwardArtworksBundle((Bundle) object);
            case 0:
                return NetworkErrorActivity.trackErrorVisitCallback((Bundle) object);
        }
    }
}
