/*
 * Holds static start and stop hooks that receive a PurchaseCallback and leave it untouched.
 */
package com.quaravex.nitro.billing;

public final class PurchaseCallbackHelper {

    public static void notifyStarted(final PurchaseListener.PurchaseCallback listener) {
    }

    public static void notifyStopped(final PurchaseListener.PurchaseCallback listener) {
    }
}
