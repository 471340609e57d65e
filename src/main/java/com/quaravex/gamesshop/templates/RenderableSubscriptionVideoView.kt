/*
 * Shows either a subscription promo video or a game's gameplay video, chosen from the signed-in
 * and subscribed settings, and falls back to a banner carousel when the chosen article carries an
 * errorCode. setData copies articles out of the view's JSON substructure (index 0 becomes
 * data["article"], index 2 is the subscription article) and works out banner URLs, while
 * extractVideoUris resolves both video URIs. Observers on signedIn and subscribed exist only while
 * the view is attached, so a settings change re-runs updateState. Each state inflates its caption
 * footer once, swaps the video only when the URI differs, and re-enables focus handling with a
 * FocusableViewsChangedEvent.
 */
package com.quaravex.gamesshop.templates

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.doOnLayout
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintSet
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.DialogWebView
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishEvent
import com.quaravex.nitro.templates.DynamicDummyView
import com.quaravex.nitro.templates.DynamicImageView
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.interfaces.FocusableViewsChangedEvent
import com.quaravex.nitro.tools.UsedByReflection
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.WebViewClickHandler
import com.quaravex.nitro.tools.setVisibleOrInvisible
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import player.PlaybackManager

class RenderableSubscriptionVideoView : BaseLargeDynamicVideoView {

	/**
	 * Asset template whose %content% placeholder showDisclaimer replaces with the localized
	 * disclaimer text.
	 */
	private val mHtmlTemplateName = "dialog_template.html"

	/**
	 * First artwork of the subscription article with class VIDEO_GAMEPLAY and group "Video
	 * Gameplay Square"; null when none matches.
	 */
	private var subscriptionVideoUri: Uri? = null
	/**
	 * Only overwritten when a URI is found, so an article without a matching artwork keeps the
	 * previous value.
	 */
	private var gamePlayVideoUri: Uri? = null
	/**
	 * A value with a URI scheme is sent as the clickUrl entry, one without is passed to
	 * Library.handleClick directly; while null, a button click only publishes the tracking event.
	 */
	private var buttonClickUrl: String? = null
	/**
	 * Map parsed from a JSON object string; null when the config is null or blank.
	 */
	private var buttonTrackingConfig: HashMap<String, Any?>? = null

	private var subscriptionBannerUrl: String? = null
	private var gamePlayBannerUrl: String? = null
	/**
	 * May still be unset when a state is chosen, so setSubscriptionVideoState checks isInitialized
	 * and shows the carousel instead.
	 */
	private lateinit var dummySubscriptionArticle: HashMap<String, Any?>

	@UsedByReflection
	fun setButtonClickUrl(buttonClickUrl: String?) {
		this.buttonClickUrl = buttonClickUrl
	}

	@UsedByReflection
	fun setButtonTrackingConfig(config: String?) {
		if (config.isNullOrBlank()) {
			buttonTrackingConfig = null
		} else {
			buttonTrackingConfig = Utils.toMap(Utils.getGson().fromJson(config, JsonObject::class.java))
		}
	}

	constructor(context: Context) : super(context)
	constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
	constructor(context: Context, attributeSet: AttributeSet?, styleAttribute: Int) : super(context, attributeSet, styleAttribute)

	/**
	 * Clones the inflated constraints, sets the play icon's vertical bias from a resource and
	 * applies them back; without a play icon the constraints are reapplied unchanged.
	 */
	override fun onFinishInflate() {
		super.onFinishInflate()

		val constraintSet = ConstraintSet()
		constraintSet.clone(this)
		findViewById<ImageView>(R.id.play)?.let {
			constraintSet.getConstraint(it.id).layout.verticalBias = Utils.getFloatResource(context, R.integer.large_game_video_play_vertical_bias)
		}
		constraintSet.applyTo(this)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		observeProperties()
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		removePropertyObservers()
	}

