/*
 * Adds marginVertical as a bottom offset only to the item at the last adapter position reported by
 * the state, and leaves every other item unchanged.
 */
package com.quaravex.nitro.templates.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LastItemDecoration(var marginVertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State,
    ) {
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            outRect.bottom = marginVertical
        }
    }
}
