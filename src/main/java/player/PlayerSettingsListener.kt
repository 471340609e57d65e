package player

import android.view.View

/**
 * A player view that shows the shared player's settings in its own controls. PlaybackManager
 * calls setPlayerSettings each time it attaches the player to the view.
 */
interface PlayerSettingsListener {
    /** Views drawn over the video, such as ad overlays; none by default. */
    fun getAdOverlayViews(): Array<View>

    fun setPlayerSettings(settings: PlayerViewSettings)
}