	/**
	 * With a non-empty substructure the article is injected before super.setData sees the map;
	 * otherwise the map is only stored as videoData and super.setData is not called.
	 */
	override fun setData(data: HashMap<String, Any>?) {
		if (Utils.getObjectForKeyPath(json, "substructure").getAsJsonArray().size() > 0) {
			appendArticleData(data)
			super.setData(data)

			// A null payload still reaches the superclass but leaves both banner URLs unchanged.
			if (data == null) return

			val dummySubscriptionVideoArticleJSON = Utils.getObjectForKeyPath(json, "substructure.2.data")
			val dummySubscriptionVideoArticle = Utils.toMap(dummySubscriptionVideoArticleJSON.getAsJsonObject())
			subscriptionBannerUrl = RenderableGamePlayVideoView.getGamePlayBannerArtworkUrl(dummySubscriptionVideoArticle)
			@Suppress("UNCHECKED_CAST")
			gamePlayBannerUrl = RenderableGamePlayVideoView.getGamePlayBannerArtworkUrl(data["article"] as? Map<String, Any?>)
		} else {
			videoData = data
		}
	}

	/**
	 * Mutates the caller's map, replacing any existing "article" entry with the substructure.0
	 * data.
	 */
	private fun appendArticleData(data: HashMap<String, Any>?) {
		if (data != null) {
			val jsonData = Utils.getObjectForKeyPath(json, "substructure.0.data")
			data["article"] = Utils.toMap(jsonData as? JsonObject)
		}
	}

	override fun extractVideoUris(data: HashMap<String, Any>?) {
		if (data == null) return
		val dummySubscriptionArticleJson = Utils.getObjectForKeyPath(json, "substructure.2.data")
		@Suppress("UNCHECKED_CAST")
		dummySubscriptionArticle = Utils.toMap(dummySubscriptionArticleJson.getAsJsonObject()) as HashMap<String, Any?>

		// Every entry must be a map for the cast in the loop, and the loop stops at the first
		// entry matching both class and group.
		val subscriptionVideoList = dummySubscriptionArticle["additionalArtworks"] as Collection<*>?
		var subscriptionVideo: Map<*, *>? = null
		subscriptionVideoList?.let {
			for (artwork in subscriptionVideoList) {
				artwork as Map<*, *>
				if (artwork["artworkClass"] == "VIDEO_GAMEPLAY"
						&& artwork["group"] == "Video Gameplay Square") {
					subscriptionVideo = artwork as Map<*, *>
					break
				}
			}
		}
		subscriptionVideoUri = PlaybackManager.toUri(subscriptionVideo?.get("url") as String?)

		// Safely unwrap `additionalArtworks`
		val additionalArtworks = (data["article"] as Map<*, *>?)?.get("additionalArtworks") as ArrayList<*>?

		if (Utils.isNullOrEmpty(additionalArtworks)) return

		// Find the video artwork with the specified group
		val artWorkSquare = additionalArtworks?.firstOrNull { artwork ->
			(artwork as HashMap<*, *>)["group"] == "Video Gameplay Square"
		} as HashMap<*, *>?

		// Extract the URL from the video artwork
		val url = artWorkSquare?.get("url") as String?

		// Safely convert the URL to a Uri
		PlaybackManager.toUri(url)?.let {
			gamePlayVideoUri = it
		}
	}

	override fun onFinishRender() {
		super.onFinishRender()
		// With lazyRenderingEnabled true, no state is chosen at render time; without videoData
		// nothing happens either.
		videoData?.let {
			if (it.containsKey("lazyRenderingEnabled") && Utils.isTrue(it["lazyRenderingEnabled"])) {
				// nothing to do
			} else {
				updateView()
			}
		}
	}

	override fun rerender(responseData: Any) {
		// The tagged carousel is removed before re-rendering, then the state is applied again.
		findViewWithTag<View>("bannerCarousel")?.let { removeView(it) }
		super.rerender(responseData)
		updateView()
	}

