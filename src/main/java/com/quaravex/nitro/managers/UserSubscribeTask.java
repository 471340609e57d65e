/*
 * Runs a deferred subscription follow-up that hands a captured manager, two strings and a
 * subscribe callback to one of two static UserManager methods.
 */
package com.quaravex.nitro.managers;

/**
 * Runnable that passes the captured manager, strings and subscribe callback
 * to one of two UserManager methods; the constructor used sets the kind.
 */
public final class UserSubscribeTask
        implements Runnable {

    public final int kind;
    public final UserManager manager;
    public final String id;
    public final UserManager.SubscribeCallback callback;
    public final String name;

    public UserSubscribeTask(UserManager manager, String id, UserManager.SubscribeCallback callback, String name) {
        this.kind = 0;
        this.manager = manager;
        this.id = id;
        this.callback = callback;
        this.name = name;
    }

    /**
     * Takes the same argument types as the other constructor, but name and callback trade
     * positions. That order picks this overload, which sets kind to 1 and so selects
     * onWebSubscriptionSuccessFetched.
     */
    public UserSubscribeTask(UserManager manager, String id, String name, UserManager.SubscribeCallback callback) {
        this.kind = 1;
        this.manager = manager;
        this.id = id;
        this.name = name;
        this.callback = callback;
    }

    @Override public final void run() {
        switch (kind) {
            // Each branch keeps the argument order of the constructor that set its kind.
            case 0: UserManager.onSubscriptionsRefreshedForSuccess(manager, id, callback, name); break;
            default: UserManager.onWebSubscriptionSuccessFetched(manager, id, name, callback); break;
        }
    }
}
