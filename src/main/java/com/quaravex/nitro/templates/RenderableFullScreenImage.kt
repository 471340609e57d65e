/*
 * Shows a wide image with header, title and subtitle texts, an optional corner radius and a
 * clickable image card. Content comes in one of two ways: setData reads a flat map, while setJson
 * (also reached through rerender) stores a JSON response in the render delegate and reads the
 * image from the first substructure. onFinishInflate must run before either of them, because it
 * binds the lateinit imageView and, outside the layout editor, creates the DynamicRenderer
 * delegate that setJson relies on.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.cardview.widget.CardView
import com.facebook.drawee.generic.RoundingParams
import com.quaravex.nitro.ArticleUtils
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.toMap

class RenderableFullScreenImage : RenderableConstraintLayout {
    lateinit var imageView: MatchParentDynamicImageView
    /**
     * When set before setData, ArticleUtils is asked first for an artwork URL of this class, and a
     * null answer falls back to the map's "image" entry.
     */
    var artworkClass: String? = null

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        _init()
    }

    private fun _init() {}

    override fun getRefreshView(): View? = this

    override fun showRefreshView(show: Boolean) {}

    /**
     * A null image leaves the current picture as it is; otherwise the template is expanded with
     * 768 and 384 as its size arguments before loading.
     */
    private fun setImage(image: String?) {
        if (image != null) {
            val imageUrl = Utils.generateImageUrlFromTemplate(image, 768, 384)
            imageView.setContent(imageUrl, true)
        }
    }

    /**
     * The listener is attached only when the map has a "clickUrl" entry and the layout contains
     * cvImageContainer. On each click a fresh copy of the map is passed with "clickUrl" as the
     * click key.
     */
    private fun setupClick(customProps: HashMap<String, Any>?) {
        if (customProps == null) {
            return
        }
        val clickUrl = customProps["clickUrl"]
        if (clickUrl != null) {
            val cvImageContainer = findViewById<CardView?>(R.id.cvImageContainer)
            if (cvImageContainer != null) {
                cvImageContainer.setOnClickListener { v: View? ->
                    Library.handleClick(
                        context, v, "clickUrl", HashMap(
                            customProps
                        )
                    )
                }
            }
        }
    }

    override fun getEmptyView(): View? = findViewById(android.R.id.empty)

    override fun initDynamicRenderer() {
        mRenderDelegate = DynamicRenderer(this, context)
    }

    /**
     * The placeholder and the failure image are the same wide drawable, so a failed load looks
     * like one that is still pending.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById(R.id.image_view)
        imageView.setPlaceholderImage(R.drawable.ic_placeholder_image_wide)
        imageView.setFailureImage(R.drawable.ic_placeholder_image_wide)
        if (!this.isInEditMode) {
            initDynamicRenderer()
        }
    }

    /**
     * A new response is rendered in the same way as the first one.
     */
    override fun rerender(responseData: Any) {
        setJson(responseData)
    }

    /**
     * A null map changes nothing. The show flags default to true when they are absent. The
     * subtitle falls back from "subtitle" to "subTitle", and the header falls back to the title.
     * For the click, customProperties is used only if it holds "clickUrl"; otherwise the whole map
     * is searched for a top-level "clickUrl".
     */
    override fun setData(map: HashMap<String, Any>?) {
        if (map == null) {
            return
        }
        val showTitle = Utils.getBooleanValue(map["showTitle"], true)
        val showSubtitle = Utils.getBooleanValue(map["showSubtitle"], true)
        val showHeader = Utils.getBooleanValue(map["showHeader"], true)

        val title: String? = map["title"] as String?
        var subtitle = map["subtitle"]
        if (subtitle == null) {
            subtitle = map["subTitle"]
        }
        var header = map["header"]
        if (header == null) {
            header = title
        }
        if (artworkClass != null) {
            val url = ArticleUtils.getAdditionalArtworkUrl(map, artworkClass!!, 1.7f, 2.1f, 768)
            if (url != null) imageView!!.setContent(url, true)
            else setImage(map["image"] as String?)
        } else setImage(map["image"] as String?)

        if (this.parent is RenderableRecyclerView) {
            Log.e("F", "R")
        }

        // Any value whose text parses as an Int is used as a radius in dp. For example, "12" or 12
        // becomes 12 dp converted to px, while a Double 12.0 gives "12.0", which fails to parse
        // and leaves the corners unchanged.
        val imageCorners: Any? = map["imageCorners"]
        var imageCornersI: Int? = null
        if (imageCorners != null) {
            imageCornersI = (imageCorners.toString()).toIntOrNull()

        }
        if (imageCornersI != null) {
            val newImageCorners = (imageCornersI as Int)
            val hDraweeHierarchy = imageView!!.hierarchy
            val newRoundingParams =
                RoundingParams.fromCornersRadius(Utils.dpToPx(newImageCorners).toFloat())
            hDraweeHierarchy.roundingParams = newRoundingParams
        }

        // A text that is switched off is not cleared, so it keeps whatever an earlier call put
        // there.
        if (showHeader) {
            val tvHeader = findViewById<DynamicTextView>(R.id.tvHeader)
            tvHeader!!.setContent(header)
        }
        if (showTitle) {
            val tvTitle = findViewById<DynamicTextView>(R.id.tvImageTitle)
            tvTitle!!.setContent(title)
        }
        if (showSubtitle) {
            val tvSubTitle = findViewById<DynamicTextView>(R.id.tvImageSubTitle)
            tvSubTitle!!.setContent(subtitle)
        }

        // Click event
        val customProps = map["customProperties"] as HashMap<String, Any>?
        if (customProps != null && customProps.containsKey("clickUrl")) setupClick(customProps)
        else setupClick(map)
    }

    /**
     * Only the delegate's stored json is read here. Image, corners and click are applied only when
     * the substructure array has at least one element.
     */
    override fun setJson(obj: Any?) {
        renderDelegate.setJson(obj)

        val substructures = Utils.getObjectForKeyPath(renderDelegate.json, "substructure")
        if (substructures.asJsonArray.size() > 0) {
            // Image of the first substructure
            val imageUrl = Utils.getObjectForKeyPath(renderDelegate.json, "substructure.0.data.imageUrl")
            // asString throws on a non-primitive element. That is caught and logged, and the
            // previous image stays.
            try {
                this.setImage(imageUrl?.asString)
            } catch (e: Exception) {
                LoggerManager.error("RenderableFullScreenImage: failed to set image $imageUrl")
            }

            // ImageCorners
            val customProperties = Utils.getObjectForKeyPath(renderDelegate.json, "data.customProperties")?.asJsonObject
            // Here imageCorners must be a JSON primitive; the number 8 gives "8", which becomes an
            // 8 dp radius.
            val imageCorners : String? = customProperties?.get("imageCorners")?.asString
            var imageCornersI: Int? = null
            if (imageCorners != null) {
                imageCornersI = (imageCorners.toString()).toIntOrNull()
            }

            if (imageCornersI != null) {
                val newImageCorners = (imageCornersI as Int)
                val hDraweeHierarchy = imageView!!.hierarchy
                val newRoundingParams = RoundingParams.fromCornersRadius(Utils.dpToPx(newImageCorners).toFloat())
                hDraweeHierarchy.roundingParams = newRoundingParams
            }

            // click event
            val customPropertiesMap =
                Utils.toMap(Utils.getObjectForKeyPath(renderDelegate.json, "data.customProperties")?.asJsonObject) as HashMap<String?, Any?>?
            setupClick(customPropertiesMap as HashMap<String, Any>?)
        }
    }

    /**
     * Expects at least four comma-separated integers in dp, in the order start, top, end, bottom.
     * For example, "8,4,8,4" gives 8 dp on each side and 4 dp at top and bottom, and any extra
     * parts are ignored.
     */
    fun setPaddings(paddings: String) {
        val padding = paddings.split(",")
            .map { s: String ->
                Utils.dpToPx(
                    s.toInt()
                )
            }
        setPaddingRelative(padding[0], padding[1], padding[2], padding[3])
    }
}