	override fun onCapturedFocus() {
		// Set before delegating, so the flag is already true during the superclass call.
		isInFocus = true
		super.onCapturedFocus()
	}

	override fun isFocusHandlingEnabled(): Boolean {
		// A GONE view never reports focus handling as enabled, whatever the render delegate says.
		return renderDelegate.isFocusHandlingEnabled && visibility != GONE
	}

	private fun addSubscriptionCaptionView() {
		val captionView = LayoutInflater.from(context).inflate(R.layout.subscription_video_caption_view, this, false)

		val appInstance = NitroApplication.getInstance()
		val signedIn = appInstance.settingsManager.signedIn.value() == true
		// Counts as subscribed before when cancelledSubscriptions is non-empty; e.g. signed in
		// with one cancelled subscription selects the SubscribedBefore texts, and any other case
		// uses the plain keys.
		val subscribedB4 = !appInstance.settingsManager.cancelledSubscriptions.value().isNullOrEmpty()

		if (signedIn && subscribedB4) {
			captionView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(videoData?.get(KEY_TITLE_SUBSCRIBED_BEFORE))
			captionView.findViewById<DynamicTextView>(R.id.dtvSubTitle).setContent(videoData?.get(KEY_SUBTITLE_SUBSCRIBED_BEFORE))
			captionView.findViewById<DynamicTextView>(R.id.dtvCaptionText).setContent(videoData?.get(KEY_CAPTION_TEXT_SUBSCRIBED_BEFORE))
		} else {
			captionView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(videoData?.get(KEY_TITLE))
			captionView.findViewById<DynamicTextView>(R.id.dtvSubTitle).setContent(videoData?.get(KEY_SUBTITLE))
			captionView.findViewById<DynamicTextView>(R.id.dtvCaptionText).setContent(videoData?.get(KEY_CAPTION_TEXT))
		}

		captionView.findViewById<DynamicGamePromoButton>(R.id.button).setOnClickListener(::handleButtonClick)

		// Shown when either the one-click subscribe flow is enabled or videoData sets
		// shouldShowVideoDisclaimer.
		if (shouldShowDisclaimer())
			showDisclaimer(captionView)

		setFooterView(captionView)
	}

	private fun addGameCaptionView() {
		val captionView = LayoutInflater.from(context).inflate(R.layout.game_play_video_caption_view, this, false)

		val article = videoData?.get("article") as? Map<*, *>

		captionView.findViewById<DynamicImageView>(R.id.divIcon).let {
			val thumbnailUrlAsString = article?.get("imageUrl") as? String
			// Waits for layout so the image URL is built from the icon's measured width and
			// height.
			it.doOnLayout { _ ->
				it.setContent(Utils.generateImageUrlFromTemplate(thumbnailUrlAsString, it.width, it.height, "png"))
			}
		}
		captionView.findViewById<DynamicTextView>(R.id.dtvTitle).setContent(article?.get(KEY_TITLE))
		captionView.findViewById<DynamicGamePromoButton>(R.id.button).setOnClickListener(::handleButtonClick)
		captionView.findViewById<View>(R.id.llClickableArea).setOnClickListener { v ->
			videoData?.let {
				// This is the videoData map itself, so the "id" write changes videoData, while
				// clickUrl goes only into the copied map.
				val analyticsData = it
				analyticsData["id"] = Utils.getValueByKey(videoData, "id")
				Library.handleClick(context, v, "clickUrl", object : HashMap<String, Any?>(analyticsData) {
					init {
						put("clickUrl", String.format("structureref://%s", Utils.getStructureId(R.string.structure_game_details_id)))
					}
				})
			}
		}
		setFooterView(captionView)
	}

