/*
 * Deferred splash step: mode 0 runs the root check on the held SplashActivity, and any other mode
 * runs the delayed enter-app step.
 */
package com.quaravex.gamesshop.activities;

public final /* synthetic */ class SplashRunnable implements Runnable {
    public final /* synthetic */ int mode;

    public final /* synthetic */ SplashActivity activity;

    public /* synthetic */ SplashRunnable(SplashActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                SplashActivity.onEnterAppDelayed(this.activity);
                return;
            case 0:
                SplashActivity.runRootCheck(this.activity);
        }
    }
}
