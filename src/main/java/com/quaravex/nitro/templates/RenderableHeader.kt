/*
 * Renders a group header made of a title and a "more" button whose click sends the stored
 * navigation values to Library.handleClick. The setters only store strings or style views, and
 * setData keeps the data map and hands it to ViewTagHelper.applySections. The click map is built
 * when the button is clicked, not when the view is inflated, so setters and setData called after
 * inflation are still reflected.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.Button
import android.widget.TextView
import com.quaravex.nitro.Library
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils

class RenderableHeader : RenderableConstraintLayout {
    /**
     * All three are sent as empty strings if they were never set.
     */
    private var buttonClickUrl = ""
    private var buttonClickNavigation = ""
    private var categoryId = ""

    /**
     * Chooses whether categoryId is sent under "query" (true) or under "id" (false).
     */
    private var automated: Boolean = false
    private var mData: HashMap<String, Any>? = null

    constructor(context: Context?) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The visibility is captured before setContent and put back afterwards, so changing the
        // label does not change whether the button shows.
        val view = findViewById<DynamicButton>(R.id.tvGroupButtonMore)
        view.visibility.apply {
            view.setContent(resources.getString(R.string.moreText))
            view.visibility = this
        }

        view.setOnClickListener {
            Library.handleClick(
                context,
                it,
                CLICK_KEY,
                object : HashMap<String, Any>() {
                    // putAll runs last, so data entries with the same keys override the setters.
                    // For example, a data map holding "navigation" wins over
                    // buttonClickNavigation.
                    init {
                        put(CLICK_KEY, buttonClickUrl)
                        put(NAVIGATION_KEY, buttonClickNavigation)
                        put(if (automated) "query" else "id", categoryId)
                        mData?.let { putAll(it) }
                    }
                }
            )
        }
    }

    /**
     * An unparsable string counts as false, since false is the default passed to getBooleanValue.
     */
    fun setAutomated(automated: String) {
        this.automated = Utils.getBooleanValue(automated, false)
    }

    fun setButtonClickNavigation(buttonClickNavigation: String) {
        this.buttonClickNavigation = buttonClickNavigation
    }

    fun setButtonClickUrl(buttonClickUrl: String) {
        this.buttonClickUrl = buttonClickUrl
    }

    fun setButtonText(text: String) {
        val view = findViewById<Button>(R.id.tvGroupButtonMore)
        view.text = Utils.getLocalizedString(text)
    }

    /**
     * A string that Color.parseColor rejects, such as "red1", is logged and leaves the color
     * unchanged, whereas "#FF0000" is applied.
     */
    fun setButtonTextColor(color: String) {
        try {
            val view = findViewById<Button>(R.id.tvGroupButtonMore)
            view.setTextColor(Color.parseColor(color))
        } catch (e: IllegalArgumentException) {
            LoggerManager.error("Error while setButtonTextColor in the " + "RenderableHeader" + ", error: " + e.message)
        }
    }

    fun setCategoryId(categoryId: String) {
        this.categoryId = categoryId
    }

    /**
     * The map is kept so that a later click can merge it into the click data.
     */
    override fun setData(data: HashMap<String, Any>) {
        mData = data
        ViewTagHelper.applySections(this, data)
    }

    fun setTitle(title: String) {
        val view = findViewById<TextView>(R.id.tvGroupName)
        view.text = title
    }

    fun setTitleTextColor(color: String) {
        try {
            val view = findViewById<TextView>(R.id.tvGroupName)
            view.setTextColor(Color.parseColor(color))
        } catch (e: IllegalArgumentException) {
            LoggerManager.error("Error while setHeaderTextColor in the " + "RenderableHeader" + ", error: " + e.message)
        }
    }

    companion object {
        private const val CLICK_KEY = "clickKey"
        private const val NAVIGATION_KEY = "navigation"
    }

}
