/*
 * Wraps eight static Bundle handlers as Kotlin Function1 values, with one shared instance for each
 * kind from 0 to 7, and returns the chosen handler's result. It works like BundleFunction over a
 * different handler set, and each invoke casts its argument to Bundle.
 */
package com.quaravex.gamesshop.managers;

import android.os.Bundle;

import kotlin.jvm.functions.Function1;

public final class GamesBundleFunction implements Function1 {
    public static final GamesBundleFunction CASE_ZERO = new GamesBundleFunction(0);
    public static final GamesBundleFunction CASE_ONE = new GamesBundleFunction(1);
    public static final GamesBundleFunction CASE_TWO = new GamesBundleFunction(2);
    public static final GamesBundleFunction CASE_THREE = new GamesBundleFunction(3);
    public static final GamesBundleFunction CASE_FOUR = new GamesBundleFunction(4);
    public static final GamesBundleFunction CASE_FIVE = new GamesBundleFunction(5);
    public static final GamesBundleFunction CASE_SIX = new GamesBundleFunction(6);
    public static final GamesBundleFunction CASE_SEVEN = new GamesBundleFunction(7);
    /**
     * Kinds 0 and 1 reach GamesApplicationManager$15 and GamesApplicationManager$26, and all other
     * kinds reach GamesApplicationManager.
     */
    public final int kind;

    /**
     * Public, so any int can be passed, but values outside 0 to 6 all behave like CASE_SEVEN.
     */
    public GamesBundleFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p1) {
        switch (this.kind) {
            case 0:
                return GamesApplicationManager$15.negativeClickUnit((Bundle) p1);
            case 1:
                return GamesApplicationManager$26.customTabOpenedResult((Bundle) p1);
            case 2:
                return GamesApplicationManager.ignoreInitBundle18((Bundle) p1);
            case 3:
                return GamesApplicationManager.ignoreInitBundle10((Bundle) p1);
            case 4:
                return GamesApplicationManager.ignoreInitBundle12((Bundle) p1);
            case 5:
                return GamesApplicationManager.ignoreVoucherPopupBundle((Bundle) p1);
            case 6:
                return GamesApplicationManager.ignoreInitBundle13((Bundle) p1);
            // Kind 7 and any unlisted value end here.
            default:
                return GamesApplicationManager.ignoreInitBundle7((Bundle) p1);
        }
    }
}
