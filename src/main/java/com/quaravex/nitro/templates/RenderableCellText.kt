/*
 * A non-clickable text cell. When textArgumentKey is set, the text is looked up by name through
 * LocalizationManager, with an argument taken from the host RenderableActivity's mData. Otherwise
 * the parent's setData renders the data.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.templates.interfaces.NotClickable
import com.quaravex.nitro.tools.UsedByReflection

class RenderableCellText : RenderableCellConstraintLayout, NotClickable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @UsedByReflection
    var textArgumentKey: String? = null

    private fun getTextArgument(): Any? {
        // Yields null when the context is not a RenderableActivity itself, for example a wrapped
        // context.
        return if (context is RenderableActivity) (context as RenderableActivity).mData.get(textArgumentKey) else null
    }
    
    override fun setData(data: HashMap<String, Any?>?) {
        val localeKey = data?.get("text").toString()

        // In this branch the parent's setData is skipped, so only the view tagged "text" is
        // updated.
        if (textArgumentKey != null) {
            val text = LocalizationManager.getInstance().getTranslatedStringByName(localeKey, getTextArgument())
            findViewWithTag<DynamicTextView>("text").setContent(text)
        } else {
            super.setData(data)
        }
    }
}