	private fun observeProperties() {
		val signedIn = NitroApplication.getInstance().settingsManager.signedIn
		val subscribed = NitroApplication.getInstance().settingsManager.subscribed
		// One Observing instance serves both properties, registered with this view as owner, which
		// removePropertyObservers relies on.
		Observing<Boolean> { updateState() }.let {
			signedIn.onChanged(this, it)
			subscribed.onChanged(this, it)
		}
	}

	private fun removePropertyObservers() {
		NitroApplication.getInstance().settingsManager.signedIn.removeObserver(this)
		NitroApplication.getInstance().settingsManager.subscribed.removeObserver(this)
	}

	private fun updateView() {
		// updateState only posts its work, so playback starts with videoUri as it stands before
		// the new state runs; changeVideoTo restarts playback if the posted state picks another
		// URI.
		updateState()
		if (isInFocus) {
			initVideoViewAndPlay(videoUri)
		}
	}

	private fun updateState() {
		// Runs later on the UI thread: signed in and subscribed gives the gameplay state, any
		// other combination the subscription state, and the view is made VISIBLE either way, even
		// after a carousel fallback.
		this.post {
			val signedIn = NitroApplication.getInstance().settingsManager.signedIn.value() == true
			val subscribed = NitroApplication.getInstance().settingsManager.subscribed.value() == true
			if (signedIn && subscribed) {
				setGamePlayVideoState()
			} else {
				setSubscriptionVideoState()
			}
			if (visibility != VISIBLE) visibility = VISIBLE
		}
	}

	private fun setSubscriptionVideoState() {
		if (!this::dummySubscriptionArticle.isInitialized || dummySubscriptionArticle["errorCode"] != null) {
			setCarouselState()
			return
		}
		findViewWithTag<View>("bannerCarousel")?.let { setVisibleOrInvisible(it, false) }
		findViewById<DynamicImageView>(R.id.background_image).setContent(subscriptionBannerUrl)
		// Makes the view as tall as the screen is wide, e.g. 1080 px wide gives 1080 px tall,
		// using system display metrics rather than the view's own.
		layoutParams.height = Resources.getSystem().displayMetrics.widthPixels
		val captionView = findViewById<View>(R.id.subscriptionVideoCaptionView)
		// Looking the caption up by id keeps repeated state updates from inflating it again.
		if (captionView == null) {
			addSubscriptionCaptionView()
		}
		if (shouldChangeVideoTo(subscriptionVideoUri)) {
			changeVideoTo(subscriptionVideoUri)
		}
		// The event is only posted when focus handling switches from off to on.
		if (!isFocusHandlingEnabled()) {
			setFocusHandlingEnabled(true)
			EventBus.getDefault().post(FocusableViewsChangedEvent())
		}
	}

	private fun setGamePlayVideoState() {
		// A missing article does not trigger the carousel; only an errorCode in it does.
		val gamePlayArticleData = videoData?.get("article") as? Map<*, *>
		if (gamePlayArticleData?.get("errorCode") != null) {
			setCarouselState()
			return
		}

		findViewWithTag<View>("bannerCarousel")?.let { setVisibleOrInvisible(it, false) }
		findViewById<DynamicImageView>(R.id.background_image).setContent(gamePlayBannerUrl)
		layoutParams.height = Resources.getSystem().displayMetrics.widthPixels
		val captionView = findViewById<View>(R.id.gamePlayVideoCaptionView)
		if (captionView == null) {
			addGameCaptionView()
		}
		if (shouldChangeVideoTo(gamePlayVideoUri)) {
			changeVideoTo(gamePlayVideoUri)
		}
		if (!isFocusHandlingEnabled()) {
			setFocusHandlingEnabled(true)
			EventBus.getDefault().post(FocusableViewsChangedEvent())
		}
	}

