/*
 * Two shared render callbacks, built once at class load. Selector 0 hands the result to the
 * games-details new-games section. Any other selector passes it to the wallet activity's ignore
 * method.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableMyWalletActivity;

public final /* synthetic */ class GamesRenderCallback implements Renderable.RenderCallback {
    public static final /* synthetic */ GamesRenderCallback gamesDetailsCallback;
    public static final /* synthetic */ GamesRenderCallback walletCallback;
    public final /* synthetic */ int selector;

    static {
        gamesDetailsCallback = new GamesRenderCallback(0);
        walletCallback = new GamesRenderCallback(1);
    }

    public /* synthetic */ GamesRenderCallback(int n) {
        this.selector = n;
    }

    public final void onResult(Object object) {
        switch (this.selector) {
            default:
                RenderableMyWalletActivity.ignore(object);
                return;
            // This case breaks instead of returning, which is what sends selector 0 to the call
            // after the switch.
            case 0:
                break;
        }
        RenderableGamesDetailsActivity.forwardNewGamesSection(object);
    }

}
