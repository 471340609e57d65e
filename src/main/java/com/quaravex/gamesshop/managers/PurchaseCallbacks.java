/*
 * One class serves three callback interfaces, and each method forwards to one static helper. The
 * constructor ignores its id, so the three preset instances behave identically. Their names only
 * say which role each is handed to.
 */
package com.quaravex.gamesshop.managers;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

public final class PurchaseCallbacks implements PurchaseListener.VerifyCallback, Library.ActionCallback, Predicate{
    public static final PurchaseCallbacks actionFinishedCallback = new PurchaseCallbacks(0);

    public static final PurchaseCallbacks verifiedCallback = new PurchaseCallbacks(1);

    public static final PurchaseCallbacks predicateCallback = new PurchaseCallbacks(2);

    public PurchaseCallbacks(int id) {

    }

    @Override
    public void onActionFinished(boolean success) {

    GamesUserManager$1$2.postRefreshSubscriptions(success);
    }

    @Override
    public void onVerified(String script) {

    GamesApplicationManager$1.postRefreshSubscriptionsEvent(script);
    }

    @Override
    public boolean test(Object t) {
        // Casts the tested value to HashMap, so any other type throws ClassCastException.
        return GamesApplicationManager.matchesPurchaseFilter((HashMap) t);
    }
}
