/*
 * newInstance stores the artwork map, the zoom flag and the maximum zoom factor in the arguments
 * bundle, and onCreateView reads them back under the same keys to build a ScalableDynamicImageView
 * that fills its container. The image URL comes from the artwork's "templateUrl" template. The
 * host activity is reached only through the two nested interfaces, and a host that implements
 * neither gets no callbacks.
 */
package video

import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.quaravex.nitro.templates.scalable.ScalableDynamicImageView
import com.quaravex.nitro.tools.Utils

/**
 * Shows one artwork image full size, zoomable up to the given factor. A tap toggles the host's
 * toolbar; showing the page brings the toolbar back.
 */
class ImageFragment : Fragment() {

    interface ToolbarToggleListener {
        fun toggleToolbarVisibility()
    }

    interface VisibilityChangeListener {
        fun onVisibilityChange(visibility: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requireArguments throws when the fragment was not built through newInstance, since
        // nothing else sets the arguments.
        val arguments = requireArguments()
        @Suppress("UNCHECKED_CAST")
        val artwork = arguments.getSerializable(ARG_ARTWORK) as HashMap<String, Any>
        return ScalableDynamicImageView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setScaleEnabled(arguments.getBoolean(ARG_SCALE_ENABLED))
            setMaxScaleFactor(arguments.getFloat(ARG_MAX_SCALE_FACTOR))
            // The image is requested at the screen height, in dp as the image template expects.
            val height = Utils.pxToDp(Resources.getSystem().displayMetrics.heightPixels)
            setContent(Uri.parse(Utils.generateImageUrlFromTemplate(artwork["templateUrl"].toString(), 0, height)), true)
            setOnClickListener { (activity as? ToolbarToggleListener)?.toggleToolbarVisibility() }
        }
    }

    /**
     * ArtworkPagerAdapter resumes only the shown page, so this call marks a page becoming visible,
     * not merely being created.
     */
    override fun onResume() {
        super.onResume()
        (activity as? VisibilityChangeListener)?.onVisibilityChange(View.VISIBLE)
    }

    companion object {
        /**
         * These keys are shared by newInstance and onCreateView, and changing one side alone loses
         * the value.
         */
        private const val ARG_ARTWORK = "artwork"
        private const val ARG_SCALE_ENABLED = "imageArtworksScaleEnabled"
        private const val ARG_MAX_SCALE_FACTOR = "imageArtworksMaxScaleFactor"

        fun newInstance(artwork: HashMap<String, Any>, scaleEnabled: Boolean, maxScaleFactor: Float): ImageFragment {
            return ImageFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ARTWORK, artwork)
                    putBoolean(ARG_SCALE_ENABLED, scaleEnabled)
                    putFloat(ARG_MAX_SCALE_FACTOR, maxScaleFactor)
                }
            }
        }
    }
}
