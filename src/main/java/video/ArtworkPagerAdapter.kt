package video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import player.PlaybackManager

/**
 * One page per artwork: trailers and gameplay videos play in a VideoFragment, every other artwork
 * is an ImageFragment. Only the shown page is resumed, so only it holds the player.
 */
class ArtworkPagerAdapter(
    private val artworks: List<HashMap<String, Any>>,
    fragmentManager: FragmentManager,
    private val imageArtworksScaleEnabled: Boolean,
    private val imageArtworksMaxScaleFactor: Float
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = artworks.size

    override fun getItem(position: Int): Fragment {
        val artwork = artworks[position]
        return when (artwork["artworkClass"]) {
            "VIDEO_TRAILER", "VIDEO_GAMEPLAY" ->
                VideoFragment.newInstance(PlaybackManager.toUri(artwork["url"]?.toString()), null, true)
            else -> ImageFragment.newInstance(artwork, imageArtworksScaleEnabled, imageArtworksMaxScaleFactor)
        }
    }
}
