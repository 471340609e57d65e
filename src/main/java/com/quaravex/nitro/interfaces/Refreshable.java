package com.quaravex.nitro.interfaces;

import android.view.View;

/**
 * A container with a loading (refresh) view and an empty view.
 */
public interface Refreshable {

    View getRefreshView();

    void showRefreshView(boolean show);

    View getEmptyView();

    default String getEmptyViewText() {
        return EmptyViewUtils.getNoDataMessage(this);
    }

    default void showEmptyView(boolean show) {
        EmptyViewUtils.updateEmptyView(this, show);
    }
}
