/*
 * Feeds a RecyclerView from a list of string-keyed maps, showing each map either as a video
 * trailer view or as a screenshot image depending on its "artworkClass" value. Callers fill the
 * list through appendData or swapData, which also send the matching change notifications.
 * onCreateViewHolder inflates the layout for the view type, and ArtworkVH.bind fills it from the
 * map. Clicks on either kind report the adapter position and the map to onArtworkClickListener
 * when one is set.
 */
package com.quaravex.gamesshop.activities

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.uk.infomedia.humley.orangejuegos.R
import com.google.android.exoplayer2.ui.PlayerView
import com.quaravex.gamesshop.templates.DynamicGameVideoTrailerView
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.inflate

class ArtworkAdapter : RecyclerView.Adapter<ArtworkAdapter.ArtworkVH>() {
    /**
     * Backing list for every position; it is created on first access, and within this class it
     * changes only through appendData and swapData, which keeps the contents and the notifications
     * in step.
     */
    val items: MutableList<HashMap<String, Any>> by lazy { ArrayList<HashMap<String, Any>>() }
    var onArtworkClickListener: OnArtworkClickListener? = null

    /**
     * The start position is read before adding, so only the new range is reported; with 3 existing
     * items and 2 new ones, positions 3 and 4 are notified, while an empty list gives a
     * zero-length range.
     */
    fun appendData(items: List<HashMap<String, Any>>) {
        val startPosition = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(startPosition, items.size)
    }

    /**
     * After the add, the new item is last, so its position is size - 1.
     */
    fun appendData(item: HashMap<String, Any>) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return getItemViewType(items[position])
    }

    /**
     * Any other artworkClass value, including a missing key, falls back to the screenshot type.
     */
    private fun getItemViewType(item: HashMap<String, Any>): Int {
        return when (item["artworkClass"]) {
            "VIDEO_TRAILER", "VIDEO_GAMEPLAY" -> ITEM_VIEW_TYPE_TRAILER
            else -> ITEM_VIEW_TYPE_SCREENSHOT
        }
    }

    fun isEmpty(): Boolean {
        return items.isEmpty()
    }

    /**
     * Replaces everything and redraws all rows, since old and new contents are not compared.
     */
    fun swapData(items: List<HashMap<String, Any>>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ArtworkVH, position: Int) {
        holder.bind(items[position])
    }

    /**
     * The cast requires the root of the trailer layout to be a DynamicGameVideoTrailerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtworkVH {
        val itemView = when (viewType) {
            ITEM_VIEW_TYPE_TRAILER -> {
                val trailer =
                    (parent.inflate(R.layout.dynamic_video_trailer_view) as DynamicGameVideoTrailerView).apply {
                        setFocusHandlingEnabled(true)
                    }
                trailer
            }
            else -> parent.inflate(R.layout.screenshots_image)
        }
        return ArtworkVH(itemView)
    }

    /**
     * A holder is marked non-recyclable while its view is on screen, so it is not rebound to
     * another position; detaching makes it recyclable again.
     */
    override fun onViewAttachedToWindow(holder: ArtworkVH) {
        holder.setIsRecyclable(false)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ArtworkVH) {
        holder.setIsRecyclable(true)
        super.onViewDetachedFromWindow(holder)
    }

    inner class ArtworkVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: HashMap<String, Any>) {
            // itemViewType matches the layout chosen in onCreateViewHolder, so the cast in
            // bindTrailer lines up with the inflated view.
            when (itemViewType) {
                ITEM_VIEW_TYPE_TRAILER -> bindTrailer(item)
                else -> bindScreenshot(item)
            }
        }

        /**
         * The URL is built from the item's templateUrl, a width of 0 and the artwork height
         * converted by Utils.pxToDp; a missing templateUrl becomes the text "null" through
         * toString.
         */
        private fun bindScreenshot(item: HashMap<String, Any>) {
            val pxHeight =
                itemView.resources.getDimensionPixelSize(R.dimen.game_details_artwork_height)
            val height = Utils.pxToDp(pxHeight)
            val width = 0
            val imageUrl = Utils.generateImageUrlFromTemplate(
                item["templateUrl"].toString(),
                width,
                height
            )
            itemView.run {
                findViewById<DynamicImageView>(R.id.screenshot_image).setContent(Uri.parse(imageUrl), true)
                // adapterPosition is read at click time, so it gives the holder's current position
                // rather than the one it had at bind.
                setOnClickListener { onArtworkClickListener?.onArtworkClick(adapterPosition, item) }
            }
        }

        private fun bindTrailer(item: HashMap<String, Any>) {
            (itemView as DynamicGameVideoTrailerView).run {
                setContent(item)
                fullscreenModeEnabled = true
                // The fullscreen click only counts while the player controls are showing
                fullscreenModeClickListener = View.OnClickListener {
                    if (itemView.findViewById<PlayerView>(R.id.playerView).isControllerVisible) {
                        fullscreenLunched = true
                        onArtworkClickListener?.onArtworkClick(adapterPosition, item)
                    }
                }
            }
        }
    }

    /**
     * View type ids that getItemViewType, onCreateViewHolder and bind must agree on.
     */
    companion object {
        private const val ITEM_VIEW_TYPE_TRAILER = 0
        private const val ITEM_VIEW_TYPE_SCREENSHOT = 1
    }
}
