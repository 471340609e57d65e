/*
 * A cell with action text and an action icon. setData first applies its sections through
 * ViewTagHelper. It then shows an icon if one is named, wires both views to one click handler when
 * a click URL exists, and colours both views with the action colour. Keys that are absent or null
 * leave the views as they are.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils

class RenderableCellAction @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RenderableConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val ACTION_CLICK_URL = "actionClickUrl"
        private const val ACTION_IMAGE = "actionImage"
        private const val ACTION_COLOR = "actionColor"
    }

    private fun setActionClickUrl(data: HashMap<String, Any?>) {
        // Text and icon share this listener, which passes the whole data map and the key name
        // rather than the URL itself.
        val clickListener = View.OnClickListener { view ->
            Library.handleClick(context, view, ACTION_CLICK_URL, data)
        }

        findViewById<DynamicTextView>(R.id.actionText).setOnClickListener(clickListener)
        findViewById<AppCompatImageView>(R.id.actionImage).setOnClickListener(clickListener)
    }

    private fun setActionColor(colorName: String?) {
        // Unknown or null colour names fall back to transparent, which hides the text and the
        // icon.
        val color = Utils.getColorByName(colorName) ?: Color.TRANSPARENT

        findViewById<DynamicTextView>(R.id.actionText).setTextColor(color)
        findViewById<AppCompatImageView>(R.id.actionImage).imageTintList = ColorStateList.valueOf(color)
    }

    override fun setData(data: HashMap<String, Any?>) {
        ViewTagHelper.applySections(this, data)

        data[ACTION_IMAGE]?.let {
            // The icon is made visible only here, so without actionImage it keeps its layout
            // visibility.
            findViewById<AppCompatImageView>(R.id.actionImage).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.actionImage).setImageResource(Utils.getDrawableResByName(it.toString()))
        }

        data[ACTION_CLICK_URL]?.let {
            setActionClickUrl(data)
        }

        data[ACTION_COLOR]?.let {
            setActionColor(it.toString())
        }
    }
}
