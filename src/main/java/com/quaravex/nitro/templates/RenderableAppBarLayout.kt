package com.quaravex.nitro.templates

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.appbar.AppBarLayout
import com.quaravex.nitro.api.APIManager
import com.quaravex.nitro.event.RenderLazyViewsEvent
import com.quaravex.nitro.interfaces.Refreshable
import com.quaravex.nitro.interfaces.Renderable
import com.quaravex.nitro.interfaces.captureFirstFocusableChild
import com.quaravex.nitro.interfaces.captureFocus
import com.quaravex.nitro.interfaces.destroyChildren
import com.quaravex.nitro.interfaces.findActivity
import com.quaravex.nitro.interfaces.findViewByTagPath
import com.quaravex.nitro.interfaces.getApiManager
import com.quaravex.nitro.interfaces.getClickUrl2
import com.quaravex.nitro.interfaces.getClickUrlParams2
import com.quaravex.nitro.interfaces.getCurrentViewInFocus2
import com.quaravex.nitro.interfaces.getHasBack2
import com.quaravex.nitro.interfaces.getJson2
import com.quaravex.nitro.interfaces.getLocalProvider2
import com.quaravex.nitro.interfaces.getNoDataMessage
import com.quaravex.nitro.interfaces.getQueryParameters2
import com.quaravex.nitro.interfaces.getRenderState2
import com.quaravex.nitro.interfaces.getRootStructureName2
import com.quaravex.nitro.interfaces.getStringViewTag
import com.quaravex.nitro.interfaces.getStructureCustomScheme2
import com.quaravex.nitro.interfaces.getStructureId2
import com.quaravex.nitro.interfaces.getStructureName2
import com.quaravex.nitro.interfaces.getStructureQueryParams2
import com.quaravex.nitro.interfaces.getTrackingConfig2
import com.quaravex.nitro.interfaces.getVisibilityPercentageThreshold2
import com.quaravex.nitro.interfaces.isFocusHandlingActive
import com.quaravex.nitro.interfaces.isInFocus2
import com.quaravex.nitro.interfaces.isIsLazyRenderOnEvent2
import com.quaravex.nitro.interfaces.isLazyRenderingEnabled2
import com.quaravex.nitro.interfaces.isNotRenderableCell
import com.quaravex.nitro.interfaces.isRenderableFinished
import com.quaravex.nitro.interfaces.noOpRenderable
import com.quaravex.nitro.interfaces.noOpRenderableWithValue
import com.quaravex.nitro.interfaces.pauseChildren
import com.quaravex.nitro.interfaces.publishNavigationEvent
import com.quaravex.nitro.interfaces.refreshStructure
import com.quaravex.nitro.interfaces.refreshWithUrl
import com.quaravex.nitro.interfaces.refreshWithUrlFlag
import com.quaravex.nitro.interfaces.refreshWithUrlOptions
import com.quaravex.nitro.interfaces.refreshWithUrlParser
import com.quaravex.nitro.interfaces.releaseFocus
import com.quaravex.nitro.interfaces.renderAndFinish
import com.quaravex.nitro.interfaces.renderAndFinishFlag
import com.quaravex.nitro.interfaces.renderAndFinishParser
import com.quaravex.nitro.interfaces.renderLazyViews
import com.quaravex.nitro.interfaces.resumeChildren
import com.quaravex.nitro.interfaces.setClickUrl2
import com.quaravex.nitro.interfaces.setClickUrlParams2
import com.quaravex.nitro.interfaces.setCurrentViewInFocus2
import com.quaravex.nitro.interfaces.setFocusHandlingEnabled2
import com.quaravex.nitro.interfaces.setFocusHandlingEnabledFromString
import com.quaravex.nitro.interfaces.setHasBack2
import com.quaravex.nitro.interfaces.setInFocus2
import com.quaravex.nitro.interfaces.setJson2
import com.quaravex.nitro.interfaces.setLazyRenderOnEvent2
import com.quaravex.nitro.interfaces.setLazyRenderOnEventFromString
import com.quaravex.nitro.interfaces.setLazyRenderingEnabled2
import com.quaravex.nitro.interfaces.setLazyRenderingEnabledFromString
import com.quaravex.nitro.interfaces.setLocalProvider2
import com.quaravex.nitro.interfaces.setQueryParameters2
import com.quaravex.nitro.interfaces.setRootStructureName2
import com.quaravex.nitro.interfaces.setStructureCustomScheme2
import com.quaravex.nitro.interfaces.setStructureId2
import com.quaravex.nitro.interfaces.setStructureName2
import com.quaravex.nitro.interfaces.setStructureQueryParams2
import com.quaravex.nitro.interfaces.setStructureQueryParamsFromString
import com.quaravex.nitro.interfaces.setStringViewTag
import com.quaravex.nitro.interfaces.setVisibilityPercentageThreshold2
import com.quaravex.nitro.interfaces.splitViewTagPath
import com.quaravex.nitro.interfaces.startChildren
import com.quaravex.nitro.interfaces.stopChildren
import com.quaravex.nitro.interfaces.applyTrackingConfig
import com.quaravex.nitro.interfaces.setLayoutTransitionEnabled
import com.quaravex.nitro.interfaces.setBackgroundColorOnView
import com.quaravex.nitro.interfaces.setBackgroundDrawable
import com.quaravex.nitro.interfaces.setCollapseModeOnView
import com.quaravex.nitro.interfaces.setCoordinatorBehaviorOnView
import com.quaravex.nitro.interfaces.setDimenHeightOnView
import com.quaravex.nitro.interfaces.setDimenPaddingEndOnView
import com.quaravex.nitro.interfaces.setDimenPaddingStartOnView
import com.quaravex.nitro.interfaces.setDimenWidthOnView
import com.quaravex.nitro.interfaces.setGradientBackgroundOnView
import com.quaravex.nitro.interfaces.setHeightOnView
import com.quaravex.nitro.interfaces.setMarginBottomOnView
import com.quaravex.nitro.interfaces.setMarginLeftOnView
import com.quaravex.nitro.interfaces.setMarginRightOnView
import com.quaravex.nitro.interfaces.setMarginTopOnView
import com.quaravex.nitro.interfaces.setPaddingAllOnView
import com.quaravex.nitro.interfaces.setPaddingOnView
import com.quaravex.nitro.interfaces.setPaddingBottomIntOnView
import com.quaravex.nitro.interfaces.setPaddingBottomOnView
import com.quaravex.nitro.interfaces.setPaddingStartOnView
import com.quaravex.nitro.interfaces.setPaddingLeftOnView
import com.quaravex.nitro.interfaces.setPaddingEndOnView
import com.quaravex.nitro.interfaces.setPaddingRightOnView
import com.quaravex.nitro.interfaces.setPaddingTopIntOnView
import com.quaravex.nitro.interfaces.setPaddingTopOnView
import com.quaravex.nitro.interfaces.setScrollFlagsOnView
import com.quaravex.nitro.interfaces.setWidthOnView
import com.quaravex.nitro.interfaces.updateEmptyView
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.templates.applySections
import com.quaravex.nitro.templates.collectAllTags
import com.quaravex.nitro.templates.collectTags
import com.quaravex.nitro.templates.collectViewsByTag
import com.quaravex.nitro.templates.getContainerSnakeName
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.templates.interfaces.Focusable
import focus.FocusCaptureHandler
import o9.p_2
import java.util.ArrayList
import java.util.HashMap

