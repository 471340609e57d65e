/*
 * Shows the empty-search message and fills it with the search query when the cell is hosted by a
 * RenderableActivity.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.templates.DynamicTextView
import com.quaravex.nitro.templates.RenderableActivity
import com.quaravex.nitro.templates.RenderableCellConstraintLayout
import com.quaravex.nitro.templates.interfaces.NotClickable
import com.quaravex.nitro.tools.Utils

class RenderableCellSearchResultsEmptyView : RenderableCellConstraintLayout, NotClickable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setConvertTextFromHtml(convertTextFromHtml: String?) {
        // fromHtml takes whatever Utils.isTrue returns for the given string, including when the
        // string is null.
        findViewById<DynamicTextView>(R.id.searchEmptyViewText).fromHtml = Utils.isTrue(convertTextFromHtml)
    }

    override fun setData(data: HashMap<String, Any?>?) {
        super.setData(data)

        (context as? RenderableActivity)?.rootQueryParams?.get("q")?.let {
            findViewById<DynamicTextView>(R.id.searchEmptyViewText).setContent(
                    NitroApplication.getInstance().localizationManager.getTranslatedStringById(R.string.searchEmptyViewText, it))
        }
    }
}
