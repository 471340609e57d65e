/*
 * Computes per-item offsets for grid and linear lists. It leaves a configurable number of leading
 * and trailing items unspaced, along with adapter items flagged isSkipSpacing. In a grid, it
 * splits verticalSpacing between each item's left and right sides by column so that the gaps come
 * out equal.
 */
package com.quaravex.nitro.templates.recyclerview

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import java.util.Locale

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
    private val includeEdge: Boolean,
    private val skipSpacingStart: Int,
    private val skipSpacingEnd: Int,
) : RecyclerView.ItemDecoration() {

    /**
     * Read once at construction from the default locale, so a later locale change is not picked
     * up.
     */
    private val isRtl: Boolean = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position: Int = parent.getChildAdapterPosition(view) // item position
        val adapter = parent.adapter!!
        val itemCount = adapter.itemCount

        if (position < skipSpacingStart) return
        // Example: with 10 items and skipSpacingEnd 2, positions 8 and 9 get no offsets.
        if (itemCount - position <= skipSpacingEnd) return

        // This assumes every item takes exactly one span. In RTL, with spanCount 3, column 0
        // becomes 2.
        var column = position % spanCount // item column
        if (isRtl) column = spanCount - 1 - column // RTL support

        if (adapter is RenderableRecyclerViewAdapter) {
            val item = adapter.getItem(position)
            if (item.isSkipSpacing) return
        }

        val layoutManager = parent.layoutManager
        // GridLayoutManager is tested first because it is also a LinearLayoutManager.
        if (layoutManager is GridLayoutManager) {
            if (includeEdge) {
                // With spanCount 3 and verticalSpacing 30, columns get left/right values of 30/10,
                // 20/20 and 10/30, so every gap and both edges measure 30.
                val left = verticalSpacing - column * verticalSpacing / spanCount
                val right = (column + 1) * verticalSpacing / spanCount

                // The column is already mirrored for RTL, so the sides apply as computed.
                outRect.right = right
                outRect.left = left

                outRect.top = horizontalSpacing
            } else {
                // Without edges the same example gives 0/20, 10/10 and 20/0, so inner gaps are 30
                // and the outer edges are 0.
                outRect.left = column * verticalSpacing / spanCount
                outRect.right = verticalSpacing - (column + 1) * verticalSpacing / spanCount
                if (position >= spanCount) {
                    outRect.top = horizontalSpacing // no top spacing for the first row
                }
            }
        } else if (layoutManager is LinearLayoutManager) {
            when (layoutManager.orientation) {
                LinearLayoutManager.VERTICAL -> {
                    // The first item gets a leading offset only when includeEdge is set.
                    if (position > 0 || includeEdge) {
                        outRect.top = verticalSpacing
                    }
                }
                else -> {
                    if (position > 0 || includeEdge) {
                        outRect.left = horizontalSpacing
                    }
                }
            }
        }
    }
}
