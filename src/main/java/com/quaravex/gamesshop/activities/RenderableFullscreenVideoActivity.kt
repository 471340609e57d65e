/*
 * Full-screen video screen that hosts a VideoFragment playing the Uri passed in EXTRA_VIDEO_URI
 * and serves as that fragment's PlayerHost. onCreate sets up the toolbar, applies system UI for
 * the current orientation, builds the fade transition and adds the fragment only once.
 * Configuration changes reapply the system UI, and onVisibilityChange fades the toolbar in or out.
 */
package com.quaravex.gamesshop.activities

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.tools.hideSystemUI
import com.quaravex.nitro.tools.showSystemUI
import video.VideoFragment

class RenderableFullscreenVideoActivity : RenderableActivity(), VideoFragment.PlayerHost {
    /**
     * lateinit: onVisibilityChange relies on onCreate having set this first.
     */
    private lateinit var transition: Transition
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_video)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        with(supportActionBar) {
            this?.setDisplayShowTitleEnabled(false)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        showBackButton()
        updateUI(resources.configuration.orientation)

        // Fade-out and fade-in run together so the toolbar can fade either way; the video
        // container is excluded so it does not animate.
        transition = TransitionSet().apply {
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            addTransition(Fade(Fade.OUT))
            addTransition(Fade(Fade.IN))
            excludeTarget(findViewById<FrameLayout>(R.id.fragmentContainer), true)
        }

        val fm = supportFragmentManager
        // After recreation the fragment manager already holds a fragment in this container, so a
        // new one is added only when none is found, which avoids a second VideoFragment.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            val fragment = VideoFragment.newInstance(intent.getParcelableExtra<Uri>(EXTRA_VIDEO_URI),
                unAuthenticatedVideoHeaders = null, playSponsoredVideo = true)
            fm.beginTransaction().add(R.id.fragmentContainer, fragment, null).commit()
        }
    }

    /**
     * The toolbar's navigation click is detached before finishing, and SCREEN_ORIENTATION_BEHIND
     * makes the orientation follow the activity beneath this one.
     */
    override fun finish() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(null)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateUI(newConfig.orientation)
    }

    /**
     * Landscape goes edge to edge, with the root no longer fitting system windows and the system
     * bars hidden; any other orientation, including undefined, restores both.
     */
    private fun updateUI(orientation: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<CoordinatorLayout>(R.id.root).fitsSystemWindows = false
            hideSystemUI()
        } else {
            findViewById<CoordinatorLayout>(R.id.root).fitsSystemWindows = true
            showSystemUI()
        }
    }

    override fun onVisibilityChange(visibility: Int) {
        // The delayed transition has to begin before the visibility change so that it records the
        // starting state and fades the toolbar to the new one.
        TransitionManager.beginDelayedTransition(findViewById<CoordinatorLayout>(R.id.root), transition)
        findViewById<Toolbar>(R.id.toolbar).visibility = visibility
    }

    /**
     * Extra key for the video Uri; if the extra is missing, getParcelableExtra yields null, and
     * that null is passed to VideoFragment.newInstance.
     */
    companion object {
        const val EXTRA_VIDEO_URI = "videoUri"
    }
}
