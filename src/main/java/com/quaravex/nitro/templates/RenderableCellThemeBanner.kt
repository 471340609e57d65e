/*
 * Banner cell that sizes a templated image URL to the view's current width and height and stores
 * it under "image", then lets the inherited setData bind the map. If customProperties carries a
 * button label, the label is localized into the button_text view and that view is made visible.
 * After inflation the image view gets the wide placeholder for both loading and failure.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils

class RenderableCellThemeBanner : RenderableConstraintLayout, RenderableCell {

    companion object {
        @JvmStatic
        var BUTTON_TEXT = "buttonText"
            private set
    }

    override fun setData(data: HashMap<String, Any?>) {
        val imageUrl = Utils.generateImageUrlFromTemplate(data["imageUrl"].toString(), width, height)
        // Written into the caller's map before super.setData, so the inherited binding sees the
        // sized URL rather than the template.
        data["image"] = imageUrl

        super.setData(data)

        val customProperties = data["customProperties"] as HashMap<*, *>?
        customProperties?.get(BUTTON_TEXT)?.let {
            val buttonView: TextView = findViewById(R.id.button_text)
            buttonView.text = Utils.getLocalizedString(it)
            findViewById<TextView>(R.id.button_text).visibility = View.VISIBLE
        }
    }

    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        _init()
    }

    private fun _init() {}

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<DynamicImageView>(R.id.image_view)?.setPlaceholderImage(R.drawable.ic_placeholder_image_wide)
        findViewById<DynamicImageView>(R.id.image_view)?.setFailureImage(R.drawable.ic_placeholder_image_wide)
    }
}
