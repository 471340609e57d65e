/*
 * Turns a Bundle into a result by passing it to one of nine static handlers in
 * GamesApplicationManager and its nested classes. The integer mode fixed at construction picks the
 * handler. The nine shared instances cover modes 0 to 8, so callers can pass a ready-made Kotlin
 * Function1 without allocating one. The argument is cast to Bundle, so any other input type throws
 * ClassCastException.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import kotlin.jvm.functions.Function1;

public final class BundleMapper implements Function1 {
    public static final BundleMapper firstMapper = new BundleMapper(0);

    public static final BundleMapper secondMapper = new BundleMapper(1);

    public static final BundleMapper thirdMapper = new BundleMapper(2);

    public static final BundleMapper fourthMapper = new BundleMapper(3);

    public static final BundleMapper fifthMapper = new BundleMapper(4);

    public static final BundleMapper sixthMapper = new BundleMapper(5);

    public static final BundleMapper seventhMapper = new BundleMapper(6);

    public static final BundleMapper eighthMapper = new BundleMapper(7);

    public static final BundleMapper ninthMapper = new BundleMapper(8);

    /**
     * Chooses the branch in invoke. Any value other than 0 to 7 reaches the default branch, and
     * ninthMapper relies on this with mode 8.
     */
    public final int mode;

    public BundleMapper(int id) {
        mode = id;
    }
    @Override
    public Object invoke(Object bundle) {
        // For example, secondMapper has mode 1, so invoke returns positiveClickCompletedUnit's
        // result for the bundle.
        switch(mode) {
            case 0 :
                return GamesApplicationManager$1$1.unitSubscribeResult((Bundle) bundle);
            case 1 :
                return GamesApplicationManager$15.positiveClickCompletedUnit((Bundle) bundle);
            case 2 :
                return GamesApplicationManager$26.cantOpenUrlResult((Bundle) bundle);
            case 3 :
                return GamesApplicationManager.ignoreInitBundle19((Bundle) bundle);
            case 4 :
                return GamesApplicationManager.ignorePaymentOptionsBundle((Bundle) bundle);
            case 5 :
                return GamesApplicationManager.ignorePurchaseArticleBundle((Bundle) bundle);
            case 6 :
                return GamesApplicationManager.ignoreInitBundle14((Bundle) bundle);
            case 7 :
                return GamesApplicationManager.ignoreActionBundle((Bundle) bundle);
            default:
                return GamesApplicationManager.ignoreStartDownloadBundle((Bundle) bundle);

        }
    }
}
