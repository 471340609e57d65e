package com.quaravex.nitro.templates;

import android.view.View;

/**
 * Click on a cell of a RenderableRecyclerViewAdapter.
 */
public interface OnCellClickListener {
    void onClick(View view, RenderableRecyclerViewAdapter.CellItem item);
}
