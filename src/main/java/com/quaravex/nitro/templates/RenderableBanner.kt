/*
 * Renders a dismissible banner from a key/value map. setData fills its title, description, icon
 * and two buttons, wires button clicks and optional swipe gestures, and decides visibility from
 * display-rule conditions or from a stored closed flag. Every exit path (positive button, negative
 * button or an enabled swipe) ends in handleButtonClick, which posts a hide event on the default
 * EventBus, persists BANNER_WAS_CLOSED, publishes the tracking event and hands any URL to
 * Library.handleClick. The banner subscribes to that same event and runs its condition observers
 * only while attached. Visibility changes go through toggleBannerVisibility, which shows at once
 * but hides with a slide-up and fade before setting GONE.
 */
package com.quaravex.nitro.templates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.google.gson.JsonObject
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishEvent
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishPageViewFromMap
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.templates.gestures.OnSwipeTouchListener
import com.quaravex.nitro.tools.ConditionsProcessor
import com.quaravex.nitro.tools.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RenderableBanner : RenderableConstraintLayout {

    /**
     * Keys read from the map passed to setData. Swipe settings nest as gestures, then swipes, then
     * a direction key whose map holds exitAction and trackingConfig. The four threshold keys sit
     * directly in the swipes map.
     */
    companion object {
        const val KEY_TITLE = "title"
        const val KEY_DESCRIPTION = "description"
        const val KEY_ICON = "icon"
        const val KEY_POSITIVE_BUTTON_TEXT = "positiveButtonText"
        const val KEY_POSITIVE_BUTTON_CLICK_URL = "positiveButtonClickUrl"
        const val KEY_POSITIVE_BUTTON_TRACKING_CONFIG = "positiveButtonTrackingConfig"
        const val KEY_NEGATIVE_BUTTON_TEXT = "negativeButtonText"
        const val KEY_NEGATIVE_BUTTON_CLICK_URL = "negativeButtonClickUrl"
        const val KEY_NEGATIVE_BUTTON_TRACKING_CONFIG = "negativeButtonTrackingConfig"
        const val KEY_GESTURES = "gestures"
        const val KEY_SWIPES = "swipes"
        const val KEY_SWIPE_TO_TOP = "top"
        const val KEY_SWIPE_TO_RIGHT = "right"
        const val KEY_SWIPE_TO_BOTTOM = "bottom"
        const val KEY_SWIPE_TO_LEFT = "left"
        const val KEY_EXIT_ACTION = "exitAction"
        const val KEY_SWIPE_HORIZONTAL_THRESHOLD = "horizontalSwipeThreshold"
        const val KEY_SWIPE_VERTICAL_THRESHOLD = "verticalSwipeThreshold"
        const val KEY_SWIPE_HORIZONTAL_VELOCITY_THRESHOLD = "horizontalVelocityThreshold"
        const val KEY_SWIPE_VERTICAL_VELOCITY_THRESHOLD = "verticalVelocityThreshold"
        const val KEY_DISPLAY_RULES = "displayRules"

        /**
         * Names under which SettingsManager stores banner state: the sign-up click flag, the
         * closed flag read back by isVisible, and the negative-button click time in milliseconds.
         */
        const val SIGN_UP_WAS_CLICKED = "SIGN_UP_WAS_CLICKED"
        const val BANNER_WAS_CLOSED = "BANNER_WAS_CLOSED"
        const val BANNER_CLOSING_TIME = "BANNER_CLOSING_TIME"

        /**
         * Milliseconds used for condition-driven and event-driven visibility changes; swipe
         * dismissal uses its own 100 ms.
         */
        const val ANIMATION_DURATION = 250L
    }

    /**
     * Created only when setData finds a non-empty displayRules map. While non-null, its reached
     * value alone decides isVisible and its callback drives show or hide.
     */
    private var conditionsProcessor: ConditionsProcessor? = null

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * The hide goes through the EventBus rather than a direct toggleBannerVisibility call, so each
     * BannerVisibilityChanged subscriber registered at that moment hides over 250 ms, this banner
     * included when attached. The stored flag keeps isVisible false afterwards for banners without
     * display rules.
     */
    private fun closeBanner() {
        EventBus.getDefault().post(BannerVisibilityChanged(false, ANIMATION_DURATION))
        SettingsManager.storeValue(BANNER_WAS_CLOSED, true)
    }

    /**
     * Slides the view to the given translation over 100 ms and then runs endAction. Swipe actions
     * pass the banner's own width or height, so it has moved a full size away before the exit
     * action runs.
     */
    fun dismiss(translationX: Float, translationY: Float, endAction: Runnable?) {
        animate()
            .translationY(translationY)
            .translationX(translationX)
            .setDuration(100)
            .withEndAction(endAction)
            .start()
    }

    /**
     * Shared exit path for buttons and swipes: it hides and flags the banner first, publishes the
     * tracking map, then opens the URL if one was given. A URL with a scheme, such as one starting
     * with https:, is wrapped in a map under clickUrl and routed with the view. One without a
     * scheme is passed as the second argument with no view or data. A null URL only hides and
     * tracks.
     */
    fun handleButtonClick(v: View?, clickUrl: String?, trackingConfig: HashMap<String, Any>?) {
        closeBanner()

        publishEvent(trackingConfig)

        if (clickUrl != null) {
            val uri = Uri.parse(clickUrl)
            if (uri.scheme != null) {
                val clickData = HashMap<String, Any>()
                clickData["clickUrl"] = clickUrl
                Library.handleClick(context, v, "clickUrl", clickData)
            } else {
                Library.handleClick(context, clickUrl, null, null)
            }
        }
    }

    /**
     * Does nothing when data is null. With display rules, the processor's callback decides
     * visibility from then on. Without them, the banner is shown, or hidden with animation,
     * according to isVisible. Content, clicks and gestures are set up either way.
     */
    private fun setupBanner(data: HashMap<String, Any>?) {
        if (data != null) {

            // The cast requires displayRules to be a HashMap or absent; any other type throws
            // ClassCastException, and the same holds for every nested map cast in this class.
            val displayRules = data[KEY_DISPLAY_RULES] as HashMap<String, Any>?
            if (displayRules != null && displayRules.isNotEmpty()) {
                conditionsProcessor = ConditionsProcessor(displayRules,
                    object : ConditionsProcessor.ConditionsObserver {
                        override fun onConditionsValueChanged(reached: Boolean) {
                            toggleBannerVisibility(reached, ANIMATION_DURATION)
                        }
                    }
                )
            } else {
                toggleBannerVisibility(isVisible, ANIMATION_DURATION)
            }

            setupContent(data)
            setupClicks(data)
            setupGestures(data)
        }
    }

    /**
     * Both listeners read data at click time and share handleButtonClick, differing only in the
     * keys they read and the value they persist first.
     */
    private fun setupClicks(data: HashMap<String, Any>?) {

        val positiveButton = findViewById<DynamicButton>(R.id.button_positive)
        positiveButton.setOnClickListener { v ->
            val trackingConfig =
                data?.get(KEY_POSITIVE_BUTTON_TRACKING_CONFIG) as HashMap<String, Any>?
            val clickUrl = Utils.getValueByKey(data, KEY_POSITIVE_BUTTON_CLICK_URL)
            // Persisted before handleButtonClick, so the flag is set even when no URL is
            // configured.
            SettingsManager.storeValue(SIGN_UP_WAS_CLICKED, true)
            handleButtonClick(v, clickUrl, trackingConfig)
        }

        val negativeButton = findViewById<DynamicButton>(R.id.button_negative)
        negativeButton.setOnClickListener { v ->
            val trackingConfig =
                data?.get(KEY_NEGATIVE_BUTTON_TRACKING_CONFIG) as HashMap<String, Any>?
            val clickUrl = Utils.getValueByKey(data, KEY_NEGATIVE_BUTTON_CLICK_URL)
            // Records when the negative button was pressed, as returned by
            // Utils.getCurrentTimeInMillis.
            SettingsManager.storeValue(BANNER_CLOSING_TIME, Utils.getCurrentTimeInMillis())
            handleButtonClick(v, clickUrl, trackingConfig)
        }
    }

    /**
     * Each view receives the string Utils.getValueByKey finds for its key. All five ids must exist
     * in the inflated layout, since a missing one would throw when its setContent is called.
     */
    private fun setupContent(data: HashMap<String, Any>?) {
        val titleView = findViewById<DynamicTextView>(R.id.title)
        titleView.setContent(Utils.getValueByKey(data, KEY_TITLE))

        val descriptionView = findViewById<DynamicTextView>(R.id.description)
        descriptionView.setContent(Utils.getValueByKey(data, KEY_DESCRIPTION))

        val imageView = findViewById<DynamicImageView>(R.id.image)
        imageView.setContent(Utils.getValueByKey(data, KEY_ICON))

        val positiveButton = findViewById<DynamicButton>(R.id.button_positive)
        positiveButton.setContent(Utils.getValueByKey(data, KEY_POSITIVE_BUTTON_TEXT))

        val negativeButton = findViewById<DynamicButton>(R.id.button_negative)
        negativeButton.setContent(Utils.getValueByKey(data, KEY_NEGATIVE_BUTTON_TEXT))
    }

    /**
     * Builds a swipe listener only when data holds gestures and swipes as nested maps; otherwise
     * no touch listener is set here. Each threshold is applied only if its key is present and
     * Utils.isInteger accepts the value; otherwise the builder keeps its own setting. A direction
     * is enabled only if its key exists. Its action slides the banner off that side, then runs
     * handleButtonClick with that direction's exitAction URL and trackingConfig.
     */
    private fun setupGestures(data: HashMap<String, Any>?) {
        val gestureSettings = data?.get(KEY_GESTURES) as HashMap<String, Any>?
        if (gestureSettings != null) {
            val swipeSettings = gestureSettings[KEY_SWIPES] as HashMap<String, Any>?
            if (swipeSettings != null) {

                val gestureListenerBuilder: OnSwipeTouchListener.Builder =
                    OnSwipeTouchListener.Builder(
                        context
                    )

                if (swipeSettings.containsKey(KEY_SWIPE_HORIZONTAL_THRESHOLD)) {
                    val threshold =
                        Utils.getValueByKey(swipeSettings, KEY_SWIPE_HORIZONTAL_THRESHOLD)
                    if (Utils.isInteger(threshold)) {
                        gestureListenerBuilder.setHorizontalSwipeThreshold(threshold.toInt())
                    }
                }

                if (swipeSettings.containsKey(KEY_SWIPE_VERTICAL_THRESHOLD)) {
                    val threshold = Utils.getValueByKey(swipeSettings, KEY_SWIPE_VERTICAL_THRESHOLD)
                    if (Utils.isInteger(threshold)) {
                        gestureListenerBuilder.setVerticalSwipeThreshold(threshold.toInt())
                    }
                }

                if (swipeSettings.containsKey(KEY_SWIPE_HORIZONTAL_VELOCITY_THRESHOLD)) {
                    val threshold =
                        Utils.getValueByKey(swipeSettings, KEY_SWIPE_HORIZONTAL_VELOCITY_THRESHOLD)
                    if (Utils.isInteger(threshold)) {
                        gestureListenerBuilder.setHorizontalVelocityThreshold(threshold.toInt())
                    }
                }

                if (swipeSettings.containsKey(KEY_SWIPE_VERTICAL_VELOCITY_THRESHOLD)) {
                    val threshold =
                        Utils.getValueByKey(swipeSettings, KEY_SWIPE_VERTICAL_VELOCITY_THRESHOLD)
                    if (Utils.isInteger(threshold)) {
                        gestureListenerBuilder.setVerticalVelocityThreshold(threshold.toInt())
                    }
                }

                //swipe to left
                if (swipeSettings.containsKey(KEY_SWIPE_TO_LEFT)) {
                    // The direction's URL and tracking map are read once here and captured by the
                    // Runnable, so later changes to data do not affect this swipe.
                    gestureListenerBuilder.setSwipeToLeftEnabled(true)

                    val swipeToLeft = swipeSettings[KEY_SWIPE_TO_LEFT] as HashMap<String, Any>?
                    val trackingConfig = swipeToLeft?.get("trackingConfig") as HashMap<String, Any>?
                    val clickUrl = Utils.getValueByKey(swipeToLeft, KEY_EXIT_ACTION)

                    gestureListenerBuilder.setOnSwipeLeftAction(object : Runnable {
                        override fun run() {
                            // Translating by the negative width shifts the banner left by its own
                            // width (for example, 1080 px for a 1080-wide banner) while keeping
                            // its vertical translation.
                            dismiss(
                                (-this@RenderableBanner.width).toFloat(),
                                this@RenderableBanner.translationY
                            ) {
                                handleButtonClick(
                                    null,
                                    clickUrl,
                                    trackingConfig
                                )
                            }
                        }
                    })
                }

                //swipe to top
                if (swipeSettings.containsKey(KEY_SWIPE_TO_TOP)) {
                    gestureListenerBuilder.setSwipeToTopEnabled(true)

                    val swipeToTop = swipeSettings[KEY_SWIPE_TO_TOP] as HashMap<String, Any>?
                    val trackingConfig = swipeToTop?.get("trackingConfig") as HashMap<String, Any>?
                    val clickUrl = Utils.getValueByKey(swipeToTop, KEY_EXIT_ACTION)

                    gestureListenerBuilder.setOnSwipeTopAction(object : Runnable {
                        override fun run() {
                            // Top uses the negative height and keeps horizontal translation.
                            // Right, below, mirrors left with a positive width, and bottom mirrors
                            // top with a positive height.
                            dismiss(
                                this@RenderableBanner.translationX,
                                (-this@RenderableBanner.height).toFloat()
                            ) {
                                handleButtonClick(
                                    null,
                                    clickUrl,
                                    trackingConfig
                                )
                            }
                        }
                    })
                }

                //swipe to right
                if (swipeSettings.containsKey(KEY_SWIPE_TO_RIGHT)) {
                    gestureListenerBuilder.setSwipeToRightEnabled(true)

                    val swipeToRight = swipeSettings[KEY_SWIPE_TO_RIGHT] as HashMap<String, Any>?
                    val trackingConfig =
                        swipeToRight?.get("trackingConfig") as HashMap<String, Any>?
                    val clickUrl = Utils.getValueByKey(swipeToRight, KEY_EXIT_ACTION)

                    gestureListenerBuilder.setOnSwipeRightAction(object : Runnable {
                        override fun run() {
                            dismiss(
                                this@RenderableBanner.width.toFloat(),
                                this@RenderableBanner.translationY
                            ) {
                                handleButtonClick(
                                    null,
                                    clickUrl,
                                    trackingConfig
                                )
                            }
                        }
                    })
                }

                //swipe to bottom
                if (swipeSettings.containsKey(KEY_SWIPE_TO_BOTTOM)) {
                    gestureListenerBuilder.setSwipeToBottomEnabled(true)

                    val swipeToBottom = swipeSettings[KEY_SWIPE_TO_BOTTOM] as HashMap<String, Any>?
                    val trackingConfig =
                        swipeToBottom?.get("trackingConfig") as HashMap<String, Any>?
                    val clickUrl = Utils.getValueByKey(swipeToBottom, KEY_EXIT_ACTION)

                    gestureListenerBuilder.setOnSwipeBottomAction(object : Runnable {
                        override fun run() {
                            dismiss(
                                this@RenderableBanner.translationX,
                                this@RenderableBanner.height.toFloat()
                            ) {
                                handleButtonClick(
                                    null,
                                    clickUrl,
                                    trackingConfig
                                )
                            }
                        }
                    })
                }

                // Replaces any touch listener previously set on this view with the built one.
                setOnTouchListener(gestureListenerBuilder.build())
            }
        }
    }

    /**
     * Receives events posted by closeBanner, from this or any other banner, and applies them on
     * the main thread. Delivery happens only between attach and detach.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bannerVisibilityChanged(event: BannerVisibilityChanged) {
        toggleBannerVisibility(event.visible, event.animationDuration)
    }

    /**
     * Computed on each access: the processor's reached value when display rules exist, otherwise
     * true unless BANNER_WAS_CLOSED was stored as true. A missing or false value therefore counts
     * as visible.
     */
    val isVisible: Boolean
        get() = if (conditionsProcessor != null) {
            conditionsProcessor!!.reached
        } else {
            val bannerWasClosed = SettingsManager.fetchValue(BANNER_WAS_CLOSED)
            bannerWasClosed != true
        }

    /**
     * Registering here lets this banner receive its own hide event while attached. Condition
     * observers start on each attach and stop on detach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
        setupPropertyObservers()
    }

    /**
     * Unregistering keeps the default EventBus from holding and calling this view after it leaves
     * the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)

        removePropertyObservers()
    }

    /**
     * No-op when there are no display rules.
     */
    fun removePropertyObservers() {
        if (conditionsProcessor != null) {
            conditionsProcessor!!.removePropertyObservers()
        }
    }

    /**
     * ViewTagHelper.applySections runs on the data first, then the banner-specific setup.
     */
    override fun setData(data: HashMap<String, Any>?) {
        ViewTagHelper.applySections(this, data)

        setupBanner(data)
    }

    /**
     * Parses the JSON string, converts it to a map and stores it on renderDelegate. The page view
     * is published only if isVisible is true at this call. Called before setData creates a
     * processor, that check falls back to the stored closed flag.
     */
    override fun setTrackingConfig(trackingConfig: String?) {
        val jsonTrackingData = Utils.getGson().fromJson(trackingConfig, JsonObject::class.java)
        renderDelegate.trackingConfig = Utils.toMap(
            jsonTrackingData
        ) as HashMap<String, Any>

        if (isVisible) {
            publishPageViewFromMap(renderDelegate.trackingConfig)
        }
    }

    /**
     * Public so condition observers can also be started outside onAttachedToWindow; no-op without
     * display rules.
     */
    fun setupPropertyObservers() {
        if (conditionsProcessor != null) {
            conditionsProcessor!!.setupPropertyObservers()
        }
    }

    /**
     * Show is immediate; hide is animated. Clearing the listener before cancel keeps a running
     * hide from setting GONE in its end callback after the banner was shown again. Resetting alpha
     * and translationY undoes the fade and the vertical offset of a hide.
     */
    fun toggleBannerVisibility(visible: Boolean, animationDuration: Long) {
        if (visible) {
            animate().setListener(null).cancel()
            alpha = 1.0f
            translationY = 0f
            // In this branch visible is true, so this always sets VISIBLE.
            visibility = if (visible) VISIBLE else GONE
        } else {
            // slide up animation
            animate()
                .y(-height.toFloat())
                .alpha(0.0f).setDuration(animationDuration)
                .setListener(object : AnimatorListenerAdapter() {
                    // Runs when the slide ends. Here visible is captured as false, so the view
                    // becomes GONE. With a height of 120, the y target is -120, placing the
                    // banner's bottom edge at its parent's top edge.
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        visibility = if (visible) VISIBLE else GONE
                    }
                })
        }
    }
}
