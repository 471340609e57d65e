/*
 * Shows a main image, a play button and optional header, title and subtitle text inside a
 * constraint layout. setJson first hands the JSON to renderDelegate, then reads
 * "data.customProperties" and "substructure.0.data" back from the delegate's stored json. The
 * second map feeds the image and the first becomes the base of the play button's click payload.
 * The click URL lives in a separate field that is read only at tap time, so setButtonClickUrl may
 * be called before or after setJson. The text setters look up their child view by id on every
 * call.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.toMap

/**
 * Represents a view with an image and a play button.
 */
class RenderableImagePlayView : RenderableConstraintLayout {

    /**
     * Read when the play button is tapped, not when the listener is attached; while it is null a
     * tap does nothing.
     */
    private var buttonClickUrl: String? = null

    /**
     * Constructor with a [Context].
     */
    constructor(context: Context) : super(context) {
        _init()
    }

    /**
     * Constructor with a [Context] and [AttributeSet].
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    /**
     * Constructor with a [Context], [AttributeSet], and style [Int].
     */
    constructor(context: Context, attrs: AttributeSet, style: Int) : super(context, attrs, style) {
        _init()
    }

    /**
     * Initialization.
     */
    private fun _init() {}

    /**
     * Setup play button click listener.
     */
    private fun setupClick(customProps: Map<String, Any>?) {
        // With no custom properties no listener is set, so the button keeps any listener it
        // already had.
        if (customProps == null) {
            return
        }
        val button: DynamicButton = findViewById(R.id.btnPlay)
        button.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // The local copy lets the null check smart-cast, which a mutable property would
                // not allow.
                val buttonClickUrl = buttonClickUrl
                if (buttonClickUrl != null) {
                    // Building a new map on each tap keeps "clickUrl" out of customProps and uses
                    // the URL current at that moment.
                    val map = HashMap<String, Any>(customProps)
                    map["clickUrl"] = buttonClickUrl
                    Library.handleClick(context, view, "clickUrl", map)
                }
            }
        })
    }

    /**
     * Setup image.
     */
    private fun setupImage(data: Map<String, Any>?) {
        val imageUrl = data?.get("imageUrl") as String?
        val newUrl = Utils.generateImageUrlFromTemplate(imageUrl, 768, 768)
        val image: DynamicImageView = findViewById(R.id.ivMainImage)
        image.setContent(newUrl, false)
    }

    override fun getEmptyView(): View = findViewById(android.R.id.empty)

    override fun getRefreshView(): View = this

    /**
     * Left empty, so a request to show or hide refresh has no visible effect on this view.
     */
    override fun showRefreshView(show: Boolean) { }

    /**
     * Set the URL for a click on the play button.
     */
    fun setButtonClickUrl(url: String?) {
        buttonClickUrl = url
    }

    /**
     * Set the play button text.
     */
    fun setButtonText(text: String?) {
        val button: DynamicButton = findViewById(R.id.btnPlay)
        button.setContent(text)
    }

    /**
     * Set the header text.
     */
    fun setHeader(header: String?) {
        // The nullable lookup makes the call a no-op when the layout has no tvHeader view, and the
        // same holds for the title and subtitle setters.
        val textView: DynamicTextView? = findViewById(R.id.tvHeader)
        textView?.setContent(header)
    }

    override fun setJson(json: Any?) {
        renderDelegate.setJson(json)
        // Reads from renderDelegate.json rather than the argument, so the delegate must have
        // received the JSON in the line above.
        val customProperties =
            Utils.getObjectForKeyPath(
                renderDelegate.json,
                "data.customProperties"
            )?.getAsJsonObject().toMap()
        val imageData =
            Utils.getObjectForKeyPath(
                renderDelegate.json,
                "substructure.0.data"
            )?.getAsJsonObject().toMap()
        // The image is set before the click listener; neither step depends on the other.
        setupImage(imageData as Map<String, Any>?)
        setupClick(customProperties as Map<String, Any>?)
    }

    /**
     * Set the subtitle text.
     */
    fun setSubtitle(subtitle: String?) {
        val textView: DynamicTextView? = findViewById(R.id.tvSubtitle)
        textView?.setContent(subtitle)
    }

    /**
     * Set the title text.
     */
    fun setTitle(title: String?) {
        val textView: DynamicTextView? = findViewById(R.id.tvTitle)
        textView?.setContent(title)
    }
}
