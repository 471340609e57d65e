/*
 * Fills a card from a map given to setData, with a top image, title, description, an action button
 * and a disclaimer. The image comes from an alias resolved by the settings manager or from a
 * direct URL, sized by imageWidth and imageHeight with a default of 300. The button's click
 * forwards the whole data map. A disclaimer is either shown as it is or, when it is a map, built
 * as a spannable in which each "<tag>" placeholder is replaced by localized link text carrying a
 * ClickableSpan.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.localize

/**
 * A card view displaying a prominent top image, with disclaimer and action button.
 */
class RenderableProminentTopImageCard : RenderableConstraintLayout {

    /**
     * Constructor
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Initialize image.
     */
    private fun initializeImage(data: Map<String, Any?>) {
        // Each value is parsed through its string form, so 320 and "320" both give 320, and a
        // missing key gives 300.
        val width = data["imageWidth"]?.toString()?.toInt() ?: 300
        val height = data["imageHeight"]?.toString()?.toInt() ?: 300
        val alias = data["imageAlias"]?.toString()

        // The alias is tried first; imageUrl is used when there is no alias or the alias lookup
        // yields null.
        var url = alias?.let {
            NitroApplication.getInstance().settingsManager.getImageByAlias(it)
        } ?: data["imageUrl"]?.toString()

        // When neither source gives a URL, the image view is left unchanged.
        if (url != null) {
            url = Utils.generateImageUrlFromTemplate(url, width, height)
            val imageView: DynamicImageView = findViewById(R.id.prominentImage)
            imageView.setContent(url, true)
        }
    }

    /**
     * Process clickable text.
     */
    private fun processClickableText(clickable: Map<String, Any>, text: SpannableStringBuilder) {
        val replacement = clickable["text"].toString().localize()
        // A clickable entry with tag "terms" makes the code search for the literal "<terms>".
        val tag = "<" + clickable["tag"] + ">"
        val clickUrl = clickable["clickUrl"].toString()

        // Only the first occurrence is replaced, and an entry whose tag is absent is skipped.
        val start = text.indexOf(tag)
        if (start < 0) {
            return
        }
        // For "Read <terms> now" with replacement "Terms", start is 5, the text becomes "Read
        // Terms now" and the span below covers 5 to 10.
        text.replace(start, start + tag.length, replacement)

        // The span is set after the replacement, so its indexes refer to the updated text; later
        // entries search text that already holds earlier replacements.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The click payload is a new one-entry map holding only this link's URL.
                Library.handleClick(
                    context,
                    findViewById<DynamicTextView>(R.id.disclaimer),
                    "clickUrl",
                    hashMapOf<String, Any>("clickUrl" to clickUrl)
                )
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                // The link keeps the span's default drawing but without an underline.
                textPaint.isUnderlineText = false
            }
        }, start, start + replacement.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }

    /**
     * Process disclaimer text.
     */
    private fun processDisclaimer(data: Map<String, Any>) {
        val text = data["text"].toString().localize()
        val spannableText = SpannableStringBuilder(text)
        // The safe cast gives null for anything that is not a list, and the disclaimer then shows
        // with no links.
        val clickableTexts = data["clickableText"] as? ArrayList<HashMap<String, Any>>
        clickableTexts?.forEach { map -> processClickableText(map, spannableText) }

        val textView: DynamicTextView = findViewById(R.id.disclaimer)
        textView.setContent(spannableText)
        // LinkMovementMethod is what delivers taps to the ClickableSpans, and the transparent
        // highlight hides the selection color on a tap.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }

    /**
     * Null data leaves every child view as it was.
     */
    override fun setData(data: HashMap<String, Any>?) {
        if (data == null) {
            return
        }

        initializeImage(data)

        val title = data["title"]
        title?.let {
            val textView: DynamicTextView = findViewById(R.id.title)
            textView.setContent(it)
        }

        val description = data["description"]
        description?.let {
            val textView: DynamicTextView = findViewById(R.id.description)
            textView.setContent(it)
        }

        val buttonText = data["buttonText"]
        buttonText?.let {
            val button: DynamicButton = findViewById(R.id.actionButton)
            button.setContent(it)
        }

        // Only the presence of "buttonClickUrl" is checked here; handleClick receives the full
        // data map and that key.
        if (data["buttonClickUrl"] != null) {
            val button: DynamicButton = findViewById(R.id.actionButton)
            button.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    Library.handleClick(context, view, "buttonClickUrl", data)
                }
            })
        }

        val disclaimer = data["disclaimer"]
        disclaimer?.let {
            // Map disclaimers go through link processing, and any other value is handed to
            // setContent unchanged.
            if (it is HashMap<*, *>) {
                processDisclaimer(it as HashMap<String, Any>)
            } else {
                val textView: DynamicTextView = findViewById(R.id.disclaimer)
                textView.setContent(it)
            }
        }
    }

    companion object {
        private const val ATTR_KEY_BUTTON_TEXT = "buttonText"
        private const val ATTR_KEY_DESCRIPTION = "description"
        private const val ATTR_KEY_DISCLAIMER = "disclaimer"
        private const val ATTR_KEY_IMAGE_ALIAS = "imageAlias"
        private const val ATTR_KEY_IMAGE_HEIGHT = "imageHeight"
        private const val ATTR_KEY_IMAGE_URL = "imageUrl"
        private const val ATTR_KEY_IMAGE_WIDTH = "imageWidth"
        private const val ATTR_KEY_TITLE = "title"
    }
}
