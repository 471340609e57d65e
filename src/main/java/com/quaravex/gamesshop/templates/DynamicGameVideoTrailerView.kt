/*
 * A focusable card that shows a cover image with a play icon and swaps it for an inline video
 * played through the shared PlaybackManager. setContent supplies the image, sizes the card's width
 * from its height and the artwork orientation, and stores the video uri. Gaining focus with
 * autoplay on, or tapping the play icon with autoplay off, lazily inflates the player view from a
 * ViewStub and starts playback. Losing focus restores the banner and stops the player unless
 * fullscreen was launched. The global autoplay setting is observed from window attach to detach to
 * toggle the pause button and start playback while focused.
 */
package com.quaravex.gamesshop.templates

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import co.uk.infomedia.humley.orangejuegos.R

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.nitro.ArticleUtils
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicView
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.tools.inflate

import player.PlaybackManager

import java.util.HashMap

class DynamicGameVideoTrailerView : FrameLayout, DynamicView, com.quaravex.nitro.templates.interfaces.Focusable {

    private var _focusHandlingEnabled: Boolean = false
    /**
     * Read by onAutoplaySettingChanged so that switching autoplay on starts playback only on the
     * card that currently holds focus.
     */
    private var _isInFocus: Boolean = false
    private var videoUri: Uri? = null
    private var playerView: DynamicGameVideoView? = null
    /**
     * Set by the fullscreen click and reset on each focus capture; while true, losing focus
     * neither stops the shared player nor shows the banner again.
     */
    var fullscreenLunched: Boolean = false

    constructor(context: Context) : super(context) {
        inflate(R.layout.dynamic_game_video_trailer_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(R.layout.dynamic_game_video_trailer_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(R.layout.dynamic_game_video_trailer_layout, true)
    }

    override fun isFocusHandlingEnabled(): Boolean {
        // A card that is hidden or invisible reports no focus handling even when it was enabled.
        return _focusHandlingEnabled && visibility == View.VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The observer is keyed by this view, which lets onDetachedFromWindow remove it with the
        // same key.
        GamesSettingsManager.getInstance().autoPlayVideo.onChanged(this, object : Observing<Boolean> {
            override fun onUpdate(new: Boolean) {
                onAutoplaySettingChanged(new)
            }
        })
    }

    override fun onCapturedFocus() {
        _isInFocus = true
        fullscreenLunched = false

        val autoPlayEnabled = GamesSettingsManager.getInstance().autoPlayVideo.value()
        if (autoPlayEnabled)
            // With autoplay off, the existing player view only shows its controller; before the
            // first play no player view exists and nothing happens.
            initVideoViewAndPlay()
        else
            playerView?.showController()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        GamesSettingsManager.getInstance().autoPlayVideo.removeObserver(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<ImageView>(R.id.play).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val autoPlayEnabled = GamesSettingsManager.getInstance().autoPlayVideo.value()
                // With autoplay on, playback is already started by focus capture, so tapping the
                // play icon is ignored.
                if (autoPlayEnabled)
                    return
                initVideoViewAndPlay()
            }
        })
    }

    override fun onLostFocus() {
        _isInFocus = false
        disposeVideoViewAndStop()
    }

