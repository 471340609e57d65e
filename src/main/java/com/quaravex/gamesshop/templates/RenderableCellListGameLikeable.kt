/*
 * Shows a favourite game cell whose checkbox stays checked and works only as an unlike button.
 * setData keeps the cell's data map, and onFinishInflate binds the checkbox to its listener. A
 * toggle sends that map, with flag_like set to false, through Library.handleClick. The overlap
 * widths keep the title and category clear of the checkbox.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.Library
import com.quaravex.nitro.tools.Utils

class RenderableCellListGameLikeable : RenderableCellListGame {
    companion object {
        const val SHOW_CONFIRMATION_POPUP = "showConfirmationPopup"
    }

    /**
     * Set only by setData, and it is lateinit, so the checkbox must not be toggled before setData
     * has run or reading it throws.
     */
    private lateinit var data: HashMap<String, Any?>

    /**
     * Sent with each unlike click; it stays true until setShowConfirmationPopup is called.
     */
    private var showConfirmationPopup = true

    private lateinit var cbFavorite: CheckBox

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A title wrapped onto two or more lines reserves only the default spacing. A one-line title
     * reserves the full content width; for example, a 48px checkbox with end margins of 8 and 16
     * gives 72.
     */
    override fun getCategoryOverlappingWidth(data: HashMap<String, Any?>?): Int {
        val title = findViewById<TextView>(R.id.title)
        return if (title.lineCount > 1) {
            resources.getDimension(R.dimen.material_defaultSpacing).toInt()
        } else {
            contentOverlappingWidth
        }
    }

    override fun getContentOverlappingWidth(): Int {
        // cbFavorite width plus the end margins of cbFavorite and the game header
        return cbFavorite.width +
                ((cbFavorite.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0) +
                ((findViewById<View>(R.id.game_header_view).layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0)
    }

    override fun getTitleOverlappingWidth(): Int {
        return contentOverlappingWidth
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        cbFavorite = findViewById(R.id.cbFavorite)

        // Checked before the listener is attached, so this initial state does not fire an unlike
        // click.
        cbFavorite.isChecked = true
        cbFavorite.setOnCheckedChangeListener(dislikingListener)
    }

    override fun setData(data: HashMap<String, Any?>) {
        super.setData(data)
        this.data = data
    }

    fun setShowConfirmationPopup(showConfirmationPopup: String) {
        this.showConfirmationPopup = Utils.isTrue(showConfirmationPopup)
    }

    private val dislikingListener = CompoundButton.OnCheckedChangeListener { _, _ ->
        // keep the checkbox checked
        cbFavorite.isChecked = true

        Library.handleClick(
                context,
                "clickChangeLikeArticleFlag",
                cbFavorite,
                object : HashMap<String, Any?>() {
                    init {
                        // The later puts override any flag_like or showConfirmationPopup keys
                        // already present in data.
                        putAll(data)
                        put("flag_like", false)
                        put(SHOW_CONFIRMATION_POPUP, showConfirmationPopup)
                    }
                })
    }
}
