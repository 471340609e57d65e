/*
 * Renders a subscription promo card whose content and button action come from a data map, and
 * which shows or hides itself as the user's sign-in and subscription state changes. setData must
 * run first: it registers the settings observers that assign shouldShowPromoBar, inflates the
 * horizontal or vertical layout into the view stub, and fills the title, button and HTML
 * description. onFinishRender then follows the activity's app bar so the bar's bottom margin
 * tracks how far the app bar has collapsed. Show and hide changes are animated, and the final
 * visibility is applied when the animation ends.
 */
package com.quaravex.nitro.templates

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.android.material.appbar.AppBarLayout
import com.quaravex.gamesshop.templates.SettingsAccessor
import com.quaravex.nitro.DialogWebView
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.noOpRenderable
import com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishEvent
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.WebViewClickHandler
import kotlin.properties.Delegates

class RenderableSubscriptionPromoBar : RenderableCardView {
    /**
     * Keys read from the data map passed to setData; only the value "horizontal" for orientation
     * selects the horizontal layout.
     */
    companion object {
        const val KEY_TITLE = "title"
        const val KEY_DESCRIPTION = "description"
        const val KEY_BUTTON_TEXT = "buttonText"
        const val KEY_BUTTON_CLICK_URL = "buttonClickUrl"
        const val KEY_BUTTON_TRACKING_CONFIG = "buttonTrackingConfig"
        const val KEY_ORIENTATION = "orientation"
        const val HORIZONTAL_ORIENTATION = "horizontal"

    }

    /**
     * Reading this before setupObservers has assigned it throws IllegalStateException.
     */
    var shouldShowPromoBar: Boolean by Delegates.notNull()
    /**
     * While true, settings changes update shouldShowPromoBar but never animate the bar.
     */
    var actionButtonIsVisibleInParent: Boolean = true

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setData(data: HashMap<String, Any?>?) {
        ViewTagHelper.applySections(this, data)
        setupObservers()
        setupSubscriptionPromoBar(data)
    }

    override fun onFinishRender() {
        noOpRenderable(this)
        observeAppBar()
    }

    /**
     * The bar is hidden only when the user is both signed in and subscribed. Each observer
     * combines its new value with the other setting's current value.
     */
    private fun setupObservers() {
        val signedIn = SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").signedIn
        val subscribed =
            SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").subscribed

        shouldShowPromoBar = !signedIn.value() || !subscribed.value()

        signedIn.onChanged(this, object : Observing<Boolean> {
            override fun onUpdate(value: Boolean) {
                shouldShowPromoBar =
                    !value || !subscribed.value()
                handlePromoBarVisibility()
            }
        })

        subscribed.onChanged(this, object : Observing<Boolean> {
            override fun onUpdate(value: Boolean) {
                shouldShowPromoBar =
                    !signedIn.value() || !value
                handlePromoBarVisibility()
            }
        })
    }