    override fun setContent(value: Any?) {
        // A null value returns with nothing changed; the map is read for the keys imageUrl and
        // url.
        val dataDictionary = value as HashMap<String, Any>? ?: return
        findViewById<DynamicImageView>(R.id.background_image).setContent(dataDictionary["imageUrl"])

        // Once the view is laid out with no pending layout, its height is known and the width is
        // set at once; otherwise a one-shot listener does it after the next layout. Example:
        // height 360 gives width 640 for landscape artwork, and 360 * 9/16 = 202.5, truncated to
        // 202, for portrait.
        if (isLaidOut && !isLayoutRequested) {
            val aspectRatio = if (ArticleUtils.isLandscapeArtwork(dataDictionary)) (16f / 9f) else (9f / 16f)
            layoutParams.width = (height * aspectRatio).toInt()
            requestLayout()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // Removing itself first makes the listener run once, so the requestLayout
                    // below does not trigger it again.
                    view.removeOnLayoutChangeListener(this)
                    val aspectRatio = if (ArticleUtils.isLandscapeArtwork(dataDictionary)) (16f / 9f) else (9f / 16f)
                    layoutParams.width = (height * aspectRatio).toInt()
                    requestLayout()
                }
            })
        }

        // A null uri leaves initVideoViewAndPlay doing nothing and makes the fullscreen click
        // return early.
        videoUri = PlaybackManager.toUri(dataDictionary["url"]?.toString())
    }

    override fun setFocusHandlingEnabled(value: Boolean) {
        _focusHandlingEnabled = value
    }

    private val onPlayerAttachedChangeListener = object : DynamicGameVideoView.OnPlayerAttachedChangeListener {
        override fun onPlayerAttachmentChanged(attached: Boolean) {
            if (attached) {
                // playback already running: hide the banner right away, otherwise wait for the first frame
                if (PlaybackManager.exoPlayer?.playbackState == Player.STATE_READY)
                    showBanner(false)
                else
                    PlaybackManager.exoPlayer?.addVideoListener(videoListener)
            } else {
                // Detaching drops any pending first-frame wait so that a later frame cannot hide
                // the banner.
                PlaybackManager.exoPlayer?.removeVideoListener(videoListener)
                showBanner(true)
            }
        }
    }

    var fullscreenModeEnabled: Boolean = false
        set(value) {
            field = value
            // Before the player view exists, the value is only stored; initPlayerView applies it
            // after inflation.
            updateFullscreenSettings()
        }

    private var videoListener: VideoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}

        override fun onSurfaceSizeChanged(width: Int, height: Int) {}

        override fun onRenderedFirstFrame() {
            // Removing itself means the banner is hidden once per registration by
            // initVideoViewAndPlay or the attach callback.
            PlaybackManager.exoPlayer?.removeVideoListener(this)
            showBanner(false)
        }
    }

    var fullscreenModeClickListener: OnClickListener = object : OnClickListener {
        override fun onClick(view: View?) {
            // Fullscreen needs both a uri and an inflated player view; the context must also be an
            // Activity, because it is cast without a check.
            if (videoUri == null || playerView == null) {
                return
            }
            // Set before starting fullscreen so the focus loss that follows keeps playback
            // running.
            fullscreenLunched = true
            PlaybackManager.startFullscreen(context as Activity, videoUri!!, playerView!!)
        }
    }
        set(value) {
            field = value
            updateFullscreenSettings()
        }

    private fun disposeVideoViewAndStop() {
        if (!fullscreenLunched) {
            showBanner(true)
            PlaybackManager.stop()
        }
    }

    private fun initPlayerView() {
        // A ViewStub can be inflated only once, so this runs only while playerView is null.
        playerView = (findViewById<ViewStub>(R.id.playerViewStub).inflate() as DynamicGameVideoView).apply {
            onPlayerAttachedChangeListener = this@DynamicGameVideoTrailerView.onPlayerAttachedChangeListener
        }
        // Pushes any fullscreen mode or click listener that was set before the player view
        // existed.
        updateFullscreenSettings()
        // Applies the current autoplay state to the newly inflated controls, that is the pause
        // button visibility.
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)?.findViewById<ImagePlayerControl>(com.quaravex.nitro.R.id.exo_pause)?.shouldBeDisplayed = !GamesSettingsManager.getInstance().autoPlayVideo.value()
    }

    private fun initVideoViewAndPlay() {
        videoUri?.let {
            // The banner stays up until the first frame renders or the player attaches while ready.
            // Only an already READY player skips it.
            if (PlaybackManager.exoPlayer?.playbackState != Player.STATE_READY)
                showBanner(true)
            if (playerView == null)
                initPlayerView()

            playerView?.showController()
            // The mute toggle shows only while the player reports it is playing.
            PlaybackManager.play(it, playerView!!, object : Player.EventListener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)?.findViewById<TogglePlayerControl>(R.id.muteToggle)?.shouldBeDisplayed = isPlaying
                }
            })
            // Registered so that the first rendered frame hides the banner.
            PlaybackManager.exoPlayer?.addVideoListener(videoListener)
        }
    }

    private fun onAutoplaySettingChanged(newValue: Boolean) {
        // display/hide pause button depending on autoplay setting
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)?.findViewById<ImagePlayerControl>(com.quaravex.nitro.R.id.exo_pause)?.shouldBeDisplayed = !newValue

        val currentUri = PlaybackManager.currentUri

        // Turning autoplay on starts playback only when this card has focus and the shared player
        // is not already on this uri; turning it off never stops playback.
        if (newValue && _isInFocus && (currentUri == null || currentUri != videoUri))
            initVideoViewAndPlay()
    }

    private fun showBanner(show: Boolean) {
        // The play icon and background image always share the same visibility.
        findViewById<ImageView>(R.id.play).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<DynamicImageView>(R.id.background_image).visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun updateFullscreenSettings() {
        // Both values are reapplied together, so either setter keeps the player view in sync.
        playerView?.fullscreenModeEnabled = fullscreenModeEnabled
        playerView?.fullscreenModeClickListener = fullscreenModeClickListener
    }

    /**
     * The banner is shown first, then the play icon pulses: it fades in over 500 ms and fades out
     * over the next 500 ms from a 500 ms offset, a 1000 ms cycle set to repeat indefinitely.
     */
    fun showLoading() {
        showBanner(true)
        val playImage = findViewById<ImageView>(R.id.play)
        val fadeIn = AlphaAnimation(0f, 1f)
        fadeIn.interpolator = DecelerateInterpolator()
        fadeIn.duration = 500
        val out = AlphaAnimation(1f, 0f)
        out.interpolator = AccelerateInterpolator()
        out.startOffset = 500
        out.duration = 500

        val animation = AnimationSet(false)
        animation.addAnimation(fadeIn)
        animation.addAnimation(out)
        animation.repeatCount = Animation.INFINITE
        playImage.startAnimation(animation)
    }

    /**
     * Stops the pulse from showLoading, then shows the banner or hides it as the argument says.
     */
    fun hideLoading(showBanner: Boolean) {
        val playImage = findViewById<ImageView>(R.id.play)
        playImage.clearAnimation()
        showBanner(showBanner)
    }
}
