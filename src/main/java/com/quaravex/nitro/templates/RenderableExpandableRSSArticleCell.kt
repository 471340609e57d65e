/*
 * Binds an article payload to a card whose summary section expands and collapses, with an
 * animation when the user taps a button. setData fills the child views, records the item's
 * position, and picks the starting state from the shared expandedPositions list. The button
 * listeners then call the animate methods. Each animate method starts a delayed transition on
 * mainViewGroup and then applies the same visibility and constraint changes as the instant move
 * methods, so both paths end in the same layout. The shared list changes only when an animation
 * ends.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.RSSArticleHelper
import com.quaravex.nitro.tools.Utils

class RenderableExpandableRSSArticleCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RenderableConstraintLayout(context, attrs, defStyleAttr) {
    private var isSummaryAvailable = false
    private val rssHelper = RSSArticleHelper()
    /**
     * Null when the payload has no Int under "position". The animate methods copy it into a local
     * at click time, so their end listener uses that value even if the cell is rebound before the
     * animation finishes.
     */
    private var currentPosition: Int? = null

    companion object {
        /**
         * Because it lives in the companion object, one list is shared by every instance in the
         * process. It stores positions rather than views, so a cell reused for another position
         * reads that position's state from here.
         */
        val expandedPositions = mutableListOf<Int>()
    }

    /**
     * When data is null the payload block is skipped. currentPosition and isSummaryAvailable then
     * keep their values from the previous bind, and the state choice and listeners below still
     * run.
     */
    override fun setData(data: HashMap<String, Any>?) {
        data?.let { payload ->

            val image = findViewById<DynamicImageView>(R.id.image)
            val imageUrl = rssHelper.extractImageUrl(payload)
            image.apply {
                // With no extracted URL, the image gets the string "ic_broken_image" instead.
                setContent(imageUrl ?: "ic_broken_image")
            }

            payload["title"]?.let { title ->
                findViewById<DynamicTextView>(R.id.title).setContent(title)
            }

            payload["expandButtonText"]?.let { expandButtonText ->
                findViewById<DynamicMaterialButton>(R.id.expandButton).setContent(expandButtonText)
            }

            payload["shareButtonIconRes"]?.let { shareButtonIconRes ->
                findViewById<DynamicImageButton>(R.id.shareActionButton).setContent(shareButtonIconRes)
            }

            payload["likeButtonIconRes"]?.let { likeButtonIconRes ->
                findViewById<DynamicImageButton>(R.id.likeActionButton).setContent(likeButtonIconRes)
            }

            payload["fullStoryButtonText"]?.let { fullStoryButtonText ->
                findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).setContent(fullStoryButtonText)
            }

            // Reset on every bind and set only when this payload has a summary. It decides
            // whether the expand button is shown when collapsed.
            isSummaryAvailable = false
            payload["summary"]?.let {
                findViewById<DynamicTextView>(R.id.summary).setContent(it)
                isSummaryAvailable = true
            }

            payload["collapseButtonText"]?.let {
                findViewById<DynamicMaterialButton>(R.id.collapseButton).setContent(it)
            }

            // as? yields null when the value is missing or not an Int. That leads to the collapsed
            // state below and to animations that never touch the shared list.
            currentPosition = payload["position"] as? Int
        }

        // Determine initial state based on expanded position list
        currentPosition?.let { position ->
            if (expandedPositions.contains(position)) {
                moveToExpandedState()
            } else {
                moveToCollapsedState()
            }
        } ?: moveToCollapsedState()

        // Listeners are set again on every bind and replace the earlier ones.
        findViewById<DynamicMaterialButton>(R.id.expandButton).setOnClickListener {
            animateToExpandedState()
        }

        findViewById<DynamicMaterialButton>(R.id.collapseButton).setOnClickListener {
            animateToCollapsedState()
        }

        // A tap anywhere on the summary container also collapses the card.
        findViewById<ConstraintLayout>(R.id.summaryContainer).setOnClickListener {
            animateToCollapsedState()
        }

        // The whole bound map, or null if null was bound, is passed to Library.handleClick along
        // with the key "clickUrl".
        findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).setOnClickListener { view ->
            Library.handleClick(context, view, "clickUrl", data)
        }
    }

    private fun moveToCollapsedState() {
        // With no animation to wait for, the container goes GONE at once. The animated path does
        // this only in its end listener.
        findViewById<ConstraintLayout>(R.id.summaryContainer).setVisibility(View.GONE)
        applyCollapsedViewState()
    }

    private fun animateToCollapsedState() {
        val position = currentPosition
        // The container is hidden and the position removed only when the transition ends, so the
        // fades and slide can run on views that are still visible.
        val collapseSceneTransition = getCollapseSceneTransition().addListener(onTransitionEnded {
            findViewById<ConstraintLayout>(R.id.summaryContainer).setVisibility(View.GONE)
            position?.let { expandedPositions.remove(it) }
        })

        // This call has to come before applyCollapsedViewState. It captures the current layout and
        // animates toward what the next layout pass shows, so changes made before it would simply
        // jump.
        TransitionManager.beginDelayedTransition(
            findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup),
            collapseSceneTransition
        )
        applyCollapsedViewState()
    }

    private fun getCollapseSceneTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(getSummarySectionCollapseTransition())
            .addTransition(getArticleCollapseTransition())
    }

    private fun getArticleCollapseTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(Fade(Fade.IN).addTarget(R.id.expandButton).setDuration(100))
            .addTransition(Fade(Fade.OUT).addTarget(R.id.collapseButton).setDuration(100))
    }

    /**
     * Runs in sequence: the separator and full-story button fade out over 100 ms, then the summary
     * slides toward the top edge.
     */
    private fun getSummarySectionCollapseTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
            .addTransition(
                Fade(Fade.OUT)
                    .addTarget(R.id.summarySeparator)
                    .addTarget(R.id.fullStoryActionButton).setDuration(100)
            )
            .addTransition(Slide(Gravity.TOP).addTarget(R.id.summary))
    }

    private fun moveToExpandedState() {
        applyExpandedViewState()
    }

    private fun animateToExpandedState() {
        val position = currentPosition
        // The position is added only at the end, so a rebind during the animation still sees this
        // position as collapsed.
        val expandSceneTransition = getExpandSceneTransition().addListener(onTransitionEnded {
            position?.let { expandedPositions.add(it) }
        })

        // Same ordering rule as the collapse: start the transition first, then change the views.
        TransitionManager.beginDelayedTransition(
            findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup),
            expandSceneTransition
        )
        applyExpandedViewState()
    }

    private fun getExpandSceneTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(getArticleExpandTransition())
            .addTransition(getSummarySectionExpandTransition())
    }

    private fun getArticleExpandTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_TOGETHER)
            .addTransition(
                Fade(Fade.IN)
                    .addTarget(R.id.collapseButton)
                    .addTarget(R.id.summaryContainer)
            )
            .addTransition(Fade(Fade.OUT).addTarget(R.id.expandButton))
    }

    /**
     * This is the reverse of the collapse order: the summary slides in first, then the separator
     * and button fade in. No durations are set here, so these use the Transition defaults.
     */
    private fun getSummarySectionExpandTransition(): TransitionSet {
        return TransitionSet()
            .setOrdering(TransitionSet.ORDERING_SEQUENTIAL)
            .addTransition(Slide(Gravity.TOP).addTarget(R.id.summary))
            .addTransition(
                Fade(Fade.IN)
                    .addTarget(R.id.summarySeparator)
                    .addTarget(R.id.fullStoryActionButton)
            )
    }

    /**
     * summaryContainer is made VISIBLE here because a previous collapse may have set it GONE, and
     * moveToExpandedState depends on this.
     */
    private fun applyExpandedViewState() {
        findViewById<ConstraintLayout>(R.id.summaryContainer).setVisibility(View.VISIBLE)
        findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).setVisibility(View.VISIBLE)
        findViewById<View>(R.id.summarySeparator).setVisibility(View.VISIBLE)
        findViewById<DynamicTextView>(R.id.summary).setVisibility(View.VISIBLE)
        findViewById<DynamicMaterialButton>(R.id.collapseButton).setVisibility(View.VISIBLE)
        findViewById<DynamicMaterialButton>(R.id.expandButton).setVisibility(View.GONE)
        val mainViewGroup = findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup)
        applyExpandedStateConstraints(mainViewGroup)
    }

    /**
     * Pinning the like and share buttons to the collapse button's top and bottom keeps them level
     * with the button shown while expanded.
     */
    private fun applyExpandedStateConstraints(constraintLayout: ConstraintLayout) {
        editConstraints(constraintLayout) {
            connect(R.id.likeActionButton, ConstraintSet.TOP, R.id.collapseButton, ConstraintSet.TOP)
            connect(R.id.likeActionButton, ConstraintSet.BOTTOM, R.id.collapseButton, ConstraintSet.BOTTOM)
            connect(R.id.shareActionButton, ConstraintSet.TOP, R.id.collapseButton, ConstraintSet.TOP)
            connect(R.id.shareActionButton, ConstraintSet.BOTTOM, R.id.collapseButton, ConstraintSet.BOTTOM)
        }
    }

    private fun applyCollapsedViewState() {
        findViewById<DynamicMaterialButton>(R.id.fullStoryActionButton).setVisibility(View.INVISIBLE)
        findViewById<View>(R.id.summarySeparator).setVisibility(View.INVISIBLE)
        findViewById<DynamicTextView>(R.id.summary).setVisibility(View.INVISIBLE)
        findViewById<DynamicMaterialButton>(R.id.collapseButton).setVisibility(View.GONE)
        // The expand button's visibility depends on isSummaryAvailable through
        // Utils.getVisibilityValue.
        findViewById<DynamicMaterialButton>(R.id.expandButton).setVisibility(Utils.getVisibilityValue(isSummaryAvailable))
        val mainViewGroup = findViewById<RenderableExpandableRSSArticleCell>(R.id.mainViewGroup)
        applyCollapsedStateConstraints(mainViewGroup)
    }

    /**
     * In the collapsed state the like and share buttons are pinned to the expand button, the one
     * shown in this state.
     */
    private fun applyCollapsedStateConstraints(constraintLayout: ConstraintLayout) {
        editConstraints(constraintLayout) {
            val targetView = R.id.expandButton
            connect(R.id.shareActionButton, ConstraintSet.TOP, targetView, ConstraintSet.TOP)
            connect(R.id.shareActionButton, ConstraintSet.BOTTOM, targetView, ConstraintSet.BOTTOM)
            connect(R.id.likeActionButton, ConstraintSet.TOP, targetView, ConstraintSet.TOP)
            connect(R.id.likeActionButton, ConstraintSet.BOTTOM, targetView, ConstraintSet.BOTTOM)
        }
    }

    /**
     * clone copies every current constraint of the layout, so the edit block changes only the
     * connections it names before applyTo writes the set back.
     */
    private fun editConstraints(constraintLayout: ConstraintLayout, edit: (ConstraintSet.() -> Unit)) {
        ConstraintSet().apply {
            clone(constraintLayout)
            edit()
            applyTo(constraintLayout)
        }
    }

    /**
     * Only onTransitionEnd runs the action, while start, pause, resume and cancel do nothing. A
     * cancelled transition therefore skips the list update and the hiding step.
     */
    private fun onTransitionEnded(action: () -> Unit) = object : Transition.TransitionListener {
        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionStart(transition: Transition) {}
        override fun onTransitionEnd(transition: Transition) {
            action()
        }
    }
}
