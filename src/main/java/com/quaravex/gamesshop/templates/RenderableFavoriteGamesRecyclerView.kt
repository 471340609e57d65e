/*
 * Reuses the wallet recycler view's behaviour for favourite games and changes only the adapter it
 * creates. The shorter constructors pass null attributes and style 0.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet

class RenderableFavoriteGamesRecyclerView constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : RenderableMyWalletRecyclerView(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun createAdapter() {
        mAdapter = RenderableFavoriteGamesRecyclerViewAdapter(null, mListener, this, this)
    }

}
