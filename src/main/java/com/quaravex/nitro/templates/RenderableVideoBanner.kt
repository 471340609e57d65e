/*
 * Wraps an ExoPlayer PlayerView so it can act as a renderable, refreshable dynamic view backed by
 * a DynamicRenderer. That renderer is created by initDynamicRenderer, and setJson hands the JSON
 * to the Renderable default before reading it back from the renderer as a map for setContent.
 * initDynamicRenderer has to run before setJson or getRenderDelegate.
 */
package com.quaravex.nitro.templates

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.exoplayer2.ui.AdOverlayInfo
import com.google.android.exoplayer2.ui.PlayerView
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils

// Members not overridden here use the default implementations of Refreshable, DynamicView and Renderable.
class RenderableVideoBanner : PlayerView, Refreshable, DynamicView, Renderable {

    /**
     * Stays unset until initDynamicRenderer runs, so reading it sooner throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var renderDelegate: com.quaravex.nitro.rendering.DynamicRenderer

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getEmptyView(): View = findViewById(android.R.id.empty)

    /**
     * The player view serves as its own refresh view, and showRefreshView ignores its argument.
     */
    override fun getRefreshView(): RenderableVideoBanner = this

    override fun getRenderDelegate(): com.quaravex.nitro.rendering.DynamicRenderer = renderDelegate

    override fun showRefreshView(show: Boolean) {}

    fun initDynamicRenderer() {
        renderDelegate = com.quaravex.nitro.rendering.DynamicRenderer(this, context)
    }

    override fun setContent(content: Any?) {
        // A non-map value, null included, is only logged, and a map gets no further handling here.
        if (content !is Map<*, *>) {
            LoggerManager.error("%s: setContent called with wrong argument type.", this.javaClass.simpleName)
        }
    }

    override fun setJson(json: Any?) {
        super<Renderable>.setJson(json)
        // The map comes from the renderer's stored JSON rather than the raw argument.
        setContent(Utils.toMap(renderDelegate.getJson(), true))
    }

    @Deprecated("")
    override fun getAdOverlayInfos(): List<AdOverlayInfo> {
        // Reports no ad overlays to the player.
        return emptyList()
    }
}
