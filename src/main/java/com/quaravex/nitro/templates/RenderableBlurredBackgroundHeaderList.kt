/*
 * Shows a background image behind a header list and blurs it more as the list scrolls. setJson
 * reads cardPerPage from the first substructure entry and the image URL and image properties from
 * the second, while reflection setters supply the aspect ratio and extra width. onFinishRender
 * sizes the image from those values, then loads a PNG URL built for that exact size. render
 * attaches a scroll listener that recomputes the blur from the first visible item's on-screen x
 * position, compared against a baseline cached in initialFirstItemPosition.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.github.mmin18.widget.RealtimeBlurView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.quaravex.nitro.R
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import kotlin.math.min

class RenderableBlurredBackgroundHeaderList : RenderableHeaderList {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Set by setJson; resizeImage needs both this and imageAspectRatio, and does nothing while
     * either is null.
     */
    private var cardPerPage: Double? = null
    private var imageAspectRatio: Float? = null
    /**
     * Screen x of the first item, taken on the first blur calculation; 0 means not yet measured.
     */
    private var initialFirstItemPosition: Float = 0f
    private var imageTemplateUrl: String? = null
    private var imageExtraWidth = 0

    companion object {
        private const val POSITION_LIST = 0
        private const val POSITION_IMAGE = 1
        /**
         * Upper bound for the blur, also used whenever the first visible item is not item 0.
         */
        private var MAX_BLUR_RADIUS = 50f
    }

    private fun calculateBlurRadius(): Float {
        val recyclerView = findViewById<RenderableRecyclerView>(R.id.rrcvContent)
        val firstVisibleItem = recyclerView.firstVisibleItemPosition

        // Since 0 marks the baseline as unmeasured, an item whose real x is 0 gets re-measured on
        // every scroll.
        if (initialFirstItemPosition == 0f) {
            initialFirstItemPosition = getFirstItemXCoordinate().toFloat()
        }

        // The blur grows as the first item scrolls away from its initial position
        val radius = if (firstVisibleItem == 0) {
            // The blur scales with how far the first item has moved left: baseline 200 and current
            // 100 give (1 - 100/200) * 50 = 25.
            if (initialFirstItemPosition == 0f) 0f else (1 - (getFirstItemXCoordinate() / initialFirstItemPosition)) * MAX_BLUR_RADIUS
        } else MAX_BLUR_RADIUS

        // Clamps to 0..MAX_BLUR_RADIUS; an item right of its baseline, say 250 vs 200, gives
        // -12.5, which becomes 0.
        return min(radius, MAX_BLUR_RADIUS).coerceAtLeast(0f)
    }

    /**
     * Returns 0 when the first visible item has no laid-out view holder, because the array then
     * stays zeroed.
     */
    private fun getFirstItemXCoordinate(): Int {
        val recycleView = findViewById<RenderableRecyclerView>(R.id.rrcvContent)
        val rv = recycleView.findViewById<FocusAwareRecyclerView>(R.id.recycleView)
        val vh = rv.findViewHolderForAdapterPosition(recycleView.firstVisibleItemPosition)
        val l = IntArray(2)
        vh?.itemView?.getLocationOnScreen(l)

        return l[0]
    }

    /**
     * The width is the card width for cardPerPage plus the extra pixels, and the height keeps the
     * ratio: a width of 600 at ratio 1.5 gives 400.
     */
    private fun resizeImage() {
        if (cardPerPage != null && imageAspectRatio != null) {
            val mCardPerPage = cardPerPage!!
            val mImageAspectRatio = imageAspectRatio!!
            val width = Utils.resizeCardViewWidth(mCardPerPage) + imageExtraWidth
            val params = findViewById<DynamicImageView>(R.id.background_image).layoutParams

            params.width = width
            params.height = ((width.toFloat() / mImageAspectRatio).toInt())
            findViewById<DynamicImageView>(R.id.background_image).layoutParams = params
        }
    }

    /**
     * resizeImage must run first, because the image URL is built from the layout params' width and
     * height.
     */
    override fun onFinishRender() {
        super.onFinishRender()

        resizeImage()
        findViewById<DynamicImageView>(R.id.background_image).setContent(Utils.generateImageUrlFromTemplate(imageTemplateUrl, findViewById<DynamicImageView>(R.id.background_image).layoutParams.width, findViewById<DynamicImageView>(R.id.background_image).layoutParams.height, "png"), false)
    }

    override fun render(id: String, renderCallback: Renderable.RenderCallback) {
        super.render(id, renderCallback)

        val recyclerView = findViewById<RenderableRecyclerView>(R.id.rrcvContent)

        recyclerView.setOnScrolledListener(object : RenderableRecyclerView.OnScrolledListener {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int) {
                findViewById<RealtimeBlurView>(R.id.blur_view).setBlurRadius(calculateBlurRadius())
            }
        })
    }

    @UsedByReflection
    fun setImageAspectRatio(imageAspectRatio: String?) {
        if (imageAspectRatio == null || imageAspectRatio.isBlank()) {
            return
        }

        this.imageAspectRatio = imageAspectRatio.toFloat()
    }

    @UsedByReflection
    fun setImageExtraWidth(extraWidth: String?) {
        extraWidth?.let {
            it.toIntOrNull()?.let {
                imageExtraWidth = Utils.dpToPx(it)
            }
        }
    }

    override fun setJson(json: Any?) {
        super.setJson(json)

        // At least two entries are needed: index 0 describes the list and index 1 the image.
        val subStructure = (json as JsonObject?)?.get("substructure") as JsonArray?

        if (subStructure == null || subStructure.size() < 2) {
            return
        }

        val headerList = subStructure.get(POSITION_LIST)
        val values = headerList.asJsonObject
        val cardPerPageElement = Utils.getObjectForKeyPath(values, "data.customProperties.cardPerPage")
        // A missing cardPerPage resets the field to null, which turns off resizing.
        cardPerPage = cardPerPageElement?.asDouble

        val imageNode = subStructure.get(POSITION_IMAGE)
        val imageValue = (imageNode.asJsonObject.get("data") as JsonObject?)
        (imageValue?.get("imageUrl") as? JsonPrimitive)?.asString?.let {
            imageTemplateUrl = it
        }

        if (imageValue?.has("customProperties") == true) {
            val properties = imageValue.getAsJsonObject("customProperties")
            // These properties go straight onto the background image view by reflection.
            Utils.setPropertiesWithReflection(findViewById<DynamicImageView>(R.id.background_image), properties)
        }
    }
}
