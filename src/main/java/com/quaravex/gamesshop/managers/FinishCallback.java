/*
 * Runs one follow-up action when isFinished is called, chosen by the constructor overload. A
 * wrapped callback goes to onInAppSubscribeClicked, a View goes to
 * Library.resetPrerequisiteStateAndEnable, and a NitroDialog goes to
 * invokePostDelayedWebViewClick.
 */
package com.quaravex.gamesshop.managers;

import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroDialog;

public final class FinishCallback implements Library.ClickCallback {
    public final Object target;
    public final int kind;
    /**
     * The View overload is kind 1 and the callback overload is kind 0, so kind does not follow
     * declaration order.
     */
    public FinishCallback(View target) {
        this.kind = 1;
        this.target = target;
    }
    public FinishCallback(Library.ClickCallback target) {
        this.kind = 0;
        this.target = target;
    }
    public FinishCallback(NitroDialog target) {
        this.kind = 2;
        this.target = target;
    }

    @Override
    public final void isFinished() {
        switch (this.kind) {
            case 0:
                GamesApplicationManager.onInAppSubscribeClicked((Library.ClickCallback) this.target);
                break;
            case 1:
                Library.resetPrerequisiteStateAndEnable((View) this.target);
                break;
            // Only kind 2, from the NitroDialog constructor, reaches here.
            default:
                NitroDialog.invokePostDelayedWebViewClick((NitroDialog) this.target);
                break;
        }
    }
}
