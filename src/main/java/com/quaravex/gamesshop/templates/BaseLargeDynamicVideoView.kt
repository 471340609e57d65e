/*
 * Shows a large preview image with a play control and plays a video through the shared
 * PlaybackManager in a player view that is inflated from a stub the first time it is needed.
 * Gaining focus starts or prepares playback and losing it stops it. The autoplay setting from
 * GamesSettingsManager decides whether playback starts on focus or waits for a tap on the play
 * image, and it is observed while the view is attached. setData stores the data and derives
 * videoUri, lazyRender requests structure content, and rerender renders response JSON. An optional
 * footer is pinned to the bottom, and its height sets the gradient height and the bottom margins
 * of the mute and pause controls.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import co.uk.infomedia.humley.orangejuegos.R

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.quaravex.gamesshop.managers.GamesSettingsManager
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.templates.DynamicDummyView
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.RenderableConstraintLayout
import com.quaravex.nitro.templates.interfaces.Focusable
import com.quaravex.nitro.templates.interfaces.FocusableContainer
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.inflate
import com.quaravex.nitro.tools.setVisibleOrInvisible

import java.util.HashMap


import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import player.PlaybackManager

open class BaseLargeDynamicVideoView : RenderableConstraintLayout, com.quaravex.nitro.templates.interfaces.Focusable {

    /**
     * Null until initPlayerView inflates the stub on the first initVideoViewAndPlay with a
     * non-null uri, and it stays set after that.
     */
    var playerView: DynamicGameVideoView? = null
    /**
     * Current footer. Its height is read as the bottom margin of the player controls, and 0 is
     * used when it is null.
     */
    private var footerView: View? = null
    /**
     * Last map passed to setData. rerender copies it into a new map.
     */
    var videoData: HashMap<String, Any>? = null
    /**
     * Derived from the data by extractVideoUris. It is compared with PlaybackManager.currentUri to
     * tell whether the shared player is playing this view's video.
     */
    var videoUri: Uri? = null
    /**
     * The player's exo_play control after it has been moved into parent_layout. It stays null when
     * the controller has no such control.
     */
    private var playButton: View? = null

    /**
     * Every constructor inflates the same layout into this view.
     */
    constructor(context: Context) : super(context) {
        inflate(R.layout.base_large_dynamic_video_view_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(R.layout.base_large_dynamic_video_view_layout, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(R.layout.base_large_dynamic_video_view_layout, true)
    }

    /**
     * Attached to the footer. On each footer layout it resizes the gradient to the footer height
     * and reapplies the control margins. For example, a footer laid out at 120 px gives a 120 px
     * gradient and 120 px bottom margins on the mute and pause controls.
     */
    private val gradientHeightController = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            showBottomGradient(v.height)
            updateControllerViewsMargin()
        }
    }

    /**
     * A generated id is given first because ConstraintSet addresses views by id. Inserting at
     * childCount - 1 keeps the previous last child drawn above the footer. For example, with 4
     * children the footer goes to index 3 and the old child at index 3 moves to index 4.
     */
    private fun addFooterView(view: View) {
        val constraintSet = ConstraintSet()
        view.id = View.generateViewId()
        val parentLayout = findViewById<ConstraintLayout>(R.id.parent_layout)
        parentLayout.addView(view, parentLayout.childCount - 1)
        constraintSet.clone(parentLayout)
        // The footer is tied to the bottom, start and end of the parent with zero margins and has
        // no top constraint, so its height comes from its own layout params.
        constraintSet.connect(
            view.id,
            ConstraintSet.BOTTOM,
            parentLayout.id,
            ConstraintSet.BOTTOM,
            0
        )
        constraintSet.connect(view.id, ConstraintSet.START, parentLayout.id, ConstraintSet.START, 0)
        constraintSet.connect(view.id, ConstraintSet.END, parentLayout.id, ConstraintSet.END, 0)
        constraintSet.applyTo(parentLayout)
        parentLayout.setConstraintSet(null)
        parentLayout.requestLayout()

        // Added after the footer is in the layout, so its first layout pass already sizes the
        // gradient.
        view.addOnLayoutChangeListener(gradientHeightController)
    }

    /**
     * With autoplay on, playback starts here. With autoplay off, only the controller of an
     * existing player is shown and no player is created.
     */
    override fun onCapturedFocus() {
        isInFocus = true
        if (GamesSettingsManager.getInstance().autoPlayVideo.value()) {
            initVideoViewAndPlay(videoUri)
        } else {
            playerView?.let { it.showController() }
        }
    }

    /**
     * The shared player is released only when it holds this view's uri, so playback that belongs
     * to another view keeps running. The moved play control is taken out of parent_layout, and
     * initVideoViewAndPlay adds it back when its parent is null.
     */
    private fun disposeVideoViewAndStop() {
        showVideo(false)
        val playbackManager = PlaybackManager
        if (videoUri == playbackManager.currentUri) {
            playbackManager.release()
        }
        (findViewById(R.id.parent_layout) as ConstraintLayout).removeView(findViewById(com.quaravex.nitro.R.id.exo_play))
    }

    override fun onLostFocus() {
        isInFocus = false
        disposeVideoViewAndStop()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        id = View.generateViewId()
        val play = findViewById<ImageView>(R.id.play)

        // Taps do nothing while autoplay is on, because focus starts playback in that case.
        play?.setOnClickListener {
            if (GamesSettingsManager.getInstance().autoPlayVideo.value()) return@setOnClickListener
            initVideoViewAndPlay(videoUri)
            setVisibleOrInvisible(findViewById<ImageView>(R.id.play), false)
        }
    }

    /**
     * A ViewStub can be inflated only once, so this runs only while playerView is null. Width and
     * height are both set to the screen width, which makes the player square.
     */
    private fun initPlayerView() {
        playerView = (findViewById(R.id.playerViewStub) as ViewStub).inflate() as DynamicGameVideoView
        playerView!!.layoutParams?.run {
            width = Resources.getSystem().displayMetrics.widthPixels
        }
        playerView?.layoutParams?.run {
            height = Resources.getSystem().displayMetrics.widthPixels
        }

        playerView?.onPlayerAttachedChangeListener = onPlayerAttachedChangeListener
        val playerControlView =
            playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
        val customPlayButton =
            playerControlView?.findViewById<ImagePlayerControl>(com.quaravex.nitro.R.id.exo_play)
        // The player's own play control takes the place of the static play image
        if (customPlayButton != null) {
            // The control is placed at the static play image's position, and its gravity is
            // cleared so that only x and y place it.
            customPlayButton.x = findViewById<ImageView>(R.id.play).x
            customPlayButton.y = findViewById<ImageView>(R.id.play).y
            customPlayButton.layoutParams.let {
                if (it is FrameLayout.LayoutParams)
                    (it as FrameLayout.LayoutParams).gravity = Gravity.NO_GRAVITY
                customPlayButton.layoutParams = it
            }
            playButton = customPlayButton
            (playButton!!.parent as? ViewGroup)?.removeView(playButton)
            findViewById<ConstraintLayout>(R.id.parent_layout).addView(playButton)
        }

        // Applies the current autoplay setting to the new pause control.
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<ImagePlayerControl>(com.quaravex.nitro.R.id.exo_pause)
            ?.shouldBeDisplayed = !GamesSettingsManager.getInstance().autoPlayVideo.value()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) {
        super.onRenderLazyViewsEvent(event)
    }

    /**
     * The shimmer started here keeps running until rerender's layout listener stops it.
     */
    override fun onFinishRender() {
        super.onFinishRender()
        if (isLazyRenderOnEvent)
            findViewById<ShimmerFrameLayout>(R.id.shimmer_container).startShimmer()
    }

    override fun lazyRender() {
        // Content is not fetched while the parent is a FocusableContainer that is out of focus.
        if (parent is FocusableContainer && !(parent as FocusableContainer).isInFocus) return

        findViewById<ShimmerFrameLayout>(R.id.shimmer_container).startShimmer()

        val paramObject = APIManager.getDefaultParamsForService("structure")

        // The URL is built from rootStructureName and structureId. The callback passed below does
        // nothing, so results are handled through rerender.
        val strUrl = Utils.getUniqueStructureUrl("structureref",
            rootStructureName,
            "fragment",
            structureId
        )

        refreshWithURL(strUrl,
            true,
            false,
            true,
            false,
            object : Renderable.RenderCallback {
                override fun onResult(result: Any?) {
                }
            },
            paramObject
        )
    }

    /**
     * When attached, a player that is already in STATE_READY hides the image at once. Any other
     * state waits for the first rendered frame through videoListener. When detached, the listener
     * is removed and the image comes back.
     */
    private val onPlayerAttachedChangeListener =
        object : DynamicGameVideoView.OnPlayerAttachedChangeListener {
            override fun onPlayerAttachmentChanged(isAttached: Boolean) {
                if (isAttached) {
                    // When the player is already ready, a frame can be shown at once;
                    // otherwise the static image stays until the first frame is rendered.
                    if (PlaybackManager.exoPlayer?.playbackState == Player.STATE_READY) {
                        showVideo(true)
                    } else {
                        PlaybackManager.exoPlayer?.addVideoListener(videoListener)
                    }
                } else {
                    PlaybackManager.exoPlayer?.removeVideoListener(videoListener)
                    showVideo(false)
                }
            }
        }

    /**
     * Only onRenderedFirstFrame acts. It removes the listener, so it runs once for each
     * registration.
     */
    private val videoListener = object : VideoListener {
        override fun onSurfaceSizeChanged(width: Int, height: Int) {}

        override fun onVideoSizeChanged(
            width: Int,
            height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {

        }

        override fun onRenderedFirstFrame() {
            PlaybackManager.exoPlayer?.removeVideoListener(this)
            showVideo(true)
            updateControllerViewsMargin()
        }
    }

    /**
     * A null uri returns before a player is created. A play control that disposeVideoViewAndStop
     * detached is re-added before playback starts.
     */
    fun initVideoViewAndPlay(videoUri: Uri?) {
        LoggerManager.error("initVideoViewAndPlay " + videoUri.toString())
        if (videoUri == null) return
        if (playerView == null) {
            initPlayerView()
        }

        if (playButton?.parent == null) {
            findViewById<ConstraintLayout>(R.id.parent_layout).addView(playButton)
        }

        PlaybackManager.play(videoUri, playerView!!, object : Player.EventListener {
            override fun onIsLoadingChanged(isLoading: Boolean) {
                // The newer loading callback forwards to the older one, which is empty.
                onLoadingChanged(isLoading)
            }

            override fun onLoadingChanged(isLoading: Boolean) {

            }

            // The mute toggle is shown only while the video is playing.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
                    ?.findViewById<TogglePlayerControl>(R.id.muteToggle)
                    ?.shouldBeDisplayed = isPlaying
            }

        })

        // Registered so that the preview image is hidden when the first frame renders.
        PlaybackManager.exoPlayer?.addVideoListener(videoListener)
    }

    /**
     * The mute and pause controls both get the footer height as their bottom margin, or 0 when
     * there is no footer.
     */
    internal fun updateControllerViewsMargin() {
        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<TogglePlayerControl>(R.id.muteToggle)
            ?.let {
                Utils.setMarginBottom(
                    it,
                    footerView?.height ?: 0,
                    false
                )
            }

        playerView?.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
            ?.findViewById<ImagePlayerControl>(com.quaravex.nitro.R.id.exo_pause)
            ?.let {
                Utils.setMarginBottom(
                    it,
                    footerView?.height ?: 0,
                    false
                )
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The banner carousel is hidden again after each attach.
        findViewWithTag<View>("bannerCarousel")?.let {
            setVisibleOrInvisible(it, false)
        }

        // The current value is applied once before the observer is added, so the view is correct
        // even if the setting never changes.
        GamesSettingsManager.getInstance().autoPlayVideo.let {
            onAutoplaySettingChanged(it.value())
            it.onChanged(this) { onAutoplaySettingChanged(it) }
        }

        // The event bus is joined only for lazy render on event, while onDetachedFromWindow
        // unregisters unconditionally.
        if (isLazyRenderOnEvent)
            Utils.registerForEventBus(this)
    }

    /**
     * The play image is visible only when autoplay is off and the shared player is not playing
     * this view's uri. For example, with autoplay on, focus held and another uri current, playback
     * of videoUri starts. If both uris are null, the condition passes, but initVideoViewAndPlay
     * returns at once on the null uri.
     */
    private fun onAutoplaySettingChanged(autoPlaySetting: Boolean) {
        val playbackManager = PlaybackManager
        val currentlyPlayingVideo = playbackManager.currentUri
        setVisibleOrInvisible(findViewById<ImageView>(R.id.play),
            !autoPlaySetting && (currentlyPlayingVideo == null || currentlyPlayingVideo != videoUri)
        )
        playerView?.let {
            it.findViewById<DynamicGameVideoControlView>(R.id.exo_controller)
                ?.findViewById<ImagePlayerControl>(com.quaravex.nitro.R.id.exo_pause)
                ?.shouldBeDisplayed = !autoPlaySetting
        }

        if (autoPlaySetting && isInFocus && (currentlyPlayingVideo == null || currentlyPlayingVideo != videoUri)) {
            initVideoViewAndPlay(videoUri)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the observer added in onAttachedToWindow.
        GamesSettingsManager.getInstance().autoPlayVideo.removeObserver(this)

        Utils.unRegisterForEventBus(this)
    }

    /**
     * While the video shows, the background image is GONE. The play image appears only when the
     * video is hidden and autoplay is off.
     */
    fun showVideo(show: Boolean) {
        findViewById<DynamicImageView>(R.id.background_image)?.setVisibility(if (show) View.GONE else View.VISIBLE)
        setVisibleOrInvisible(findViewById<ImageView>(R.id.play),
            !show && !GamesSettingsManager.getInstance().autoPlayVideo.value()
        )
    }

    /**
     * The gradient height is set in pixels through a constraint set cloned from parent_layout, so
     * the other constraints are kept.
     */
    fun showBottomGradient(height: Int) {
        findViewById<DynamicDummyView>(R.id.gradient).visibility = View.VISIBLE
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.parent_layout))

        constraintSet.constrainHeight(findViewById<DynamicDummyView>(R.id.gradient).id, height)

        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.parent_layout))
    }

    override fun rerender(responseData: Any) {
        val jsonObject = Utils.toJsonObject(responseData)
        // The JSON is stored in the render delegate before render runs with the delegate's
        // rootStructureName.
        getRenderDelegate().setJson(jsonObject)

        render(
            getRenderDelegate().rootStructureName,
            object : Renderable.RenderCallback {
                override fun onResult(result: Any?) {
                    // The carousel is hidden again once the new content has rendered.
                    findViewWithTag<View>("bannerCarousel")?.let {
                        setVisibleOrInvisible(it, false)
                    }
                }
            })
        val data = HashMap<String, Any>()
        videoData?.let { data.putAll(it) }

        data["json"] = Utils.toMap(jsonObject)

        // Stop the loading shimmer once the new content has been laid out
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself, so the shimmer is stopped only once for each
                // rerender.
                view.removeOnLayoutChangeListener(this)
                findViewById<ShimmerFrameLayout>(R.id.shimmer_container).stopShimmer()
            }
        })
    }

    open fun extractVideoUris(videoData: HashMap<String, Any>?) {
        // Open so subclasses can read other keys. With no "url" entry, the uri is null.
        videoUri =
            videoData?.get("url")?.toString()?.let { PlaybackManager.toUri(it) }
    }

    /**
     * extractVideoUris must run before onAutoplaySettingChanged, because that check compares
     * videoUri with the current uri.
     */
    override fun setData(data: HashMap<String, Any>?) {
        super.setData(data)
        videoData = data
        extractVideoUris(data)
        GamesSettingsManager.getInstance().autoPlayVideo.let {
            onAutoplaySettingChanged(it.value())
        }
    }

    fun setFooterView(view: View?) {
        // The old footer loses its listener and leaves its parent before the new one is added.
        // Passing null just removes the footer. footerView is assigned after addFooterView, and
        // the margins read it only on a later layout pass.
        footerView?.removeOnLayoutChangeListener(gradientHeightController)
        (footerView?.parent as? ViewGroup)?.removeView(footerView)
        view?.let { addFooterView(view) }
        footerView = view
    }
}
