package player

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.quaravex.gamesshop.activities.RenderableFullscreenVideoActivity
import java.lang.ref.WeakReference

/**
 * One ExoPlayer shared by every view that plays a video. Playing a video in a view hands the player
 * over from the view that had it; the same video keeps its position, another video replaces it.
 * A view that hands the player over for the same video is remembered in playerViewHolder, so the
 * player can be given back to it when the full-screen or artworks screen is left.
 */
object PlaybackManager {

    var exoPlayer: SimpleExoPlayer? = null
        private set

    /** The video the player holds, or null when it is stopped. */
    var currentUri: Uri? = null
        private set

    val playerViewHolder = PlayerViewHolder()

    private var currentPlayerView: PlayerView? = null
    private var currentListener: Player.EventListener? = null

    /** A blank or missing url gives no uri. */
    fun toUri(url: String?): Uri? = if (url.isNullOrBlank()) null else Uri.parse(url)

    /**
     * Plays [uri] in [playerView]; [listener] replaces the listener of the previous call. New
     * players start muted. [requestHeaders], when given, are sent with the video requests.
     */
    fun play(uri: Uri, playerView: PlayerView, listener: Player.EventListener, requestHeaders: Map<String, String>? = null) {
        val player = exoPlayer ?: SimpleExoPlayer.Builder(playerView.context.applicationContext).build().also {
            it.volume = 0f
            exoPlayer = it
        }
        if (uri != currentUri) {
            val mediaItem = MediaItem.fromUri(uri)
            if (requestHeaders == null) {
                player.setMediaItem(mediaItem)
            } else {
                val dataSourceFactory = DefaultHttpDataSource.Factory().setDefaultRequestProperties(requestHeaders)
                player.setMediaSource(DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem))
            }
            player.prepare()
        } else if (currentPlayerView != null && currentPlayerView !== playerView) {
            playerViewHolder.addPlayerView(uri, currentPlayerView!!, currentListener)
        }
        currentUri = uri
        setListener(player, listener)

        if (currentPlayerView !== playerView) {
            PlayerView.switchTargetView(player, currentPlayerView, playerView)
            currentPlayerView = playerView
        }
        (playerView as? PlayerSettingsListener)?.setPlayerSettings(PlayerViewSettings(muteVolume = player.volume == 0f))
        player.playWhenReady = true
    }

    /**
     * Gives the player, and the listener it had, back to the view that had the same video before
     * [playerView] took it. With no such view, playback stops.
     */
    fun handBack(playerView: PlayerView) {
        val player = exoPlayer
        val uri = currentUri
        if (currentPlayerView !== playerView || player == null || uri == null) return
        val previous = playerViewHolder.takePlayerView(uri)
        if (previous == null) {
            stop()
            return
        }
        PlayerView.switchTargetView(player, playerView, previous.first)
        currentPlayerView = previous.first
        setListener(player, previous.second)
        (previous.first as? PlayerSettingsListener)?.setPlayerSettings(PlayerViewSettings(muteVolume = player.volume == 0f))
    }

    /** Stops playback and detaches the player from its view; the player is kept for the next video. */
    fun stop() {
        exoPlayer?.let {
            it.stop()
            it.clearMediaItems()
        }
        currentPlayerView?.player = null
        currentPlayerView = null
        currentUri = null
    }

    fun release() {
        stop()
        exoPlayer?.let { setListener(it, null) }
        exoPlayer?.release()
        exoPlayer = null
    }

    /** Opens the full-screen player for [uri]; [playerView] gets the player back when it closes. */
    fun startFullscreen(activity: Activity, uri: Uri, playerView: PlayerView) {
        playerViewHolder.addPlayerView(uri, playerView, currentListener.takeIf { currentPlayerView === playerView })
        activity.startActivity(
            Intent(activity, RenderableFullscreenVideoActivity::class.java)
                .putExtra(RenderableFullscreenVideoActivity.EXTRA_VIDEO_URI, uri)
        )
    }

    private fun setListener(player: SimpleExoPlayer, listener: Player.EventListener?) {
        currentListener?.let { player.removeListener(it) }
        listener?.let { player.addListener(it) }
        currentListener = listener
    }

    /**
     * The view that showed each video before another screen took the player, held weakly, with
     * the listener it played with.
     */
    class PlayerViewHolder {
        private val playerViews = HashMap<Uri, Pair<WeakReference<PlayerView>, Player.EventListener?>>()

        @JvmOverloads
        fun addPlayerView(uri: Uri, playerView: PlayerView, listener: Player.EventListener? = null) {
            playerViews[uri] = WeakReference(playerView) to listener
        }

        fun takePlayerView(uri: Uri): Pair<PlayerView, Player.EventListener?>? =
            playerViews.remove(uri)?.let { (view, listener) -> view.get()?.let { it to listener } }
    }
}
