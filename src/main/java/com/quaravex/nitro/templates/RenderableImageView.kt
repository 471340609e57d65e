/*
 * Builds a single DynamicImageView inside a coordinator layout from the JSON's
 * "data.customProperties" map. "style" names a style resource that is used both as the theme
 * wrapper and as the default style, "icon" gives a localized image content key, and "clickUrl"
 * makes the image clickable. Each setJson removes the image view it added before and adds a new
 * one last, so the lateinit field always refers to the child on screen.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils
import com.google.gson.JsonObject

/**
 * Renderable for image.
 */
class RenderableImageView : RenderableCoordinatorLayout {

    /**
     * Assigned only in setJson; isInitialized guards the first removal.
     */
    private lateinit var imageView: DynamicImageView

    /**
     * Constructor
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    override fun setJson(json: Any) {
        renderDelegate.setJson(json)

        // Precondition: json must be a JsonObject, or the cast throws ClassCastException before
        // anything is added.
        val customProperties =
            Utils.toMap(
                Utils.getObjectForKeyPath(
                    json as JsonObject,
                    "data.customProperties"
                )?.getAsJsonObject()
            )

        val iconKey = customProperties?.get(KEY_ICON) as String?
        val styleKey = customProperties?.get(RenderableTextView.KEY_STYLE) as String?
        val onClickUrl = customProperties?.get(KEY_CLICK_URL) as String?

        // A later setJson, such as a refresh, replaces the image view it added before.
        if (this::imageView.isInitialized) removeView(imageView)
        // With no style key, a plain view is created with the layout's own context.
        imageView = if (styleKey == null) {
            DynamicImageView(context)
        } else {
            // Looks the name up under the "style" resource type in the app package; getIdentifier
            // returns 0 when no such style exists.
            val resourceId = context.resources.getIdentifier(
                styleKey,
                KEY_STYLE,
                context.packageName
            )
            // The same resource id serves as the theme for the wrapper and as defStyleAttr, so the
            // style's attributes reach the view either way.
            DynamicImageView(
                androidx.appcompat.view.ContextThemeWrapper(context, resourceId),
                null,
                resourceId
            )
        }

        iconKey?.let {
            imageView.setContent(Utils.getLocalizedString(it))
        }

        onClickUrl?.let {
            imageView.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    // Passes the layout itself, not the tapped image, as the view, and requires
                    // customProperties to be a HashMap at tap time.
                    Library.handleClick(
                        context,
                        this@RenderableImageView,
                        KEY_CLICK_URL,
                        customProperties as HashMap<String, Any>
                    )
                }
            })
        }

        addView(imageView)
    }

    /**
     * Set the template height.
     */
    fun setTemplateHeight(height: String) {
        // Forwards the height string to the parent's dimension handling, and the width setter
        // below does the same for width.
        super.setDimenHeight(height)
    }

    /**
     * Set the template width.
     */
    fun setTemplateWidth(width: String) {
        super.setDimenWidth(width)
    }

    companion object {
        @JvmStatic
        val KEY_CLICK_URL = "clickUrl"
        @JvmStatic
        val KEY_ICON = "icon"
        @JvmStatic
        val KEY_STYLE = "style"
    }
}
