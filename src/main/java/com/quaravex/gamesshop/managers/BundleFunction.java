/*
 * Exposes seven static Bundle handlers as Kotlin Function1 values, with one shared instance per
 * kind, and returns whatever the chosen handler returns. invoke casts its argument to Bundle, so
 * it must receive a Bundle or null.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import kotlin.jvm.functions.Function1;

public final class BundleFunction implements Function1 {
    public static final BundleFunction CASE_ZERO = new BundleFunction(0);
    public static final BundleFunction CASE_ONE = new BundleFunction(1);
    public static final BundleFunction CASE_TWO = new BundleFunction(2);
    public static final BundleFunction CASE_THREE = new BundleFunction(3);
    public static final BundleFunction CASE_FOUR = new BundleFunction(4);
    public static final BundleFunction CASE_FIVE = new BundleFunction(5);
    public static final BundleFunction CASE_SIX = new BundleFunction(6);
    /**
     * Kinds 0 and 1 reach GamesApplicationManager$15 and GamesApplicationManager$26, and every
     * other kind reaches GamesApplicationManager.
     */
    public final int kind;

    public BundleFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0:
                return GamesApplicationManager$15.positiveClickUnit((Bundle) p1);
            case 1:
                return GamesApplicationManager$26.browserOpenedResult((Bundle) p1);
            case 2:
                return GamesApplicationManager.ignoreStartPlayBundle((Bundle) p1);
            case 3:
                return GamesApplicationManager.ignoreInitBundle17((Bundle) p1);
            case 4:
                return GamesApplicationManager.ignoreInitBundle23((Bundle) p1);
            case 5:
                return GamesApplicationManager.ignoreDeliveryUrlBundle((Bundle) p1);
            // Kind 6 and any unlisted value end here.
            default:
                return GamesApplicationManager.ignoreFollowBillingBundle((Bundle) p1);
        }
    }
}
