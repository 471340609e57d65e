/*
 * Shows a game's artwork, title and promo button in a cell and plays its trailer through the
 * shared PlaybackManager while the cell has focus. setData stores the item map, fills in missing
 * image and banner URLs, binds the view sections and picks the trailer URI from
 * additionalArtworks. Focus callbacks start or stop playback, and the player view is inflated from
 * a ViewStub on the first play. The play icon and still image cover the player until its first
 * video frame is rendered. The autoplay setting is observed while the cell is attached and decides
 * whether focus starts playback or only shows the controls.
 */
package com.quaravex.gamesshop.templates

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import co.uk.infomedia.humley.orangejuegos.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.nitro.ArticleUtils
import com.quaravex.nitro.Library
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishEvent
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableConstraintLayout
import com.quaravex.nitro.templates.ViewTagHelper
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import com.google.gson.JsonObject
import player.PlaybackManager

class RenderableCellGameVideo : RenderableConstraintLayout {
    private var data: HashMap<String, Any>? = null
    private var buttonTrackingConfig: HashMap<String, Any>? = null
    var buttonClickUrl: String? = null

    private var playerView: DynamicGameVideoView? = null
    private var videoUri: Uri? = null
    /**
     * Set when fullscreen playback starts; while true, losing focus neither stops the player nor
     * shows the banner, so fullscreen keeps playing. onCapturedFocus resets it.
     */
    private var fullscreenLunched = false

    /**
     * Together with artworkAttrKeyPath, this selects which entry of additionalArtworks
     * extractVideoUrl treats as the trailer.
     */
    var artworkAttrValue = "Video Trailer Landscape"
    var artworkAttrKeyPath = "group"
    private var fullscreenModeEnabled = false

    constructor(context: Context): super(context)

