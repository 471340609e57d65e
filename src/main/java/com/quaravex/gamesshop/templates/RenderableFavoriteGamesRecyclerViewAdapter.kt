/*
 * Keeps the favourite games list in step with like changes. EventBus delivers each
 * ArticleFlagChangedEvent on the main thread. A liked article that is not yet listed is converted
 * and appended, and an unliked article that is listed is removed. The fulfillment listener is told
 * only when the list goes from empty to one item or back to empty.
 */
package com.quaravex.gamesshop.templates

import com.quaravex.nitro.event.ArticleFlagChangedEvent
import com.quaravex.nitro.templates.OnCellClickListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RenderableFavoriteGamesRecyclerViewAdapter : RenderableMyWalletRecyclerViewAdapter {

    constructor(
            values: ArrayList<CellItem>?,
            listener: OnCellClickListener?,
            dataToCellItemsConverter: DataToCellItemsConverter,
            onFulfillmentChangedListener: OnFulfillmentChangedListener?
    ) : super(values, listener, dataToCellItemsConverter, onFulfillmentChangedListener)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArticleFlagChanged(articleFlagChangedEvent: ArticleFlagChangedEvent) {
        when (articleFlagChangedEvent.flag) {
            // only the like flag is handled here
            "like" -> {
                val articleMap = articleFlagChangedEvent.articleMap
                // Both the value and the article's id are cast, so an event without a Boolean
                // value or a String id throws.
                val value = articleFlagChangedEvent.value as Boolean

                if (mValues == null) {
                    mValues = ArrayList<CellItem>()
                }

                val id = articleMap["id"] as String
                val position = getArticlePositionById(id)

                // Liking an article that is already listed and unliking one that is absent are
                // both ignored.
                if (value) {
                    if (position == null) {
                        var items: ArrayList<CellItem>? = null
                        // With no converter, items stays null and nothing is converted.
                        mDataToCellItemsConverter?.let {
                            items = it.convert(arrayListOf(articleMap))
                        }

                        // a newly liked item is shown without the hideTitle and hideSubtitle flags
                        items?.forEach { cellItem ->
                            cellItem.data.run {
                                remove("hideTitle")
                                remove("hideSubtitle")
                            }
                        }

                        addValues(items, true, mValues.size, true)
                        notifyDataSetChanged()
                        // True only for the first item. For example, an empty list receiving one
                        // liked article notifies the listener, while a second like makes the size
                        // 2 and sends nothing.
                        if (mValues.size == 1) {
                            onFulfillmentChangedListener?.onFulfillmentChanged(mValues)
                        }
                    }
                } else {
                    if (position != null) {
                        // remove item
                        mValues.removeAt(position)
                        notifyItemRemoved(position)
                        if (mValues.isEmpty()) {
                            onFulfillmentChangedListener?.onFulfillmentChanged(mValues)
                        }
                    }
                }
            }
        }
    }

}
