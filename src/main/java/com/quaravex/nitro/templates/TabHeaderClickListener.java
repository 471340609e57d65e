/*
 * Click listener for a tabs header that forwards the clicked view and the captured data map to the
 * left-button handler when kind is 0, and to the right-button handler for any other kind.
 */
package com.quaravex.nitro.templates;

import android.view.View;

import java.util.HashMap;

public final class TabHeaderClickListener implements View.OnClickListener {
    public final int kind;
    public final RenderableTabsHeaderView headerView;
    public final HashMap data;

    public TabHeaderClickListener(RenderableTabsHeaderView headerView, HashMap data, int kind) {
        this.kind = kind;
        this.headerView = headerView;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RenderableTabsHeaderView.onLeftButtonClick(this.headerView, this.data, view);
                break;
            default:
                RenderableTabsHeaderView.onRightButtonClick(this.headerView, this.data, view);
                break;
        }
    }
}
