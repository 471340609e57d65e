package com.quaravex.nitro.managers;

/**
 * Empty static body for UserManager.SubscribeCallback.
 */
public final class SubscribeCallbackHelper {
    public static void onSubscribeDone(UserManager.SubscribeCallback callback) {}
}
