/*
 * A grid game card whose image gets rounded corners once the view is inflated. For game content
 * types, setData copies the subtitle into developerName and then runs the image URL through
 * Utils.replaceImageUrl before the parent renders. Three setters turn colour strings into the
 * title colour, the subtitle colour and the card background colour.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.facebook.drawee.generic.RoundingParams
import com.quaravex.nitro.R
import com.quaravex.nitro.tools.Utils

class RenderableCellGridGame : RenderableCellCard {
    constructor(context: Context) : super(context) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        _init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        _init()
    }

    /**
     * Overrides the parent hook with no work; each constructor here calls it after super.
     */
    override fun _init() {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The corner radius is an integer resource in dp, converted to pixels.
        findViewById<DynamicImageView>(R.id.image_view).hierarchy.roundingParams = RoundingParams.fromCornersRadius(Utils.dpToPx(getContext().getResources().getInteger(R.integer.cell_grid_game_corner_radius)).toFloat())
    }

    override fun setData(data: HashMap<String, Any?>) {
        val cell = data["contentType"]
        // This applies only to GAME, ONLINE_GAME and CLOUD_GAME, and only when developerName is
        // absent, so a supplied developerName wins. It changes the caller's map.
        if(cell != null && (cell == "GAME" || cell == "ONLINE_GAME" || cell == "CLOUD_GAME") && !data.containsKey("developerName")) {
            data["subTitle"]?.let{
                data["developerName"] = it
            }
        }

        super.setData(Utils.replaceImageUrl("image", data))
    }

    /**
     * A blank value is ignored; an unparseable value such as "red1" makes Color.parseColor throw,
     * while "#FF0000" works.
     */
    fun setTitleTextColor(value: String?) {
        if (value == null || value.isBlank()) {
            return
        }

        findViewById<DynamicTextView>(R.id.title).setTextColor(Color.parseColor(value))
    }

    fun setSubtitleTextColor(value: String?) {
        if (value == null || value.isBlank()) {
            return
        }

        findViewById<DynamicTextView>(R.id.subTitle).setTextColor(Color.parseColor(value))
    }

    fun setCardBackgroundColor(value: String?) {
        if (value == null || value.isBlank()) {
            return
        }

        // Calls the Int overload inherited from the card view.
        setCardBackgroundColor(Color.parseColor(value))
    }

}
