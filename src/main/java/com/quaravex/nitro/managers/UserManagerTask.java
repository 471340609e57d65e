package com.quaravex.nitro.managers;

import android.content.Context;

/**
 * Runnable holding a single captured object (a UserManager, or a Context for
 * kind 2) and passing it to the static method that kind selects.
 */
public final class UserManagerTask
        implements Runnable {

    public final int kind;
    public final Object target;

    /**
     * This constructor always sets kind 2. The UserManager constructor takes kind from the caller
     * and must pass 0 or 1, since any other value sends target down the Context branch.
     */
    public UserManagerTask(Context target) {
        this.kind = 2;
        this.target = target;
    }

    public UserManagerTask(UserManager target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: UserManager.showPausedSubscriptionDialogOnSuccess((UserManager) target); break;
            case 1: UserManager.invokeFetchUserSettings((UserManager) target); break;
            default: UserManager$17.showCancelSuccessDialog((Context) target); break;
        }
    }
}
