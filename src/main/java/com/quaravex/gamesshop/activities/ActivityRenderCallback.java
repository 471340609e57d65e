/*
 * One render callback type serves three activity kinds. The constructor overload that is called
 * fixes a mode and keeps the activity as the target. onResult then passes each render result,
 * together with that target, to the matching static handler chosen by the mode.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableCategoryDetailsActivity;

public final /* synthetic */ class ActivityRenderCallback implements Renderable.RenderCallback {
    /**
     * Mode 0 pairs with a MainActivity target, 1 with a RenderableActivity and 2 with a
     * RenderableCategoryDetailsActivity. onResult casts the target by mode, so the two fields must
     * always be set together, as each constructor does.
     */
    public final /* synthetic */ int mode;

    public final /* synthetic */ Object target;

    public /* synthetic */ ActivityRenderCallback(MainActivity mainActivity) {
        this.mode = 0;
        this.target = mainActivity;
    }

    public /* synthetic */ ActivityRenderCallback(RenderableActivity renderableActivity) {
        this.mode = 1;
        this.target = renderableActivity;
    }

    public /* synthetic */ ActivityRenderCallback(RenderableCategoryDetailsActivity renderableCategoryDetailsActivity) {
        this.mode = 2;
        this.target = renderableCategoryDetailsActivity;
    }

    @Override
    public final void onResult(Object arg) {
        switch (this.mode) {
            case 0:
                MainActivity.dispatchRender((MainActivity) this.target, arg);
                return;
            case 1:
                RenderableActivity.forwardRefreshWithURLResult((RenderableActivity) this.target, arg);
                return;
            // The constructors only set modes 0, 1 or 2, so only mode 2 reaches this default
            // branch.
            default:
                RenderableCategoryDetailsActivity.updateTitle((RenderableCategoryDetailsActivity) this.target, arg);
        }
    }

}