    private val fullscreenModeClickListener: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            // Acts only when a trailer URI and an inflated player exist and the controller is
            // showing; a tap while the controls are hidden does nothing. A null visibility result
            // counts as hidden.
            videoUri?.also { uri ->
                playerView?.also { playerView ->
                    if (playerView.isControllerVisible() ?: false) {
                        fullscreenLunched = true
                        PlaybackManager.startFullscreen(context as Activity, uri, playerView)
                    }
                }
            }
        }
    }

    private val onPlayerAttachedChangeListener = object: DynamicGameVideoView.OnPlayerAttachedChangeListener {
        override fun onPlayerAttachmentChanged(isAttached: Boolean) {
            if (isAttached) {
                // keep the banner visible until the first video frame is rendered
                if (PlaybackManager.exoPlayer?.playbackState == Player.STATE_READY) {
                    // READY means frames already exist, so there is no first-frame
                    // event left to wait for.
                    showBanner(false)
                } else PlaybackManager.exoPlayer?.addVideoListener(videoListener)
            } else {
                // Removing the listener stops a later first frame from hiding the banner of a cell
                // that no longer holds the player.
                PlaybackManager.exoPlayer?.removeVideoListener(videoListener)
                showBanner(true)
            }
        }
    }

    /**
     * One-shot: it removes itself on the first rendered frame, so each add hides the banner at
     * most once.
     */
    private var videoListener = object: VideoListener {
        override fun onRenderedFirstFrame() {
            PlaybackManager.exoPlayer?.removeVideoListener(this)
            showBanner(false)
        }
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val settingsManager = GamesSettingsManager.getInstance()

        // The observer is registered under this view and removed under the same key in
        // onDetachedFromWindow, so the two calls must stay paired.
        settingsManager.autoPlayVideo.onChanged(this, Observing<Boolean> {
            onAutoplaySettingChanged(it)
        })
    }

    override fun onCapturedFocus() {
        setInFocus(true)
        fullscreenLunched = false

        // With autoplay off, focus only reveals the controls (if the player was already inflated),
        // and playback waits for the play icon.
        if (GamesSettingsManager.getInstance().autoPlayVideo.value()) {
            initVideoViewAndPlay()
        } else {
            playerView?.showController()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        val settingsManager = GamesSettingsManager.getInstance()

        settingsManager.autoPlayVideo.removeObserver(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        findViewById<DynamicGamePromoButton>(R.id.button).setOnClickListener { view ->
            handleButtonClick(view)
        }

        findViewById<DynamicImageView>(R.id.icon).setOnClickListener { view ->
            openGameDetails(view)
        }

        findViewById<DynamicTextView>(R.id.title).setOnClickListener { view ->
            openGameDetails(view)
        }

        findViewById<ImageView>(R.id.play).setOnClickListener {
            // With autoplay on, focus has already started playback, so the icon does nothing.
            if (GamesSettingsManager.getInstance().autoPlayVideo.value()) return@setOnClickListener
            initVideoViewAndPlay()
        }
    }

    override fun onLostFocus() {
        setInFocus(false)
        disposeVideoViewAndStop()
    }

    @UsedByReflection
    fun setButtonTrackingConfig(trackingConfig: String?) {
        // A null or blank value clears the config; otherwise the JSON object is turned into a map,
        // and Gson throws on malformed JSON.
        if (trackingConfig == null || trackingConfig.isBlank()) {
            buttonTrackingConfig = null
            return
        }

        val gson = Utils.getGson()
        buttonTrackingConfig = Utils.toMap(gson.fromJson(trackingConfig, JsonObject::class.java))
    }

    override fun setData(data: HashMap<String, Any>?) {
        this.data = data

        // ensure the data map has image and banner assets
        appendArtworkDataIfNeeded(data)
        // Artwork URLs are filled in first so the sections can bind image and banner.
        ViewTagHelper.applySections(this, data)
        extractVideoUrl()
    }

    private fun openGameDetails(view: View) {
        data?.also { data ->
            val id: String = Utils.getValueByKey(data, "id")
            // Writes the resolved id back into the cell's own map; the click itself gets a copy
            // with clickUrl pointing to the game-details structure.
            data["id"] = id

            Library.handleClick(context, view, "clickUrl",
                object : HashMap<String, Any>(data) {
                    init {
                        put("clickUrl", String.format("structureref://%s", Utils.getStructureId(R.string.structure_game_details_id)))
                    }
                })
        }
    }

    private fun extractVideoUrl() {
        // Missing or empty artwork lists leave videoUri unchanged.
        val additionalArtworks = data?.get("additionalArtworks") as List<HashMap<String, Any>>?
        if (additionalArtworks == null || additionalArtworks.isEmpty()) return

        // the video is the artwork whose value at artworkAttrKeyPath equals artworkAttrValue
        additionalArtworks
            .find { Utils.getObjectForKeyPath(it, artworkAttrKeyPath) == artworkAttrValue }
            ?.also { videoUri = PlaybackManager.toUri(it["url"].toString()) }
    }

    @UsedByReflection
    fun setFullscreenModeEnabled(fullscreenModeEnabled: String?) {
        this.fullscreenModeEnabled = Utils.isTrue(fullscreenModeEnabled)

        // If the player is not inflated yet, initPlayerView applies the flag later.
        updateFullscreenSettings()
    }

    private fun showBanner(isShouldShow: Boolean) {
        // Both views are toggled together: true covers the player, and false hides them with GONE
        // so the video shows.
        findViewById<ImageView>(R.id.play).visibility = if (isShouldShow) View.VISIBLE else View.GONE
        findViewById<DynamicImageView>(R.id.image).visibility = if (isShouldShow) View.VISIBLE else View.GONE
    }

    private fun appendArtworkDataIfNeeded(data: HashMap<String, Any>?) {
        // copy image
        if (data != null && !data.containsKey("image") && data.containsKey("imageUrl")) {
            val imageUrl = Utils.generateImageUrlFromTemplate(data["imageUrl"] as String?)
            if (imageUrl != null) data["image"] = imageUrl
        }

        // copy banner
        if (data != null && !data.containsKey("banner")) {
            val imageUrl = ArticleUtils.getAdditionalArtworkUrl(data, "BANNER", 1.7f, 2.1f, 768)
            if (imageUrl != null) data["banner"] = imageUrl
        }
    }

    private fun handleButtonClick(view: View?) {
        // The tracking event is published even when there is no data or button URL.
        publishEvent(this.buttonTrackingConfig)

        data?.also { data ->
            buttonClickUrl?.also {
                val uri = Uri.parse(it)

                if (uri.scheme != null) {
                    Library.handleClick(this.context, view, "clickUrl",
                        HashMap<String, Any>(data).apply {
                            put("clickUrl", it)
                        })
                } else {
                    Library.handleClick(this.context, it, view,
                        HashMap<String, Any>(data))
                }
            }
        }
    }

    private fun initPlayerView() {
        // A ViewStub can be inflated only once, which is why initVideoViewAndPlay calls this only
        // while playerView is null.
        playerView = findViewById<ViewStub>(R.id.playerViewStub).inflate() as DynamicGameVideoView
        playerView?.onPlayerAttachedChangeListener = onPlayerAttachedChangeListener

        updateFullscreenSettings()

        // Sync the pause control with the current autoplay setting; playback is left to the caller.
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<ImagePlayerControl>(R.id.exo_pause)
            ?.shouldBeDisplayed = GamesSettingsManager.getInstance().autoPlayVideo.value() != true
    }

    private fun initVideoViewAndPlay() {
        videoUri?.also {
            PlaybackManager.exoPlayer?.also {
                // The banner covers the player unless the shared player is already READY; it is
                // also shown when no player exists yet.
                if (it.playbackState != Player.STATE_READY) showBanner(true)
            } ?: showBanner(true)

            if (playerView == null) initPlayerView()

            playerView?.showController()

            PlaybackManager.play(
                it,
                playerView!!,
                object : Player.EventListener {
                    // The mute toggle is displayed only while the video is actually playing.
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
                            ?.findViewById<TogglePlayerControl>(R.id.muteToggle)
                            ?.shouldBeDisplayed = isPlaying
                    }
                }
            )

            // The first-frame listener is added here as well as on attachment, because playback
            // may start before the player is attached.
            PlaybackManager.exoPlayer?.addVideoListener(videoListener)

        }
    }

    private fun updateFullscreenSettings() {
        playerView?.fullscreenModeEnabled = fullscreenModeEnabled
        playerView?.fullscreenModeClickListener = fullscreenModeClickListener
    }

    private fun disposeVideoViewAndStop() {
        // Fullscreen playback keeps running when the cell loses focus.
        if (fullscreenLunched) return

        showBanner(true)
        // The shared player is stopped only when it is playing this cell's URI, so another cell's
        // video keeps running.
        if (videoUri == PlaybackManager.currentUri) {
            PlaybackManager.stop()
        }
    }

    private fun onAutoplaySettingChanged(autoPlayValue: Boolean) {
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<ImagePlayerControl>(R.id.exo_pause)
            ?.shouldBeDisplayed = autoPlayValue != true

        val playedUri = PlaybackManager.currentUri

        // Playback restarts only when autoplay is on, the cell is focused and its URI is not
        // already playing; for example, a null currentUri plays, while currentUri equal to
        // videoUri does nothing.
        if (autoPlayValue && isInFocus() && !((playedUri != null) && (playedUri == videoUri))) {
            initVideoViewAndPlay()
        }
    }
}
