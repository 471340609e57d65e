/*
 * Shows a swipeable pager of game artworks handed over in the launching intent, opening at a
 * chosen position, with an optional "n of m" counter. A client config flag picks one of two
 * layouts. The new design uses the toolbar's back arrow, fades the toolbar in and out when image
 * pages ask, and goes full screen in landscape. The old design locks the screen to portrait and
 * uses a separate close button. Page changes come back through an ArtworkPageChangeListener built
 * with this activity, which can call updatePagesIndicator.
 */
package com.quaravex.gamesshop.activities.artworks

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_BEHIND
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.doOnLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.viewpager.widget.ViewPager

import co.uk.infomedia.humley.orangejuegos.R

import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.hideSystemUI
import com.quaravex.nitro.tools.showSystemUI

import video.ArtworkPageChangeListener
import video.ArtworkPagerAdapter
import video.ImageFragment
import video.VideoFragment

class RenderableGameArtworksActivity : RenderableActivity(),
    VideoFragment.PlayerHost, ImageFragment.ToolbarToggleListener, ImageFragment.VisibilityChangeListener {

    /**
     * Pairs an artwork map with its zero-based index in the pager.
     */
    data class ArtworkSelectedEvent(@JvmField val position: Int, val artwork: HashMap<String, Any>)

    /**
     * Reads the "newDesign" client config value once, on first use, defaulting to "false", so the
     * layout choice stays fixed for this activity instance.
     */
    private val newDesignEnabled = lazy {
        Utils.isTrue(NitroApplication.getInstance().settingsManager.getValueFromClientConfig("newDesign", "false"))
    }

    private var selectedPosition: Int = 0
    private lateinit var artworks: List<HashMap<String, Any>>
    private lateinit var transition: TransitionSet

    /**
     * These getters call findViewById on every access, so they work only after setContentView.
     */
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val artworksPager: ViewPager get() = findViewById(R.id.artworksPager)
    private val pagesIndicator: TextView get() = findViewById(R.id.pagesIndicator)
    private val close: View get() = findViewById(R.id.close)
    private val toolbarRoot: View get() = findViewById(R.id.toolbarRoot)
    private val root: ViewGroup get() = findViewById(R.id.root)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.renderable_game_screenshots)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Without an "artworks" extra, onCreate stops here and leaves the pager, counter and
        // design setup undone.
        val list = intent.getSerializableExtra("artworks") as List<HashMap<String, Any>>? ?: return
        artworks = list
        val showCounter = intent.getBooleanExtra("showCounterInDetailedScreenshotScreen", false)
        selectedPosition = intent.getIntExtra("selectedArtworkPosition", 0)
        // Both fades run at the same time. The pager is excluded so that showing or hiding the
        // toolbar does not animate the pages.
        transition = TransitionSet().apply {
            ordering = TransitionSet.ORDERING_TOGETHER
            this@apply.addTransition(Fade(Fade.OUT))
            this@apply.addTransition(Fade(Fade.IN))
            excludeTarget(artworksPager, true)
        }
        artworksPager.apply {
            pageMargin = 20
            val imageArtworksScaleEnabled = intent.getBooleanExtra("imageArtworksScaleEnabled", true)
            val imageArtworksMaxScaleFactor =
                    intent.getFloatExtra("imageArtworksMaxScaleFactor",
                            Utils.getFloatResource(context, R.dimen.default_image_artworks_max_scale_factor));
            adapter = ArtworkPagerAdapter(artworks, supportFragmentManager, imageArtworksScaleEnabled, imageArtworksMaxScaleFactor)
            // Jumps straight to the requested page without a scroll animation.
            setCurrentItem(selectedPosition, false)
        }
        // With selectedPosition 0 and 5 artworks, the counter is given 1 and 5.
        updatePagesIndicator(selectedPosition, artworks.size)
        artworksPager.addOnPageChangeListener(ArtworkPageChangeListener(this))

        pagesIndicator.visibility = if (showCounter) View.VISIBLE else View.GONE
        if (isNewDesign()) {
            close.visibility = View.GONE
            showBackButton()
            toolbar.setNavigationOnClickListener { onBackPressed() }
            // Waits until the toolbar has been laid out, so that toolbarRoot's left position is
            // known before it is used as the right padding.
            toolbar.doOnLayout {
                toolbarRoot.apply { setPadding(paddingLeft, paddingTop, left, paddingBottom) }
            }
            updateUI(resources.configuration.orientation)
        } else {
            // The old design keeps the screen upright, so configuration changes do not switch it
            // to the landscape layout.
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            close.setOnClickListener { onBackPressed() }
            supportActionBar?.setDisplayUseLogoEnabled(false)
        }
        // Whenever the system bars appear or disappear, this runs a drag of zero distance, so the
        // pager goes through a drag start and end without changing page.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            artworksPager.run {
                // Simulate a zero-distance drag on the pager
                beginFakeDrag()
                fakeDragBy(0F)
                endFakeDrag()
            }
        }
    }

    fun isNewDesign(): Boolean {
        return newDesignEnabled.value
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUI(newConfig.orientation)
    }

    /**
     * Only the new design reacts. The toolbar takes the visibility value passed in, and the change
     * fades because the transition is started first.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (isNewDesign()) {
            TransitionManager.beginDelayedTransition(root, transition)
            toolbar.setVisibility(visibility)
        }
    }

    override fun toggleToolbarVisibility() {
        if (isNewDesign()) {
            // A visible toolbar becomes GONE, and a hidden one becomes VISIBLE.
            val targetViewVisibility = if (toolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            TransitionManager.beginDelayedTransition(root, transition)
            toolbar.visibility = targetViewVisibility
        }
    }

    override fun finish() {
        toolbar.setNavigationOnClickListener(null)
        // Hands orientation back to the activity underneath before closing, which releases the
        // portrait lock.
        requestedOrientation = SCREEN_ORIENTATION_BEHIND
        super.finish()
    }

    /**
     * Landscape drops the window insets and hides the system bars. Any other orientation restores
     * both.
     */
    fun updateUI(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape goes full screen
            root.fitsSystemWindows = false
            hideSystemUI()
        } else {
            root.fitsSystemWindows = true
            showSystemUI()
        }
    }

    fun updatePagesIndicator(position: Int, amount: Int) {
        // Position is zero-based, and the counter shows it one-based: position 2 of 7 displays 3
        // and 7.
        pagesIndicator?.text = resources.getString(R.string.indicator_progress, position + 1, amount)
    }
}