	/*
	 * Responsible for reverting to Carousel in case issues arise with the video
	 */
	private fun setCarouselState() {
		// The footer is removed even when no tagged carousel exists; in that case nothing else
		// changes.
		setFooterView(null)
		val bannerCarousel = findViewWithTag<View>("bannerCarousel")
		if (bannerCarousel != null) {
			bannerCarousel.visibility = VISIBLE
			onLostFocus()
			setFocusHandlingEnabled(false)
			requestLayout()
			// Height is copied from the carousel's current height, and requestLayout above is
			// needed to apply the new size.
			layoutParams.height = bannerCarousel.height
			EventBus.getDefault().post(FocusableViewsChangedEvent())
			findViewById<DynamicDummyView>(R.id.gradient).visibility = GONE
		}
	}

	private fun changeVideoTo(uri: Uri?) {
		videoUri = uri
		// Out of focus, the new URI is only stored and is used at the next captured focus.
		if (isInFocus) {
			// restart playback with the new uri
			onLostFocus()
			onCapturedFocus()
		}
	}

	/**
	 * Compares by Uri equality, so setting the same URI again does not restart playback.
	 */
	private fun shouldChangeVideoTo(uri: Uri?) = (uri != videoUri)

	private fun handleButtonClick(v: View) {
		// send tracking event
		publishEvent(buttonTrackingConfig)
		videoData?.let {
			val analyticsData = it
			analyticsData["id"] = Utils.getValueByKey(videoData, "id")
			buttonClickUrl?.let { url ->
				val buttonClickUri = Uri.parse(url)
				if (buttonClickUri.scheme != null) {
					Library.handleClick(context, v, "clickUrl", HashMap<String, Any?>(analyticsData).apply {
						put("clickUrl", url)
					})
				} else {
					Library.handleClick(context, url, v, HashMap(analyticsData))
				}
			}
		}
	}

	private fun shouldShowDisclaimer(): Boolean {
		// Either this flag or the one-click subscribe setting is enough to show the disclaimer.
		val showDisclaimer = Utils.isTrue(videoData?.get(KEY_SHOULD_SHOW_VIDEO_DISCLAIMER))
		val appSettings = NitroApplication.getInstance().applicationManager
		return appSettings.isOneClickFlowToSubscribeEnabled() || showDisclaimer
	}

	private fun showDisclaimer(captionView: View) {
		captionView.findViewById<DialogWebView>(R.id.disclaimer).let {
			it.setBackgroundColor(Color.TRANSPARENT)

			// js interface for click handling
			enableJavaScript(it)

			val disclaimer = videoData?.get(KEY_DISCLAIMER)
			// The template's %content% is replaced with the localized disclaimer text.
			val htmlContent =
				(Utils.readAssetFile(mHtmlTemplateName, false) as String)
					.replace("%content%", Utils.getLocalizedString(disclaimer), false)

			// Loaded with a null base URL as UTF-8 HTML over the transparent background set above.
			it.loadDataWithBaseURL(null, htmlContent, "text/html; charset=" + "UTF-8".lowercase(), "UTF-8", null)
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private fun enableJavaScript(webView: WebView) {
		webView.settings.javaScriptEnabled = true
		// Page script reaches the click handler under the name mDelegate.
		webView.addJavascriptInterface(WebViewClickHandler(), "mDelegate")
	}

	/**
	 * Keys read from videoData for the caption and disclaimer texts.
	 */
	companion object {

		//region Caption Text
		private const val KEY_DISCLAIMER = "disclaimer"
		private const val KEY_TITLE = "title"
		private const val KEY_TITLE_SUBSCRIBED_BEFORE = "titleSubscribedBefore"
		private const val KEY_SUBTITLE = "subTitle"
		private const val KEY_SUBTITLE_SUBSCRIBED_BEFORE = "subTitleSubscribedBefore"
		private const val KEY_CAPTION_TEXT = "captionText"
		private const val KEY_CAPTION_TEXT_SUBSCRIBED_BEFORE = "captionTextSubscribedBefore"
		private const val KEY_SHOULD_SHOW_VIDEO_DISCLAIMER = "shouldShowVideoDisclaimer"
		//endregion Caption Text
	}
}
