/*
 * Acts both as a verify callback and as a predicate. As a callback it passes a product id to
 * publishRefreshSubscriptionsEvent; as a predicate it defers to
 * GamesApplicationManager$17.isStandardType. The constructor keeps no state, so both shared
 * instances behave alike.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

public final class PurchaseVerifier implements Predicate, PurchaseListener.VerifyCallback {
    public static final PurchaseVerifier FIRST_INSTANCE = new PurchaseVerifier(0);
    public static final PurchaseVerifier SECOND_INSTANCE = new PurchaseVerifier(1);
    public PurchaseVerifier(int i) {}

    @Override
    public final void onVerified(String productId) {
        GamesApplicationManager.publishRefreshSubscriptionsEvent(productId);
    }

    @Override
    public final boolean test(Object p1) {
        boolean result = true;
        if (!GamesApplicationManager$17.isStandardType((HashMap<String, Object>) p1)) {
            result = false;
        }
        return result;
    }
}
