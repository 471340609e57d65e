/*
 * Collapsing toolbar that takes part in dynamic rendering as a Renderable, Refreshable and
 * DynamicViewContainer. After inflation it creates its own DynamicRenderer, which
 * getRenderDelegate hands out, and it builds its DynamicViewInfo lazily on first request. Nearly
 * every interface member is overridden only to forward to the inherited implementation, so
 * behavior comes from those supertypes. The toolbar returns itself as the refresh view and ignores
 * refresh indicator calls, and the companion maps collapse mode strings to CollapsingToolbarLayout
 * constants.
 */
package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.interfaces.Focusable
import com.google.gson.JsonObject

/**
 * Declared open, so subclasses may override any of the forwarding members below to add
 * toolbar-specific work.
 */
open class RenderableCollapsingToolbar : CollapsingToolbarLayout, Renderable, Refreshable, DynamicViewContainer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Null until initDynamicRenderer runs, which happens in onFinishInflate; a toolbar built in
     * code and never inflated keeps null here unless initDynamicRenderer is called directly.
     */
    var mRenderDelegate: DynamicRenderer? = null

    companion object {

        @JvmStatic
        fun getCollapseMode(mode: String?): Int {

            var collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF

            // "pin" resolves to pin mode and "parallax" to parallax mode
            if (mode.isNullOrBlank()) {
                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_OFF
            } else if (mode.equals("pin")) {
                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN
            } else if (mode.equals("parallax")) {
                collapseMode = CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX
            }

            return collapseMode
        }
    }

    /**
     * Cache for getDynamicViewInfo; it stays null until the first call.
     */
    private var mDynamicViewInfo: DynamicViewInfo? = null

    /**
     * Builds the info once, passing this toolbar as both the second and third arguments, then
     * returns the same cached instance on every later call.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo? {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(context, this, this)
        }

        return mDynamicViewInfo
    }

    /**
     * Each call replaces the delegate with a new DynamicRenderer bound to this view, so anything
     * held only by the previous renderer is no longer reachable through getRenderDelegate.
     */
    fun initDynamicRenderer() {
        mRenderDelegate = DynamicRenderer(this, context)
    }

    /**
     * The renderer is created only after super.onFinishInflate, so the inflated children already
     * exist when the DynamicRenderer is constructed.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    /**
     * The toolbar serves as its own refresh view, but showRefreshView below does nothing, so no
     * refresh indicator appears from it.
     */
    override fun getRefreshView(): RenderableCollapsingToolbar {
        return this
    }

    /**
     * Returns the child with the platform empty id. Because the declared return type is non-null,
     * a layout without such a child makes this call throw instead of returning null.
     */
    override fun getEmptyView(): View {
        return findViewById(android.R.id.empty)
    }

    override fun getRenderDelegate(): DynamicRenderer? {
        return mRenderDelegate
    }

    /**
     * Every override from here to showEmptyView forwards to the inherited implementation with the
     * same arguments, so behavior is defined by the supertypes. When changing one, put
     * toolbar-specific work before or after the super call.
     */
    override fun canViewSetNavigation(): Boolean {
        return super.canViewSetNavigation()
    }

    override fun deliverFocusToChildren(target: Renderable?) {
        super.deliverFocusToChildren(target)
    }

    override fun getAPIManager(): APIManager? {
        return super.getAPIManager()
    }

    override fun getActivity(view: View?): Activity? {
        return super.getActivity(view)
    }

    override fun getClickUrl(): String? {
        return super.getClickUrl()
    }

    override fun getClickUrlParams(): String? {
        return super.getClickUrlParams()
    }

    /**
     * Focus queries and callbacks here and below keep the inherited focus handling; the toolbar
     * stores no focus state of its own.
     */
    override fun getCurrentViewInFocus(): com.quaravex.nitro.templates.interfaces.Focusable? {
        return super.getCurrentViewInFocus()
    }

    override fun getEmptyViewText(): String? {
        return super.getEmptyViewText()
    }

    override fun getHasBack(): String? {
        return super.getHasBack()
    }

    override fun getJson(): JsonObject? {
        return super.getJson()
    }

    override fun getLocalProvider(): String? {
        return super.getLocalProvider()
    }

    override fun getQueryParameters(): HashMap<*, *>? {
        return super.getQueryParameters()
    }

    override fun getRenderState(): DynamicRenderer.RenderState? {
        return super.getRenderState()
    }

    override fun getRootStructureName(): String? {
        return super.getRootStructureName()
    }

    override fun getStructureCustomScheme(): String? {
        return super.getStructureCustomScheme()
    }

    override fun getStructureId(): String? {
        return super.getStructureId()
    }

    override fun getStructureName(): String? {
        return super.getStructureName()
    }

    override fun getStructureQueryParams(): HashMap<*, *>? {
        return super.getStructureQueryParams()
    }

    override fun getTags(): ArrayList<*>? {
        return super.getTags()
    }

    override fun getTags(target: ViewGroup?): ArrayList<*>? {
        return super.getTags(target)
    }

    override fun getTemplateName(): String? {
        return super.getTemplateName()
    }

    override fun getTrackingConfig(): HashMap<*, *>? {
        return super.getTrackingConfig()
    }

    override fun getViewByViewTagPath(path: String?): View? {
        return super.getViewByViewTagPath(path)
    }

    override fun getViewTag(): String? {
        return super.getViewTag()
    }

    override fun getViewTagPath(parentPath: String?): Array<String?>? {
        return super.getViewTagPath(parentPath)
    }

    override fun getViewsByTag(content: ViewGroup?, name: String?): ArrayList<*>? {
        return super.getViewsByTag(content, name)
    }

    override fun getVisibilityPercentageThreshold(): Int {
        return super.getVisibilityPercentageThreshold()
    }

    override fun isActivityFinished(): Boolean {
        return super.isActivityFinished()
    }

    override fun isFocusHandlingEnabled(): Boolean {
        return super.isFocusHandlingEnabled()
    }

    override fun isInFocus(): Boolean {
        return super.isInFocus()
    }

    /**
     * Lazy rendering flags and lazyRender are all forwarded, so whether and when deferred children
     * render is decided by the inherited logic.
     */
    override fun isLazyRenderOnEvent(): Boolean {
        return super.isLazyRenderOnEvent()
    }

    override fun isLazyRenderingEnabled(): Boolean {
        return super.isLazyRenderingEnabled()
    }

    override fun lazyRender() {
        super.lazyRender()
    }

    override fun onCapturedFocus() {
        super.onCapturedFocus()
    }

    /**
     * Activity lifecycle hooks are forwarded unchanged; the toolbar adds no pause, resume, start,
     * stop or destroy handling of its own.
     */
    override fun onDestroyActivity() {
        super.onDestroyActivity()
    }

    override fun onFinishRender() {
        super.onFinishRender()
    }

    override fun onLostFocus() {
        super.onLostFocus()
    }

    override fun onNewFocusCaptured(target: com.quaravex.nitro.templates.interfaces.Focusable?) {
        super.onNewFocusCaptured(target)
    }

    override fun onPauseActivity() {
        super.onPauseActivity()
    }

    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) {
        super.onRenderLazyViewsEvent(event)
    }

    override fun onResumeActivity() {
        super.onResumeActivity()
    }

    override fun onStartActivity() {
        super.onStartActivity()
    }

    override fun onStopActivity() {
        super.onStopActivity()
    }

    /**
     * The refreshWithURL overloads add flags step by step. Each one spreads args with *, so the
     * inherited method receives the same elements rather than one nested array.
     */
    override fun refreshWithURL(schemeOverride: String?, renderResponse: Boolean?, callback: Renderable.RenderCallback?, vararg args: Any?) {
        super.refreshWithURL(schemeOverride, renderResponse, callback, *args)
    }

    override fun refreshWithURL(schemeOverride: String?, renderResponse: Boolean?, useStructureId: Boolean, callback: Renderable.RenderCallback?, vararg args: Any?) {
        super.refreshWithURL(schemeOverride, renderResponse, useStructureId, callback, *args)
    }

    override fun refreshWithURL(schemeOverride: String?, renderResponse: Boolean?, useStructureId: Boolean, useCustomScheme: Boolean, useQueryParams: Boolean, callback: Renderable.RenderCallback?, vararg args: Any?) {
        super.refreshWithURL(schemeOverride, renderResponse, useStructureId, useCustomScheme, useQueryParams, callback, *args)
    }

    override fun refreshWithURL(schemeOverride: String?, renderResponse: Boolean?, useStructureId: Boolean, useCustomScheme: Boolean, useQueryParams: Boolean, json: JsonObject?, callback: Renderable.RenderCallback?, vararg args: Any?) {
        super.refreshWithURL(schemeOverride, renderResponse, useStructureId, useCustomScheme, useQueryParams, json, callback, *args)
    }

    /**
     * Three render overloads pass the callback through untouched, so completion reporting is
     * whatever the inherited render provides.
     */
    override fun render(schemeOverride: String?, callback: Renderable.RenderCallback?) {
        super.render(schemeOverride, callback)
    }

    override fun render(schemeOverride: String?, renderResponse: Boolean, callback: Renderable.RenderCallback?) {
        super.render(schemeOverride, renderResponse, callback)
    }

    override fun render(schemeOverride: String?, renderResponse: Boolean, json: JsonObject?, callback: Renderable.RenderCallback?) {
        super.render(schemeOverride, renderResponse, json, callback)
    }

    override fun rerender(optionalDelegate: Any?) {
        super.rerender(optionalDelegate)
    }

    /**
     * Attribute setters from here on take their values as strings, or as Int and Boolean in paired
     * overloads, and hand them on unchanged.
     */
    override fun setAnimateLayoutChanges(animateLayoutChanges: String?) {
        super.setAnimateLayoutChanges(animateLayoutChanges)
    }

    /**
     * The Renderable qualifier explicitly selects that interface's default implementation for the
     * String form.
     */
    override fun setBackgroundColor(color: String?) {
        super<Renderable>.setBackgroundColor(color)
    }

    override fun setBackgroundResourceName(imageName: String?) {
        super.setBackgroundResourceName(imageName)
    }

    override fun setClickUrl(clickUrl: String?) {
        super.setClickUrl(clickUrl)
    }

    override fun setClickUrlParams(params: String?) {
        super.setClickUrlParams(params)
    }

    /**
     * Forwarded as a string; the companion's getCollapseMode shows how such a string maps to a
     * LayoutParams constant.
     */
    override fun setCollapseMode(collapseMode: String?) {
        super.setCollapseMode(collapseMode)
    }

    override fun setCoordinatorBehavior(coordinatorBehavior: String?) {
        super.setCoordinatorBehavior(coordinatorBehavior)
    }

    override fun setCurrentViewInFocus(target: com.quaravex.nitro.templates.interfaces.Focusable?) {
        super.setCurrentViewInFocus(target)
    }

    /**
     * The map, including a null one, is passed through as is; unlike the cell templates, the
     * toolbar adds no keys before binding.
     */
    override fun setData(data: HashMap<String, Any?>?) {
        super.setData(data)
    }

    override fun setDimenHeight(height: String?) {
        super.setDimenHeight(height)
    }

    override fun setDimenPaddingEnd(dimenPaddingEnd: String?) {
        super.setDimenPaddingEnd(dimenPaddingEnd)
    }

    override fun setDimenPaddingStart(dimenPaddingStart: String?) {
        super.setDimenPaddingStart(dimenPaddingStart)
    }

    override fun setDimenWidth(width: String?) {
        super.setDimenWidth(width)
    }

    /**
     * Qualified like setBackgroundColor, so the String elevation goes to the Renderable default
     * and not to the platform's Float setElevation.
     */
    override fun setElevation(elevation: String?) {
        super<Renderable>.setElevation(elevation)
    }

    /**
     * The String and Boolean overloads here and in the lazy rendering setters are forwarded
     * separately, so changing one form does not affect the other.
     */
    override fun setFocusHandlingEnabled(enabled: String?) {
        super.setFocusHandlingEnabled(enabled)
    }

    override fun setFocusHandlingEnabled(enabled: Boolean) {
        super.setFocusHandlingEnabled(enabled)
    }

    override fun setGradientBackground(mGradientBackgroundString: String?) {
        super.setGradientBackground(mGradientBackgroundString)
    }

    override fun setHasBack(hasBack: String?) {
        super.setHasBack(hasBack)
    }

    override fun setHeight(height: String?) {
        super.setHeight(height)
    }

    override fun setInFocus(inFocus: Boolean) {
        super.setInFocus(inFocus)
    }

    override fun setJson(json: Any?) {
        super.setJson(json)
    }

    override fun setLazyRenderOnEvent(lazyRenderOnEvent: String?) {
        super.setLazyRenderOnEvent(lazyRenderOnEvent)
    }

    override fun setLazyRenderOnEvent(lazyRenderOnEvent: Boolean) {
        super.setLazyRenderOnEvent(lazyRenderOnEvent)
    }

    override fun setLazyRenderingEnabled(lazyRenderingEnabled: String?) {
        super.setLazyRenderingEnabled(lazyRenderingEnabled)
    }

    override fun setLazyRenderingEnabled(lazyRenderingEnabled: Boolean) {
        super.setLazyRenderingEnabled(lazyRenderingEnabled)
    }

    override fun setLocalProvider(localProvider: String?) {
        super.setLocalProvider(localProvider)
    }

    override fun setMarginBottom(marginBottom: String?) {
        super.setMarginBottom(marginBottom)
    }

    override fun setMarginLeft(marginLeft: String?) {
        super.setMarginLeft(marginLeft)
    }

    override fun setMarginRight(marginRight: String?) {
        super.setMarginRight(marginRight)
    }

    override fun setMarginTop(marginTop: String?) {
        super.setMarginTop(marginTop)
    }

    override fun setNavigation(action: String?) {
        super.setNavigation(action)
    }

    /**
     * Both padding forms use the Renderable qualifier, so even the Int form goes to the interface
     * default and not to the platform's four-argument setPadding.
     */
    override fun setPadding(padding: String?) {
        super<Renderable>.setPadding(padding)
    }

    override fun setPadding(padding: Int) {
        super<Renderable>.setPadding(padding)
    }

    /**
     * Per-side padding comes in String and Int forms, and each is forwarded to its own inherited
     * overload.
     */
    override fun setPaddingBottom(paddingBottom: String?) {
        super.setPaddingBottom(paddingBottom)
    }

    override fun setPaddingBottom(paddingBottom: Int) {
        super.setPaddingBottom(paddingBottom)
    }

    override fun setPaddingLeft(paddingLeft: String?) {
        super.setPaddingLeft(paddingLeft)
    }

    override fun setPaddingLeft(paddingLeft: Int) {
        super.setPaddingLeft(paddingLeft)
    }

    override fun setPaddingRight(paddingRight: String?) {
        super.setPaddingRight(paddingRight)
    }

    override fun setPaddingRight(paddingRight: Int) {
        super.setPaddingRight(paddingRight)
    }

    override fun setPaddingTop(paddingTop: String?) {
        super.setPaddingTop(paddingTop)
    }

    override fun setPaddingTop(paddingTop: Int) {
        super.setPaddingTop(paddingTop)
    }

    override fun setQueryParameters(queryParameters: HashMap<*, *>?) {
        super.setQueryParameters(queryParameters)
    }

    override fun setRootStructureName(rootStructureName: String?) {
        super.setRootStructureName(rootStructureName)
    }

    override fun setScrollFlags(scrollFlags: String?) {
        super.setScrollFlags(scrollFlags)
    }

    override fun setStructureCustomScheme(customScheme: String?) {
        super.setStructureCustomScheme(customScheme)
    }

    override fun setStructureId(structureId: String?) {
        super.setStructureId(structureId)
    }

    override fun setStructureName(structureName: String?) {
        super.setStructureName(structureName)
    }

    /**
     * Overload resolution picks the String form for a value statically typed String, or for a null
     * literal, and this Any form for everything else, such as maps.
     */
    override fun setStructureQueryParams(queryParams: Any?) {
        super.setStructureQueryParams(queryParams)
    }

    override fun setStructureQueryParams(params: String?) {
        super.setStructureQueryParams(params)
    }

    override fun setTrackingConfig(trackingConfig: String?) {
        super.setTrackingConfig(trackingConfig)
    }

    override fun setViewTag(viewTag: String?) {
        super.setViewTag(viewTag)
    }

    override fun setVisibilityPercentageThreshold(visibilityPercentageThreshold: String?) {
        super.setVisibilityPercentageThreshold(visibilityPercentageThreshold)
    }

    override fun setWidth(width: String?) {
        super.setWidth(width)
    }

    /**
     * Forwarded; getEmptyView above is the child this toolbar exposes for the empty state.
     */
    override fun showEmptyView(showEmptyView: Boolean) {
        super.showEmptyView(showEmptyView)
    }

    /**
     * Because the body is empty, calls to show or hide refreshing have no visible effect on this
     * toolbar.
     */
    override fun showRefreshView(refreshing: Boolean) {
        //RefreshableView DON'T ADD ANYTHING HERE
    }

}
