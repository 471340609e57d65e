package video

import androidx.viewpager.widget.ViewPager
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity
import org.greenrobot.eventbus.EventBus

/**
 * Keeps the artworks screen's page counter on the selected page and posts the selection, so the
 * details screen underneath scrolls its artwork list to the same artwork.
 */
class ArtworkPageChangeListener(private val activity: RenderableGameArtworksActivity) : ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        @Suppress("UNCHECKED_CAST")
        val artworks = activity.intent.getSerializableExtra("artworks") as List<HashMap<String, Any>>
        activity.updatePagesIndicator(position, artworks.size)
        EventBus.getDefault().post(RenderableGameArtworksActivity.ArtworkSelectedEvent(position, artworks[position]))
    }
}
