/*
 * Keeps a list of game cells in step with app-wide EventBus events while its RecyclerView is
 * attached. Attaching registers the adapter and stores the RecyclerView; detaching unregisters it
 * and clears both the RecyclerView and the fulfillment listener. Each event is matched to a row by
 * article id through getArticlePositionById. The handler then either changes the row's CellItem
 * data and redraws it, or finds the live cell view through its view holder and passes the event
 * on. Rows that are not laid out have no view holder, so view-level updates skip them.
 */
package com.quaravex.gamesshop.templates

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.ArticleState
import com.quaravex.nitro.download.FileDownloadingProgressEvent
import com.quaravex.nitro.event.ActivityResultEvent
import com.quaravex.nitro.event.ArticleStateUpdateEvent
import com.quaravex.nitro.managers.DataManager
import com.quaravex.nitro.templates.OnCellClickListener
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter
import com.quaravex.nitro.tools.Utils
import player.ArticleStateCodes
import analytics.ValueConverter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class RenderableMyWalletRecyclerViewAdapter : RenderableRecyclerViewAdapter {
    interface OnFulfillmentChangedListener {
        fun onFulfillmentChanged(items: ArrayList<CellItem>)
    }

    /**
     * Called only when an appended purchase leaves the list with exactly one item. It is nulled on
     * detach and stays null until it is set again.
     */
    var onFulfillmentChangedListener: OnFulfillmentChangedListener?

    private var mRecyclerView: RecyclerView? = null

    constructor(
            list: ArrayList<CellItem>?,
            listener: OnCellClickListener?,
            converter: DataToCellItemsConverter?,
            onFulfillmentChangedListener: OnFulfillmentChangedListener?
    ) : super(list, listener, converter) {
        this.onFulfillmentChangedListener = onFulfillmentChangedListener
    }

    // Forwards clicks on the action button's container to the action button itself
    private val mActionButtonContainerClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            (view?.findViewById<DynamicGamesAction>(R.id.game_action_view))?.let {
                // The clicked view is the container, and the click is replayed on the inner action
                // button; if either view is missing, nothing happens.
                it.mActionButton?.performClick()
            }
        }
    }

    /**
     * Has no thread mode, so it uses EventBus's default and runs on whichever thread posts the
     * event, unlike the two MAIN handlers below.
     */
    @Subscribe
    fun onActivityResultEvent(activityResultEvent: ActivityResultEvent) {
        // The same event is handed to every article now in PURCHASED state whose row is on screen,
        // not just to one article.
        val articlesToInstall = DataManager.getInstance().getArticlesByState(ArticleStateCodes.PURCHASED)
        articlesToInstall?.let {
            for (article in it) {
                val articleId: String? = article["id"] as String?
                val position = getArticlePositionById(articleId)
                position?.let { intPos ->
                    val viewHolder: RecyclerView.ViewHolder? = mRecyclerView?.findViewHolderForAdapterPosition(intPos)
                    val renderableCellListGame = viewHolder?.itemView as? RenderableCellListGame
                    (renderableCellListGame?.findViewById<DynamicGamesAction>(R.id.game_action_view))?.let {
                        it.handleInstallingArticle(activityResultEvent, article)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArticleStateUpdated(event: ArticleStateUpdateEvent?) {
        event?.articleMap?.let {
            val articleStateKey = "articleState"

            // Search article's position on the current data set
            val articleId = it["id"] as String?
            val articlePos: Int? = getArticlePositionById(articleId)
            if (articlePos != null) {
                // If article is already on the data set, just update its articleState field
                it[articleStateKey]?.let { articleState ->
                    val articleDataMap = mValues[articlePos].data
                    articleDataMap[articleStateKey] = articleState
                    notifyItemChanged(articlePos)
                }
            } else {
                // Reached only for articles missing from the list. Only a PURCHASED state adds
                // them; any other state is ignored.
                val articleState = it[articleStateKey] as Int

                // If article is not on the data set
                if (ArticleState.checkCurrentState(articleState, ArticleState.PURCHASED)) {
                    // But its state was updated and it is now purchased, then add it to the data set
                    val formattedArticlesMap = mDataToCellItemsConverter?.convert(ValueConverter.toList(arrayOf(it)))
                    // Drop the keys that hide the title and subtitle
                    formattedArticlesMap?.forEach { cellItem ->
                        val data: HashMap<String, Any?> = cellItem.data
                        data.remove("hideTitle")
                        data.remove("hideSubtitle")
                    }
                    // Appends at the end, since the insert position is the current size.
                    addValues(formattedArticlesMap, true, mValues.size, true)

                    notifyDataSetChanged()
                    // A size of 1 right after the append means the list was empty before (0 → 1
                    // items); later purchases (2, 3, …) do not call the listener.
                    if (mValues.size == 1) {
                        onFulfillmentChangedListener?.onFulfillmentChanged(mValues)
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadProgressUpdated(event: FileDownloadingProgressEvent?) {
        if (event == null) return
        // Unknown ids, rows without a view holder and cells without a header view are all ignored.
        getArticlePositionById(event.articleId)?.let {
            val viewHolder: RecyclerView.ViewHolder? = mRecyclerView?.findViewHolderForAdapterPosition(it)
            val renderableCellListGame = viewHolder?.itemView as? RenderableCellListGame
            val gameHeaderView = renderableCellListGame?.findViewById<GameHeaderView>(R.id.game_header_view)
            // A progress of 0 is never passed to the header; any other value is.
            gameHeaderView?.let { headerView ->
                if (event.progress != 0) {
                    headerView.onDownloadProgressUpdated(event)
                }
            }
        }
    }

    override fun onRvAttachedToWindow(recyclerView: RecyclerView) {
        super.onRvAttachedToWindow(recyclerView)
        // Events are received only while attached. Handlers reach views through mRecyclerView with
        // safe calls, so while it is null they skip the view work.
        Utils.registerForEventBus(this)
        mRecyclerView = recyclerView
    }

    override fun onRvDetachedFromWindow(recyclerView: RecyclerView) {
        super.onRvDetachedFromWindow(recyclerView)
        Utils.unRegisterForEventBus(this)
        mRecyclerView = null
        onFulfillmentChangedListener = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Cells without this container keep their default click handling. With it, taps on the
        // container act as taps on the action button.
        holder.itemView.findViewById<FrameLayout>(R.id.game_action_view_container)?.let {
            it.setOnClickListener(mActionButtonContainerClickListener)
        }
        return holder
    }
}