    /**
     * Hiding slides the view down by its own height and fades it out, so a 120px-tall bar moves to
     * translationY 120f. When the animation ends, visibility is set and the bottom margin moves by
     * -1 (hide) or +1 (show).
     */
    fun animateVisibility(invisible: Boolean) {
        val targetTranslationY = if (invisible) height.toFloat() else 0f
        val targetMargin = if (invisible) -1 else 1

        animate()
            .translationY(targetTranslationY)
            .alpha(if (invisible) 0f else 1f)
            .setDuration(200)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = if (invisible) View.INVISIBLE else View.VISIBLE

                    val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.bottomMargin += targetMargin
                    setLayoutParams(layoutParams)
                }
            })
    }

    private fun handlePromoBarVisibility() {
        when {
            !shouldShowPromoBar && !actionButtonIsVisibleInParent ->
                animateVisibility(true)
            shouldShowPromoBar && !actionButtonIsVisibleInParent ->
                animateVisibility(false)
        }
    }

    /**
     * Null data returns before the stub is inflated, so content and the click handler are never
     * set. inflate replaces the stub in the hierarchy, so this can run only once per view.
     */
    private fun setupSubscriptionPromoBar(data: HashMap<String, Any?>?) {
        if (data == null) return

        if (Utils.getValueByKey(data, KEY_ORIENTATION) == HORIZONTAL_ORIENTATION) {
            findViewById<ViewStub>(R.id.simpleViewStub).layoutResource = R.layout.subscription_promo_bar_horizontal
        } else {
            findViewById<ViewStub>(R.id.simpleViewStub).layoutResource = R.layout.subscription_promo_bar_vertical
        }
        findViewById<ViewStub>(R.id.simpleViewStub).inflate()
        setupContent(data)
        setupButtonClickHandler(data)
    }

    private fun setupContent(data: HashMap<String, Any?>) {
        findViewById<DynamicTextView>(R.id.title).setContent(Utils.getValueByKey(data, KEY_TITLE))
        findViewById<DynamicButton>(R.id.button).setContent(Utils.getValueByKey(data, KEY_BUTTON_TEXT))
        setupDescription(data)
    }

    /**
     * Loads the localized description into the dialog template and shows it on a transparent background
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupDescription(map: HashMap<String, Any?>?) {
        val dialogWebView: DialogWebView = findViewById(R.id.description)
        dialogWebView.setBackgroundColor(Color.TRANSPARENT)
        enableJavaScript(dialogWebView)

        // Every "%content%" in the asset template is replaced with the localized description
        // before the page is loaded with no base URL.
        val content = Utils.getLocalizedString(map?.get(KEY_DESCRIPTION))
        val  htmlContent = Utils.readAssetFile("dialog_template.html", false) as String
        val htmlData = htmlContent.replace("%content%", content)

        dialogWebView.loadDataWithBaseURL(
            null,
            htmlData,
            "text/html; charset=" + "UTF-8".lowercase(),
            "UTF-8",
            null
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun enableJavaScript(view: WebView) {
        val webSettings: WebSettings = view.settings
        webSettings.javaScriptEnabled = true
        // Page scripts in the template can call the click handler through the global name
        // "mDelegate".
        view.addJavascriptInterface(WebViewClickHandler(), "mDelegate")
    }

    private fun setupButtonClickHandler(data: HashMap<String, Any?>) {
        findViewById<DynamicButton>(R.id.button).setOnClickListener { view ->
            val buttonClickUrl = Utils.getValueByKey(data, KEY_BUTTON_CLICK_URL)
            if (buttonClickUrl != null) {
                val trackingConfig = data[KEY_BUTTON_TRACKING_CONFIG] as HashMap<String, Any?>?
                val oneClickFlow = data["oneClickFlowToSubscribeEnabled"]

                val subscriptionManagerInstance = NitroApplication.getInstance()
                val purchasableSubscriptionTypes =
                    subscriptionManagerInstance.flavorDelegate.purchasableSubscriptionTypes

                // If there are no purchasable types, nothing is tracked or handled. first() throws
                // on an empty map. The chosen entry is mutated in place, gaining
                // subscriptionTypeId copied from id and the one-click flag.
                purchasableSubscriptionTypes?.let {
                    val purchasableSubscriptionType = it.values.first()
                    purchasableSubscriptionType["subscriptionTypeId"] =
                        purchasableSubscriptionType["id"]
                    purchasableSubscriptionType["oneClickFlowToSubscribeEnabled"] = oneClickFlow
                    // The tracking event is published before the click is handled.
                    publishEvent(trackingConfig)
                    Library.handleClick(context, buttonClickUrl, view, purchasableSubscriptionType)
                }
            }
        }
    }

    /**
     * The view's context must be an Activity, or the cast throws. If the activity has no app bar,
     * the bar keeps its margin.
     */
    private fun observeAppBar() {
        val currentActivity = context as Activity
        val appBar =
            currentActivity.findViewById<AppBarLayout>(R.id.appBar) ?: return
        appBar.addOnOffsetChangedListener { _, verticalOffset ->
            if (visibility == View.VISIBLE) {
                // verticalOffset runs from 0 (expanded) to -totalScrollRange (collapsed). With a
                // range of 200 and an offset of -50, the margin becomes 150.
                val distanceToNav = appBar.totalScrollRange + verticalOffset
                // Layout params are reassigned only when the margin actually changes, avoiding a
                // relayout on every scroll callback.
                if ((layoutParams as ViewGroup.MarginLayoutParams).bottomMargin != distanceToNav) {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin = distanceToNav
                    layoutParams = params
                }
            }
        }
    }
}