/**
 * An AppBarLayout that supports the Renderable, Refreshable and DynamicViewContainer contracts.
 * Almost every member forwards to a shared extension function, so behaviour is defined there
 * rather than in this class.
 */
open class RenderableAppBarLayout : AppBarLayout, Renderable, Refreshable, DynamicViewContainer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Stays null until initDynamicRenderer runs, so getRenderDelegate can return null.
     */
    var mRenderDelegate: DynamicRenderer? = null
    private var mDynamicViewInfo: DynamicViewInfo? = null

    /**
     * Navigation may be set only when this view is not acting as a renderable cell.
     */
    override fun canViewSetNavigation(): Boolean = isNotRenderableCell()
    /**
     * Focus goes to the first focusable child found for the given renderable.
     */
    override fun deliverFocusToChildren(renderable: Renderable?) = captureFirstFocusableChild(renderable)
    override fun getAPIManager(): APIManager? = getApiManager()
   override fun getActivity(view: View?): Activity? = findActivity(view)
    override fun getClickUrl(): String? = getClickUrl2()
    override fun getClickUrlParams(): String? = getClickUrlParams2()
    override fun getCurrentViewInFocus(): Focusable? = getCurrentViewInFocus2()
    /**
     * Built on the first call and cached after that. If getViewInfo returns null, the next call
     * tries again.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo? {
        if (mDynamicViewInfo == null)
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(context, this, this)
        return mDynamicViewInfo
    }
    /**
     * Returns null when no descendant has the id android.R.id.empty, so empty-view handling must
     * tolerate its absence.
     */
    override fun getEmptyView(): View? = findViewById<View?>(android.R.id.empty)
    override fun getEmptyViewText(): String? = getNoDataMessage()
    override fun getRenderDelegate(): DynamicRenderer? = mRenderDelegate
    override fun getHasBack(): String? = getHasBack2()
    override fun getJson(): p_2? = getJson2()
    override fun getLocalProvider(): String? = getLocalProvider2()
    override fun getQueryParameters(): HashMap<String, Any?>? = getQueryParameters2()
    /**
     * The app bar itself serves as the refresh view.
     */
    override fun getRefreshView(): View? = this
    override fun getRenderState(): DynamicRenderer.RenderState? = getRenderState2()
    override fun getRootStructureName(): String? = getRootStructureName2()
    override fun getStructureCustomScheme(): String? = getStructureCustomScheme2()
    override fun getStructureId(): String? = getStructureId2()
    override fun getStructureName(): String? = getStructureName2()
    override fun getStructureQueryParams(): HashMap<String, Any?>? = getStructureQueryParams2()
    /**
     * Collects tags from the whole view tree. The overload below limits the search to the given
     * container.
     */
    override fun getTags(): ArrayList<*>? = collectAllTags()
    override fun getTags(container: ViewGroup?): ArrayList<*>? = collectTags(container)
    override fun getTemplateName(): String? = getContainerSnakeName()
    override fun getTrackingConfig(): HashMap<String, Any?>? = getTrackingConfig2()
    override fun getViewByViewTagPath(viewTag: String?): View? = findViewByTagPath(viewTag)
    override fun getViewTag(): String? = this.getStringViewTag()
    /**
     * Splits a tag path into its segments. getViewByViewTagPath resolves a full path to a view.
     */
    override fun getViewTagPath(tag: String?): Array<String?>? = splitViewTagPath(tag)
    override fun getViewsByTag(container: ViewGroup?, tag: String?): ArrayList<*>? = collectViewsByTag(container, tag)
    /**
     * The threshold is returned as an Int even though setVisibilityPercentageThreshold accepts a
     * String.
     */
    override fun getVisibilityPercentageThreshold(): Int = getVisibilityPercentageThreshold2()
    override fun isActivityFinished(): Boolean = isRenderableFinished()
    override fun isFocusHandlingEnabled(): Boolean = isFocusHandlingActive()
    /**
     * Open so subclasses can change how focus is reported. setInFocus is open for the same reason.
     */
    open override fun isInFocus(): Boolean = isInFocus2()
    override fun isLazyRenderOnEvent(): Boolean = isIsLazyRenderOnEvent2()
    override fun isLazyRenderingEnabled(): Boolean = isLazyRenderingEnabled2()
    /**
     * Lazy rendering here is a structure refresh.
     */
    override fun lazyRender() = refreshStructure()
    override fun onCapturedFocus() = captureFocus()

    /**
     * Activity lifecycle calls are passed on to the child views: destroy here, and pause, resume,
     * start and stop below.
     */
    override fun onDestroyActivity() = destroyChildren()
    override fun onFinishRender() = noOpRenderable()
    override fun onLostFocus() = releaseFocus()
    /**
     * Handling of a newly focused child is delegated to FocusCaptureHandler, with this layout as
     * the container.
     */
    override fun onNewFocusCaptured(newView: Focusable?) = FocusCaptureHandler.handleNewFocus(this, newView)

    override fun onPauseActivity() = pauseChildren()
    /**
     * Lazy views are rendered in response to the event, so a null event is handed on unchanged.
     */
    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) = renderLazyViews(event)
    override fun onResumeActivity() = resumeChildren()
    override fun onStartActivity() = startChildren()
    override fun onStopActivity() = stopChildren()
    /**
     * The spread operator forwards each element of params as a separate vararg. Without it, the
     * whole array would arrive as a single argument.
     */
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, callback: Renderable.RenderCallback?, vararg params: Any?) =
        refreshWithUrl(endpoint, renderStructure, callback, *params)
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, postToManager: Boolean, callback: Renderable.RenderCallback?, vararg params: Any?) =
        refreshWithUrlFlag(endpoint, renderStructure, postToManager, callback, *params)
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, inBackground: Boolean, useCache: Boolean, postToManager: Boolean, callback: Renderable.RenderCallback?, vararg params: Any?) =
        refreshWithUrlOptions(endpoint, renderStructure, inBackground, useCache, postToManager, callback, *params)
    /**
     * This is the only overload that passes caller-supplied data through. The shorter overloads
     * omit it.
     */
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, inBackground: Boolean, useCache: Boolean, postToManager: Boolean, data: p_2?, callback: Renderable.RenderCallback?, vararg params: Any?) =
        refreshWithUrlParser(endpoint, renderStructure, inBackground, useCache, postToManager, data, callback, *params)
    override fun render(endpoint: String?, callback: Renderable.RenderCallback?) = renderAndFinish(endpoint, callback)
    override fun render(endpoint: String?, finishActivity: Boolean, callback: Renderable.RenderCallback?) = renderAndFinishFlag(endpoint, finishActivity, callback)
    /**
     * Same as the other render overloads, but also passes the supplied data to
     * renderAndFinishParser.
     */
    override fun render(endpoint: String?, finishActivity: Boolean, data: p_2?, callback: Renderable.RenderCallback?) = renderAndFinishParser(endpoint, finishActivity, data, callback)
    override fun rerender(param: Any?) = noOpRenderableWithValue(param)

    /**
     * The String value toggles layout transitions for this view.
     */
    override fun setAnimateLayoutChanges(animate: String?) = setLayoutTransitionEnabled(animate)
    override fun setBackgroundColor(backgroundColor: String?) = setBackgroundColorOnView(backgroundColor)
    override fun setBackgroundResourceName(drawable: String?) = setBackgroundDrawable(drawable)
    override fun setClickUrl(clickUrl: String?) = setClickUrl2(clickUrl)
    override fun setClickUrlParams(clickUrlParams: String?) = setClickUrlParams2(clickUrlParams)
    override fun setCollapseMode(value: String?) = setCollapseModeOnView(value)
    override fun setCoordinatorBehavior(value: String?) = setCoordinatorBehaviorOnView(value)
    override fun setCurrentViewInFocus(currentViewInFocus: Focusable?) = setCurrentViewInFocus2(currentViewInFocus)
    /**
     * The map is applied as sections of the template, not kept as raw state.
     */
    override fun setData(data: HashMap<String?, Any?>?) = applySections(data)
    override fun setDimenHeight(dimensionResName: String?) = setDimenHeightOnView(dimensionResName)
    override fun setDimenPaddingEnd(paddingRight: String?) = setDimenPaddingEndOnView(paddingRight)
    override fun setDimenPaddingStart(paddingRight: String?) = setDimenPaddingStartOnView(paddingRight)
    override fun setDimenWidth(dimensionResName: String?) = setDimenWidthOnView(dimensionResName)
    /**
     * The String form parses the value. The Boolean overload on the next line sets it directly.
     * The lazy-rendering setters follow the same pattern.
     */
    override fun setFocusHandlingEnabled(focusHandlingEnabled: String?) = setFocusHandlingEnabledFromString(focusHandlingEnabled)
    override fun setFocusHandlingEnabled(focusHandlingEnabled: Boolean) = setFocusHandlingEnabled2(focusHandlingEnabled)
    override fun setGradientBackground(gradientColors: String?) = setGradientBackgroundOnView(gradientColors)
    override fun setHasBack(hasBack: String?) = setHasBack2(hasBack)
    override fun setHeight(height: String?) = setHeightOnView(height)
    open override fun setInFocus(inFocus: Boolean) = setInFocus2(inFocus)
    override fun setJson(json: Any?) = setJson2(json)
    override fun setLazyRenderOnEvent(lazyRenderOnEvent: String?) = setLazyRenderOnEventFromString(lazyRenderOnEvent)
    override fun setLazyRenderOnEvent(lazyRenderingOnEvent: Boolean) = setLazyRenderOnEvent2(lazyRenderingOnEvent)
    override fun setLazyRenderingEnabled(lazyRenderingEnabled: String?) = setLazyRenderingEnabledFromString(lazyRenderingEnabled)
    override fun setLazyRenderingEnabled(lazyRenderingEnabled: Boolean) = setLazyRenderingEnabled2(lazyRenderingEnabled)
    override fun setLocalProvider(provider: String?) = setLocalProvider2(provider)
    override fun setMarginBottom(value: String?) = setMarginBottomOnView(value)
    override fun setMarginLeft(value: String?) = setMarginLeftOnView(value)
    override fun setMarginRight(value: String?) = setMarginRightOnView(value)
    override fun setMarginTop(value: String?) = setMarginTopOnView(value)
    /**
     * The navigation value is published as an event rather than stored on the view.
     */
    override fun setNavigation(navigation: String?) = publishNavigationEvent(navigation)
    override fun setPadding(padding: Int) = setPaddingAllOnView(padding)
    override fun setPadding(padding: String?) = setPaddingOnView(padding)
    override fun setPaddingBottom(paddingBottom: Int) = setPaddingBottomIntOnView(paddingBottom)
    override fun setPaddingBottom(paddingBottom: String?) = setPaddingBottomOnView(paddingBottom)
    /**
     * The Int overloads of setPaddingLeft and setPaddingRight set start and end padding, so they
     * mirror in right-to-left layouts. The String overloads on the next lines set left and right
     * instead.
     */
    override fun setPaddingLeft(paddingStart: Int) = setPaddingStartOnView(paddingStart)
    override fun setPaddingLeft(paddingLeft: String?) = setPaddingLeftOnView(paddingLeft)
    override fun setPaddingRight(paddingEnd: Int) = setPaddingEndOnView(paddingEnd)
    override fun setPaddingRight(paddingRight: String?) = setPaddingRightOnView(paddingRight)
    override fun setPaddingTop(paddingTop: Int) = setPaddingTopIntOnView(paddingTop)
    override fun setPaddingTop(paddingTop: String?) = setPaddingTopOnView(paddingTop)
    override fun setQueryParameters(queryParams: HashMap<String?, Any?>?) = setQueryParameters2(queryParams)
   override fun setRootStructureName(rootStructureName: String?) = setRootStructureName2(rootStructureName)
    override fun setScrollFlags(value: String?) = setScrollFlagsOnView(value)
    override fun setStructureCustomScheme(structureCustomScheme: String?) = setStructureCustomScheme2(structureCustomScheme)
    override fun setStructureId(structureId: String?) = setStructureId2(structureId)
    override fun setStructureName(structureName: String?) = setStructureName2(structureName)
    /**
     * The Any? overload receives structured params, and the String overload parses them from text.
     */
    override fun setStructureQueryParams(structureQueryParams: Any?) = setStructureQueryParams2(structureQueryParams)
    override fun setStructureQueryParams(structureQueryParams: String?) = setStructureQueryParamsFromString(structureQueryParams)
    /**
     * The tracking configuration arrives as a JSON string, while getTrackingConfig returns it as a
     * map.
     */
    override fun setTrackingConfig(trackingConfigJSON: String?) = applyTrackingConfig(trackingConfigJSON)
    override fun setViewTag(viewTag: String?) = this.setStringViewTag(viewTag)
    override fun setVisibilityPercentageThreshold(visibilityPercentageThreshold: String?) = setVisibilityPercentageThreshold2(visibilityPercentageThreshold)
    override fun setWidth(width: String?) = setWidthOnView(width)
    override fun showEmptyView(showEmpty: Boolean) = updateEmptyView(showEmpty)
    /**
     * Calls to show or hide a refresh indicator have no effect on this layout.
     */
    override fun showRefreshView(showRefresh: Boolean) {}

    /**
     * Each call replaces the current delegate with a new DynamicRenderer, and the previous one is
     * no longer referenced here.
     */
    fun initDynamicRenderer() {
        mRenderDelegate = DynamicRenderer(this, context)
    }

    /**
     * Only XML inflation reaches this point. A view built from code through either constructor has
     * no render delegate until initDynamicRenderer is called.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    override fun setElevation(elevation: String?) {
        // Null, blank and non-integer strings leave the elevation unchanged, with no error.
        if (elevation != null && !elevation.isBlank() && Utils.isInteger(elevation)) {
            val elevationValue = elevation.toInt()
            // A zero elevation also drops the state list animator
            if (elevationValue == 0) {
                // Non-zero values keep the existing state list animator. Only an exact 0 clears
                // it.
                setStateListAnimator(null)
            }
            // The Float argument selects View.setElevation(Float), not this String overload, so
            // there is no recursion. The String value is treated as dp and passed through
            // Utils.dpToPx before reaching the view.
            setElevation(Utils.dpToPx(elevationValue).toFloat())
        }
    }

    companion object {
        // Combines the '|'-separated flag names into AppBarLayout scroll flags
        @JvmStatic
        fun getScrollFlags(scrollFlags: String?): Int {
            // A null or empty string, or one with no known names, returns 0, meaning no scroll
            // flags.
            var flags = 0
            if (scrollFlags != null) {
                val tokens: List<String> = scrollFlags.split("|")
                for (token in tokens) {
                    when (token) {
                        "scroll" -> flags = flags or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        "exitUntilCollapsed" -> flags =
                            flags or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED

                        "enterAlways" -> flags =
                            flags or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS

                        "enterAlwaysCollapsed" -> flags =
                            flags or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED

                        "snap" -> flags = flags or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                        "snapMargins" -> flags =
                            flags or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP_MARGINS
                    }
                }
            }
            return flags
        }
    }
}
