/*
 * Lists wallet items through a wallet-specific adapter and acts as that adapter's fulfillment
 * listener. Each fulfillment change switches between the empty view and the refresh view. A
 * ConstraintLayout empty view shows a message and a button that closes the current activity and
 * posts a navigation event to highlights.
 */
package com.quaravex.gamesshop.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.model.NavigationEvent
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableRecyclerView
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import org.greenrobot.eventbus.EventBus

open class RenderableMyWalletRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RenderableRecyclerView(context, attrs, defStyleAttr), RenderableMyWalletRecyclerViewAdapter.OnFulfillmentChangedListener {

    /**
     * Called from parent {@link RenderableRecyclerView}.
     * We create here the specific RenderableMyWalletRecyclerViewAdapter.
     */
    override fun createAdapter() {
        mAdapter = RenderableMyWalletRecyclerViewAdapter(null, this.mListener, this, this)
    }

    override fun onFulfillmentChanged(values: ArrayList<RenderableRecyclerViewAdapter.CellItem>) {
        // The two views are exclusive: an empty list shows only the empty view, and any item shows
        // only the refresh view.
        showEmptyView(values.isEmpty())
        showRefreshView(!values.isEmpty())
    }

    /**
     * Override the parent method in order to show custom text with button
     * and navigate to highlights.
     *
     * @param show   show empty view with text if true
     */
    override fun showEmptyView(show: Boolean) {
        val emptyView = emptyView
        if (emptyView is ConstraintLayout) {
            // Only this branch toggles visibility; a DynamicTextView empty view just gets its
            // text.
            emptyView.visibility = if (show) View.VISIBLE else View.GONE
            with(emptyView.findViewById<DynamicTextView>(R.id.tvEmpty)) {
                setText(emptyViewText)
            }
            with(emptyView.findViewById<Button>(R.id.bEmpty)) {
                // Made visible on every call, even when show is false; it is then hidden along
                // with its parent.
                setVisibility(View.VISIBLE)
                setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.emptyList_games_button))
                setOnClickListener {
                    (this@RenderableMyWalletRecyclerView.context as? Activity)?.finish()
                    EventBus.getDefault().post(NavigationEvent("nav_highlights"))
                }
            }
        } else if (emptyView is DynamicTextView) {
            emptyView.text = emptyViewText
        }
    }
}
