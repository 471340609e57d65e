/*
 * A PlayerView that sends taps to a caller-supplied fullscreen click listener while fullscreen
 * mode is on. Each change to either fullscreen property re-runs one setup routine. That routine
 * sets the listener on the exo_controller child, a DynamicGameVideoControlView, and attaches a
 * controls-visibility listener. That listener moves the listener onto the video surface whenever
 * the controls hide. Setting a player also notifies an optional attachment listener, and player
 * settings only forward the mute flag to the controller.
 */
package com.quaravex.gamesshop.templates

import android.animation.LayoutTransition
import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.uk.infomedia.humley.orangejuegos.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import player.PlayerSettingsListener
import player.PlayerViewSettings

class DynamicGameVideoView : PlayerView, PlayerSettingsListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    /**
     * Assigning this re-applies the fullscreen setup, so a listener swapped in while fullscreen is
     * enabled reaches the controller at once.
     */
    var fullscreenModeClickListener: View.OnClickListener? = null
        set(value) {
            field = value
            onFullscreenModeSettingsChanged()
        }

    var fullscreenModeEnabled: Boolean = false
        set(value) {
            field = value
            onFullscreenModeSettingsChanged()
        }

    /**
     * When the controls show, the view clears its own click listener, leaving taps to the
     * controller. When they hide, the view takes whatever fullscreenModeClickListener holds at
     * that moment.
     */
    private val controlVisibilityListener = PlayerControlView.VisibilityListener { visibility ->
        if (visibility == View.VISIBLE) {
            setOnClickListener(null)
        } else {
            setOnClickListener(fullscreenModeClickListener)
        }
    }

    /**
     * Both branches look up exo_controller, so the inflated layout must contain a
     * DynamicGameVideoControlView with that id.
     */
    private fun onFullscreenModeSettingsChanged() {
        if (fullscreenModeEnabled) {
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).setOnClickListener(fullscreenModeClickListener)
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).addVisibilityListener(controlVisibilityListener)
        } else {
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).setOnClickListener(null)
            findViewById<DynamicGameVideoControlView>(R.id.exo_controller).removeVisibilityListener(controlVisibilityListener)
            // The visibility listener may already have put the fullscreen listener on this view,
            // so disabling clears it here as well.
            setOnClickListener(null)
        }
    }

    /*
            OnPlayerAttachedChangeListener
       ----------------------------------------- */

    interface OnPlayerAttachedChangeListener {
        fun onPlayerAttachmentChanged(attached: Boolean)
    }

    /**
     * Disables the change and changing layout transitions of this view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        // layoutTransition is null unless layout-change animation is set, and the safe calls then
        // skip all three.
        this.layoutTransition?.disableTransitionType(LayoutTransition.CHANGE_APPEARING)
        this.layoutTransition?.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        this.layoutTransition?.disableTransitionType(LayoutTransition.CHANGING)
    }

    var onPlayerAttachedChangeListener: OnPlayerAttachedChangeListener? = null

    override fun setPlayer(player: Player?) {
        super.setPlayer(player)
        // This reports true for any non-null player and false for null, and it fires on every
        // call, including a repeat of the same player.
        onPlayerAttachedChangeListener?.onPlayerAttachmentChanged(player != null)
    }

    /*
            PlayerSettingsListener
       ---------------------------------------- */

    override fun getAdOverlayViews(): Array<View> {
        // This view supplies no ad overlay views.
        return arrayOf()
    }

    override fun setPlayerSettings(settings: PlayerViewSettings) {
        // Only muteVolume is read from the settings.
        findViewById<DynamicGameVideoControlView>(R.id.exo_controller).toggleMute(settings.muteVolume)
    }
}
