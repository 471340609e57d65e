/*
 * Shows a gameplay video with an inflated caption footer holding an icon, a title, a promo button
 * and a clickable area that opens game details. setData merges the first substructure's data into
 * the incoming map and adds a banner URL before passing it to the base class. extractVideoUris
 * picks the video URL from the artworks. After each render or rerender, canRender decides whether
 * to hide the view or add the footer. The button's click URL and tracking config come through
 * setters marked @UsedByReflection and are read when the button is clicked.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.doOnLayout
import androidx.constraintlayout.widget.ConstraintSet
import co.uk.infomedia.humley.orangejuegos.R
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishEvent
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.setVisibleOrGone
import player.PlaybackManager

class RenderableGamePlayVideoView : BaseLargeDynamicVideoView {
    /**
     * Read by handleButtonClick; while null, a button click only publishes the tracking event.
     */
    private var buttonClickUrl: String? = null
    /**
     * Null when setButtonTrackingConfig got a null or blank string; passed to publishEvent on
     * every button click.
     */
    private var buttonTrackingConfig: HashMap<String, Any>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    companion object {
        const val DEFAULT_BANNER_WIDTH = 512
        const val DEFAULT_BANNER_HEIGHT = 512

        // Writes "banner" only when both maps are non-null and a matching artwork exists;
        // otherwise data is left untouched.
        @JvmStatic
        fun addGamePlayBanner(rootData: Map<String, Any?>?, data: MutableMap<String, Any>?) {
            rootData?.let { rootData ->
                data?.let { data ->
                    getGamePlayBannerArtworkUrl(rootData)?.let { data["banner"] = it }
                }
            }
        }

        // The match compares width and height against the strings "512", so numeric values never
        // match; the width and height parameters only size the generated URL. With the defaults
        // the URL is requested at 512 by 512.
        @JvmStatic
        fun getGamePlayBannerArtworkUrl(
            rootData: Map<String, Any?>?,
            width: Int = DEFAULT_BANNER_WIDTH,
            height: Int = DEFAULT_BANNER_HEIGHT
        ): String? {
            val artworks = rootData?.get("additionalArtworks") as? Collection<*>
            val artwork = artworks
                ?.find {
                    val candidate = it as Map<*, *>
                    candidate["artworkClass"] == "SCREENSHOT"
                            && candidate["group"] == "Screenshot 1"
                            && candidate["width"] == "512"
                            && candidate["height"] == "512"
                } as Map<*, *>?

            return artwork?.let { Utils.generateImageUrlFromTemplate(it["templateUrl"].toString(), width, height) }
        }
    }

    /**
     * constrainPercentHeight takes a fraction of this layout's height, so a resource value of 0.4
     * makes the gradient 40% as tall. The constraint is applied before the base class's inflate
     * handling runs.
     */
    override fun onFinishInflate() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)

        val gradientHeightPercent = Utils.getFloatResource(context, com.quaravex.nitro.R.dimen.renderable_video_view_gradient_height_percents)
        constraintSet.constrainPercentHeight(R.id.gradient, gradientHeightPercent)

        constraintSet.applyTo(this)

        super.onFinishInflate()
    }

    override fun onFinishRender() {
        super.onFinishRender()
        with(videoData) {
            if (this != null) {
                // With lazy rendering enabled, the view is neither hidden nor given a footer here;
                // rerender does not check this flag.
                if (containsKey("lazyRenderingEnabled") && Utils.isTrue(get("lazyRenderingEnabled"))) {
                    return // do nothing.
                }
                if (!canRender()) {
                    setVisibleOrGone(this@RenderableGamePlayVideoView, false)
                } else {
                    addGameCaptionView()
                }
            }
        }
    }

    override fun rerender(responseData: Any) {
        super.rerender(responseData)
        if (!canRender()) {
            setVisibleOrGone(this, false)
        } else {
            addGameCaptionView()
        }
    }

    /**
     * True only when there is no "errorCode" entry and extractVideoUris has set videoUri; with
     * null videoData only videoUri decides.
     */
    private fun canRender(): Boolean {
        return with(videoData) {
            this?.get("errorCode") == null && videoUri != null
        }
    }

    /**
     * A null data map leaves videoUri as it was.
     */
    override fun extractVideoUris(data: HashMap<String, Any>?) {
        data?.apply {
            if (!Utils.isNullOrEmpty(this["additionalArtworks"] as ArrayList<HashMap<String, Any>>?)) {
                // Takes the first "Video Gameplay Square" artwork. If none matches, toUri
                // is given null. An empty list leaves videoUri unchanged.
                videoUri = PlaybackManager.toUri(
                    (this["additionalArtworks"] as ArrayList<HashMap<String, Any>>)
                        .find { it["group"] == "Video Gameplay Square" }
                        ?.get("url") as String?
                )
            }
        }
    }

    /**
     * With an empty substructure array, the map is only stored in videoData: no article data, no
     * banner and no super.setData call.
     */
    override fun setData(data: HashMap<String, Any>?) {
        val jsonObject = getJson()
        val substructureJson = Utils.getObjectForKeyPath(jsonObject, "substructure")
        val size = substructureJson.getAsJsonArray().size()
        if (size > 0) {
            // putAll lets substructure keys replace same-named keys already in data.
            appendArticleData(data)
            // The same map is both source and target, so the banner comes from the
            // additionalArtworks left after the merge.
            addGamePlayBanner(data, data)
            super.setData(data)
        } else {
            videoData = data
        }
    }

    /**
     * Inflated unattached and handed to setFooterView; each successful render or rerender inflates
     * a new footer.
     */
    private fun addGameCaptionView() {
        val inflater = LayoutInflater.from(context)
        val footerView = inflater.inflate(R.layout.game_play_video_caption_view, this, false)

        with(footerView.findViewById<DynamicImageView>(R.id.divIcon)) {
            // Uses this image view's width and height after its first layout as the requested image
            // size; before it they are still zero.
            doOnLayout {
                // For example, an icon laid out at 96 by 96 pixels requests a 96 by 96 png.
                setContent(Utils.generateImageUrlFromTemplate(videoData?.get("imageUrl") as? String, width, height, "png"))
            }
        }

        footerView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(videoData?.get("title"))

        val gamePromoButton = footerView.findViewById<DynamicGamePromoButton>(R.id.button)

        gamePromoButton.setOnClickListener(::handleButtonClick)

        // Writes "id" into videoData itself, then opens game details through a structureref URL
        // built from the structure id.
        footerView.findViewById<View>(R.id.llClickableArea).setOnClickListener {
            with(videoData) {
                if (this != null) {
                    this["id"] = Utils.getValueByKey(videoData, "id")
                    // The anonymous map copies videoData before overriding clickUrl, so videoData
                    // keeps its own clickUrl.
                    Library.handleClick(context, it, "clickUrl", object : HashMap<String, Any?>(this) {
                        init {
                            put("clickUrl",
                                String.format("structureref://%s",
                                    Utils.getStructureId(R.string.structure_game_details_id)))
                        }
                    })
                }
            }
        }

        setFooterView(footerView)
    }

    /**
     * The tracking event is published first, even when videoData or buttonClickUrl is null.
     */
    private fun handleButtonClick(view: View) {
        publishEvent(buttonTrackingConfig)

        videoData?.let {
            it["id"] = Utils.getValueByKey(videoData, "id")

            buttonClickUrl?.let { buttonClickUrl ->
                val uri = Uri.parse(buttonClickUrl)
                // A URL with a scheme, such as http or structureref, goes in a copy under
                // "clickUrl"; a scheme-less path is passed directly to the other handleClick
                // overload.
                if (uri.scheme != null) {
                    Library.handleClick(context, view, "clickUrl",
                        HashMap<String, Any>(it).apply {
                            put("clickUrl", buttonClickUrl)
                        })
                } else {
                    Library.handleClick(context, buttonClickUrl, view, HashMap(it))
                }
            }
        }
    }

    @UsedByReflection
    fun setButtonClickUrl(buttonClickUrl: String?) {
        this.buttonClickUrl = buttonClickUrl
    }

    @UsedByReflection
    fun setButtonTrackingConfig(trackingConfig: String?) {
        // Non-blank input is parsed as a JSON object by Gson, which throws on malformed JSON.
        buttonTrackingConfig = if (trackingConfig.isNullOrBlank()) {
            null
        } else {
            Utils.toMap(Utils.getGson().fromJson(trackingConfig, JsonObject::class.java))
        }
    }

    private fun appendArticleData(data: HashMap<String, Any>?) {
        data?.let {
            // Path points at the data object of the first substructure element.
            val substructureJson = Utils.getObjectForKeyPath(getJson(), "substructure.0.data") as? JsonObject
            it.putAll(Utils.toMap(substructureJson) as Map<String, Any>)
        }
    }
}
