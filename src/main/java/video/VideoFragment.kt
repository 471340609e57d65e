package video

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import player.PlaybackManager

/**
 * Plays one video full size in the shared player. The player is taken over while the fragment is
 * resumed, so a video that was already playing continues where it was, and handed back on pause.
 */
class VideoFragment : Fragment() {

    /** The activity hosting the fragment; told when the player controls show or hide. */
    interface PlayerHost {
        fun onVisibilityChange(visibility: Int)
    }

    private var playerView: PlayerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return PlayerView(requireContext()).also { view ->
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
                (activity as? PlayerHost)?.onVisibilityChange(visibility)
            })
            playerView = view
        }
    }

    override fun onResume() {
        super.onResume()
        val uri = requireArguments().getParcelable<Uri>(ARG_VIDEO_URI) ?: return
        @Suppress("UNCHECKED_CAST")
        val headers = requireArguments().getSerializable(ARG_HEADERS) as HashMap<String, String>?
        PlaybackManager.play(uri, playerView!!, object : Player.EventListener {}, headers)
        // Without playSponsoredVideo the video waits for the user to press play.
        if (!requireArguments().getBoolean(ARG_PLAY_SPONSORED_VIDEO)) {
            PlaybackManager.exoPlayer?.playWhenReady = false
            playerView?.showController()
        }
    }

    override fun onPause() {
        playerView?.let { PlaybackManager.handBack(it) }
        super.onPause()
    }

    override fun onDestroyView() {
        playerView = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_VIDEO_URI = "videoUri"
        private const val ARG_HEADERS = "unAuthenticatedVideoHeaders"
        private const val ARG_PLAY_SPONSORED_VIDEO = "playSponsoredVideo"

        /**
         * [unAuthenticatedVideoHeaders] are sent with the video requests; [playSponsoredVideo]
         * starts playback as soon as the fragment shows.
         */
        fun newInstance(videoUri: Uri?, unAuthenticatedVideoHeaders: HashMap<String, String>?, playSponsoredVideo: Boolean): VideoFragment {
            return VideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_VIDEO_URI, videoUri)
                    putSerializable(ARG_HEADERS, unAuthenticatedVideoHeaders)
                    putBoolean(ARG_PLAY_SPONSORED_VIDEO, playSponsoredVideo)
                }
            }
        }
    }
}
