/*
 * Adapts a RenderableFragment to the render callback interface: onResult hands the received data
 * to the view-created callback for variant 0, the refresh-current-tab callback for 1, and the
 * refresh-with-URL callback for any other variant.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.interfaces.Renderable;

public final class FragmentRenderCallback implements Renderable.RenderCallback {
    public final int kind;
    public final RenderableFragment fragment;

    public FragmentRenderCallback(RenderableFragment fragment, int variant) {
        this.kind = variant;
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object data) {
        switch (this.kind) {
            case 0:
                RenderableFragment.viewCreatedCallback(this.fragment, data);
                break;
            case 1:
                RenderableFragment.refreshCurrentTabCallback(this.fragment, data);
                break;
            default:
                RenderableFragment.refreshWithUrlCallback(this.fragment, data);
                break;
        }
    }
}
