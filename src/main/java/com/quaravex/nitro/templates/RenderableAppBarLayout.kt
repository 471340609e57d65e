/*
 * Extends the Material AppBarLayout so that a dynamic renderer can drive it through the
 * Renderable, Refreshable and DynamicViewContainer interfaces. Nearly every interface method is a
 * one-line forward that passes this view to a static helper: RenderableExtensionsKt,
 * ViewTagHelper, EmptyViewUtils, ViewPropertyBinder or FocusCaptureHandler. Because of that, the
 * class holds only two fields, the render delegate and a cached DynamicViewInfo. The delegate is
 * created when XML inflation finishes, so a view built in code has none until initDynamicRenderer
 * is called. Elevation parsing and the scroll-flag name mapping are the only logic done locally.
 */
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
import com.quaravex.nitro.interfaces.EmptyViewUtils
import com.quaravex.nitro.interfaces.RenderableExtensionsKt
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setLayoutTransitionEnabled
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setBackgroundColorOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setBackgroundDrawable
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setCollapseModeOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setCoordinatorBehaviorOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setDimenHeightOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setDimenPaddingEndOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setDimenPaddingStartOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setDimenWidthOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setGradientBackgroundOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setHeightOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setMarginBottomOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setMarginLeftOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setMarginRightOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setMarginTopOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingAllOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingBottomOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingStartOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingLeftOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingEndOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingRightOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setPaddingTopOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setScrollFlagsOnView
import com.quaravex.nitro.interfaces.ViewPropertyBinder.setWidthOnView
import com.quaravex.nitro.rendering.DynamicRenderer
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.templates.interfaces.Focusable
import focus.FocusCaptureHandler
import com.google.gson.JsonObject
import java.util.ArrayList
import java.util.HashMap

open class RenderableAppBarLayout : AppBarLayout, Renderable, Refreshable, DynamicViewContainer {

    /**
     * Neither constructor creates the render delegate. Only onFinishInflate or an explicit
     * initDynamicRenderer call sets it.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Stays null until initDynamicRenderer runs, and getRenderDelegate returns it as is. Since it
     * is a public var, outside code can also replace it or clear it.
     */
    var mRenderDelegate: DynamicRenderer? = null
    /**
     * Lazily filled cache behind getDynamicViewInfo. It is never reset here, so the first non-null
     * lookup stays for the life of the view.
     */
    private var mDynamicViewInfo: DynamicViewInfo? = null

    /**
     * None of the per-view values read or written by these forwards live in fields of this class.
     * Each call hands `this` to the helper, so where that state is kept is decided by the helpers,
     * not here.
     */
    override fun canViewSetNavigation(): Boolean = RenderableExtensionsKt.isStandaloneItem(this)
    override fun deliverFocusToChildren(renderable: Renderable?) = RenderableExtensionsKt.captureFirstFocusableChild(this, renderable)
    override fun getAPIManager(): APIManager? = RenderableExtensionsKt.getApiManager(this)
   override fun getActivity(view: View?): Activity? = RenderableExtensionsKt.findActivity(this, view)
    override fun getClickUrl(): String? = RenderableExtensionsKt.getClickUrl(this)
    override fun getClickUrlParams(): String? = RenderableExtensionsKt.getClickUrlParams(this)
    override fun getCurrentViewInFocus(): com.quaravex.nitro.templates.interfaces.Focusable? = RenderableExtensionsKt.getCurrentViewInFocus(this)
    /**
     * The lookup runs only while the cache is null. A null result is not remembered, so the next
     * call tries DynamicViewInfo.getViewInfo again; a non-null result is returned on every later
     * call without another lookup.
     */
    override fun getDynamicViewInfo(): DynamicViewInfo? {
        if (mDynamicViewInfo == null)
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(context, this, this)
        return mDynamicViewInfo
    }
    /**
     * findViewById checks this view and then its descendants for the framework empty id. It
     * returns null when the layout has no such child.
     */
    override fun getEmptyView(): View? = findViewById<View?>(android.R.id.empty)
    override fun getEmptyViewText(): String? = EmptyViewUtils.getNoDataMessage(this)
    override fun getRenderDelegate(): DynamicRenderer? = mRenderDelegate
    override fun getHasBack(): String? = RenderableExtensionsKt.getHasBack(this)
    override fun getJson(): JsonObject? = RenderableExtensionsKt.getJson(this)
    override fun getLocalProvider(): String? = RenderableExtensionsKt.getLocalProvider(this)
    /**
     * The `as` cast lets null through but throws ClassCastException if the helper returns a map of
     * another class. The same holds for the structure-query and tracking-config getters below.
     */
    override fun getQueryParameters(): HashMap<String, Any?>? = RenderableExtensionsKt.getQueryParameters(this) as HashMap<String, Any?>?
    override fun getRefreshView(): View? = this
    override fun getRenderState(): DynamicRenderer.RenderState? = RenderableExtensionsKt.getRenderState(this)
    override fun getRootStructureName(): String? = RenderableExtensionsKt.getRootStructureName(this)
    override fun getStructureCustomScheme(): String? = RenderableExtensionsKt.getStructureCustomScheme(this)
    override fun getStructureId(): String? = RenderableExtensionsKt.getStructureId(this)
    override fun getStructureName(): String? = RenderableExtensionsKt.getStructureName(this)
    override fun getStructureQueryParams(): HashMap<String, Any?>? = RenderableExtensionsKt.getStructureQueryParams(this) as HashMap<String, Any?>?
    override fun getTags(): ArrayList<*>? = ViewTagHelper.getTags(this)
    override fun getTags(container: ViewGroup?): ArrayList<*>? = ViewTagHelper.collectTags(this, container)
    override fun getTemplateName(): String? = ViewTagHelper.getContainerSnakeName(this)
    override fun getTrackingConfig(): HashMap<String, Any?>? = RenderableExtensionsKt.getTrackingConfig(this) as HashMap<String, Any?>?
    override fun getViewByViewTagPath(viewTag: String?): View? = RenderableExtensionsKt.findViewByTagPath(this, viewTag)
    override fun getViewTag(): String? = RenderableExtensionsKt.getStringViewTag(this)
    override fun getViewTagPath(tag: String?): Array<String?>? = RenderableExtensionsKt.splitViewTagPath(this, tag)
    override fun getViewsByTag(container: ViewGroup?, tag: String?): ArrayList<*>? = ViewTagHelper.collectViewsByTag(this, container, tag)
    override fun getVisibilityPercentageThreshold(): Int = RenderableExtensionsKt.getVisibilityPercentageThreshold(this)
    override fun isActivityFinished(): Boolean = RenderableExtensionsKt.isRenderableFinished(this)
    override fun isFocusHandlingEnabled(): Boolean = RenderableExtensionsKt.isFocusHandlingActive(this)
    open override fun isInFocus(): Boolean = RenderableExtensionsKt.isInFocus(this)
    override fun isLazyRenderOnEvent(): Boolean = RenderableExtensionsKt.isLazyRenderOnEvent(this)
    override fun isLazyRenderingEnabled(): Boolean = RenderableExtensionsKt.isLazyRenderingEnabled(this)
    override fun lazyRender() = RenderableExtensionsKt.refreshStructure(this)
    override fun onCapturedFocus() = RenderableExtensionsKt.captureFocus(this)

    override fun onDestroyActivity() = RenderableExtensionsKt.destroyChildren(this)
    override fun onFinishRender() = RenderableExtensionsKt.noOpRenderable(this)
    override fun onLostFocus() = RenderableExtensionsKt.releaseFocus(this)
    /**
     * This is the one focus callback routed to FocusCaptureHandler rather than
     * RenderableExtensionsKt.
     */
    override fun onNewFocusCaptured(newView: com.quaravex.nitro.templates.interfaces.Focusable?) = FocusCaptureHandler.onNewFocusCaptured(this, newView)

    override fun onPauseActivity() = RenderableExtensionsKt.pauseChildren(this)
    override fun onRenderLazyViewsEvent(event: RenderLazyViewsEvent?) = RenderableExtensionsKt.renderLazyViews(this, event)
    override fun onResumeActivity() = RenderableExtensionsKt.resumeChildren(this)
    override fun onStartActivity() = RenderableExtensionsKt.startChildren(this)
    override fun onStopActivity() = RenderableExtensionsKt.stopChildren(this)
    /**
     * Each overload forwards its arguments unchanged and in the same order. The `*` spread
     * matters: it passes the vararg values one by one, while passing `params` bare would hand the
     * helper a single element holding the whole array.
     */
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, callback: Renderable.RenderCallback?, vararg params: Any?) =
        RenderableExtensionsKt.refreshWithURL(this, endpoint, renderStructure, callback, *params)
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, postToManager: Boolean, callback: Renderable.RenderCallback?, vararg params: Any?) =
        RenderableExtensionsKt.refreshWithURL(this, endpoint, renderStructure, postToManager, callback, *params)
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, inBackground: Boolean, useCache: Boolean, postToManager: Boolean, callback: Renderable.RenderCallback?, vararg params: Any?) =
        RenderableExtensionsKt.refreshWithURL(this, endpoint, renderStructure, inBackground, useCache, postToManager, callback, *params)
    override fun refreshWithURL(endpoint: String?, renderStructure: Boolean?, inBackground: Boolean, useCache: Boolean, postToManager: Boolean, data: JsonObject?, callback: Renderable.RenderCallback?, vararg params: Any?) =
        RenderableExtensionsKt.refreshWithURL(this, endpoint, renderStructure, inBackground, useCache, postToManager, data, callback, *params)
    /**
     * The three render overloads differ only in the optional finishActivity flag and JSON data.
     * They map one to one onto renderAndFinish overloads.
     */
    override fun render(endpoint: String?, callback: Renderable.RenderCallback?) = RenderableExtensionsKt.renderAndFinish(this, endpoint, callback)
    override fun render(endpoint: String?, finishActivity: Boolean, callback: Renderable.RenderCallback?) = RenderableExtensionsKt.renderAndFinish(this, endpoint, finishActivity, callback)
    override fun render(endpoint: String?, finishActivity: Boolean, data: JsonObject?, callback: Renderable.RenderCallback?) = RenderableExtensionsKt.renderAndFinish(this, endpoint, finishActivity, data, callback)
    override fun rerender(param: Any?) = RenderableExtensionsKt.noOpRenderableWithValue(this, param)

    /**
     * These attribute setters take the raw String from the layout description and pass it on
     * unparsed. Parsing, units and handling of null or bad text happen inside the
     * ViewPropertyBinder functions.
     */
    override fun setAnimateLayoutChanges(animate: String?) = setLayoutTransitionEnabled(this, animate)
    /**
     * Because the parameter is a String, this overloads View.setBackgroundColor(Int) rather than
     * replacing it. Integer colour calls still reach the framework method directly.
     */
    override fun setBackgroundColor(backgroundColor: String?) = setBackgroundColorOnView(this, backgroundColor)
    override fun setBackgroundResourceName(drawable: String?) = setBackgroundDrawable(this, drawable)
    override fun setClickUrl(clickUrl: String?) = RenderableExtensionsKt.setClickUrl(this, clickUrl)
    override fun setClickUrlParams(clickUrlParams: String?) = RenderableExtensionsKt.setClickUrlParams(this, clickUrlParams)
    override fun setCollapseMode(value: String?) = setCollapseModeOnView(this, value)
    override fun setCoordinatorBehavior(value: String?) = setCoordinatorBehaviorOnView(this, value)
    override fun setCurrentViewInFocus(currentViewInFocus: com.quaravex.nitro.templates.interfaces.Focusable?) = RenderableExtensionsKt.setCurrentViewInFocus(this, currentViewInFocus)
    /**
     * Section data is applied by ViewTagHelper, and nothing is stored on this view.
     */
    override fun setData(data: HashMap<String?, Any?>?) = ViewTagHelper.applySections(this, data)
    override fun setDimenHeight(dimensionResName: String?) = setDimenHeightOnView(this, dimensionResName)
    override fun setDimenPaddingEnd(paddingRight: String?) = setDimenPaddingEndOnView(this, paddingRight)
    override fun setDimenPaddingStart(paddingRight: String?) = setDimenPaddingStartOnView(this, paddingRight)
    override fun setDimenWidth(dimensionResName: String?) = setDimenWidthOnView(this, dimensionResName)
    /**
     * Two overloads serve different callers: the String form goes to the FromString helper and the
     * Boolean form to the plain setter. The lazy-rendering pairs below follow the same split.
     */
    override fun setFocusHandlingEnabled(focusHandlingEnabled: String?) = RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, focusHandlingEnabled)
    override fun setFocusHandlingEnabled(focusHandlingEnabled: Boolean) = RenderableExtensionsKt.setFocusHandlingEnabled(this, focusHandlingEnabled)
    override fun setGradientBackground(gradientColors: String?) = setGradientBackgroundOnView(this, gradientColors)
    override fun setHasBack(hasBack: String?) = RenderableExtensionsKt.setHasBack(this, hasBack)
    override fun setHeight(height: String?) = setHeightOnView(this, height)
    open override fun setInFocus(inFocus: Boolean) = RenderableExtensionsKt.setInFocus(this, inFocus)
    override fun setJson(json: Any?) = RenderableExtensionsKt.setJson(this, json)
    override fun setLazyRenderOnEvent(lazyRenderOnEvent: String?) = RenderableExtensionsKt.setLazyRenderOnEventFromString(this, lazyRenderOnEvent)
    override fun setLazyRenderOnEvent(lazyRenderingOnEvent: Boolean) = RenderableExtensionsKt.setLazyRenderOnEvent(this, lazyRenderingOnEvent)
    override fun setLazyRenderingEnabled(lazyRenderingEnabled: String?) = RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, lazyRenderingEnabled)
    override fun setLazyRenderingEnabled(lazyRenderingEnabled: Boolean) = RenderableExtensionsKt.setLazyRenderingEnabled(this, lazyRenderingEnabled)
    override fun setLocalProvider(provider: String?) = RenderableExtensionsKt.setLocalProvider(this, provider)
    override fun setMarginBottom(value: String?) = setMarginBottomOnView(this, value)
    override fun setMarginLeft(value: String?) = setMarginLeftOnView(this, value)
    override fun setMarginRight(value: String?) = setMarginRightOnView(this, value)
    override fun setMarginTop(value: String?) = setMarginTopOnView(this, value)
    override fun setNavigation(navigation: String?) = RenderableExtensionsKt.publishNavigationEvent(this, navigation)
    /**
     * The Int overloads take a ready pixel-style number, and the String overloads take text for
     * the binder to parse. Which one runs depends only on the static type of the argument.
     */
    override fun setPadding(padding: Int) = setPaddingAllOnView(this, padding)
    override fun setPadding(padding: String?) = setPaddingOnView(this, padding)
    override fun setPaddingBottom(paddingBottom: Int) = setPaddingBottomOnView(this, paddingBottom)
    override fun setPaddingBottom(paddingBottom: String?) = setPaddingBottomOnView(this, paddingBottom)
    override fun setPaddingLeft(paddingStart: Int) = setPaddingStartOnView(this, paddingStart)
    override fun setPaddingLeft(paddingLeft: String?) = setPaddingLeftOnView(this, paddingLeft)
    override fun setPaddingRight(paddingEnd: Int) = setPaddingEndOnView(this, paddingEnd)
    override fun setPaddingRight(paddingRight: String?) = setPaddingRightOnView(this, paddingRight)
    override fun setPaddingTop(paddingTop: Int) = setPaddingTopOnView(this, paddingTop)
    override fun setPaddingTop(paddingTop: String?) = setPaddingTopOnView(this, paddingTop)
    override fun setQueryParameters(queryParams: HashMap<*, *>?) = RenderableExtensionsKt.setQueryParameters(this, queryParams)
   override fun setRootStructureName(rootStructureName: String?) = RenderableExtensionsKt.setRootStructureName(this, rootStructureName)
    override fun setScrollFlags(value: String?) = setScrollFlagsOnView(this, value)
    override fun setStructureCustomScheme(structureCustomScheme: String?) = RenderableExtensionsKt.setStructureCustomScheme(this, structureCustomScheme)
    override fun setStructureId(structureId: String?) = RenderableExtensionsKt.setStructureId(this, structureId)
    override fun setStructureName(structureName: String?) = RenderableExtensionsKt.setStructureName(this, structureName)
    /**
     * Kotlin picks the String overload whenever the argument's static type is String, so only
     * non-String values reach the Any? version here.
     */
    override fun setStructureQueryParams(structureQueryParams: Any?) = RenderableExtensionsKt.setStructureQueryParams(this, structureQueryParams)
    override fun setStructureQueryParams(structureQueryParams: String?) = RenderableExtensionsKt.setStructureQueryParamsFromString(this, structureQueryParams)
    override fun setTrackingConfig(trackingConfigJSON: String?) = RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingConfigJSON)
    override fun setViewTag(viewTag: String?) = RenderableExtensionsKt.setViewTag(this, viewTag)
    override fun setVisibilityPercentageThreshold(visibilityPercentageThreshold: String?) = RenderableExtensionsKt.setVisibilityPercentageThreshold(this, visibilityPercentageThreshold)
    override fun setWidth(width: String?) = setWidthOnView(this, width)
    /**
     * Showing or hiding the empty view is left entirely to EmptyViewUtils.updateEmptyView.
     */
    override fun showEmptyView(showEmpty: Boolean) = EmptyViewUtils.updateEmptyView(this, showEmpty)
    override fun showRefreshView(showRefresh: Boolean) {}

    /**
     * Each call builds a new DynamicRenderer bound to this view and its context, replacing any
     * earlier delegate.
     */
    fun initDynamicRenderer() {
        mRenderDelegate = DynamicRenderer(this, context)
    }

    /**
     * The framework calls this only after XML inflation, and super runs first so the inflated
     * children exist before the renderer is created. Code that constructs the view directly must
     * call initDynamicRenderer itself, or getRenderDelegate returns null.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initDynamicRenderer()
    }

    /**
     * This overloads View.setElevation(Float) with a String input. The value is applied only when
     * it is non-null, non-blank and accepted by Utils.isInteger; anything else, such as "" or
     * "abc", leaves the current elevation untouched. For example, "4" ends up as the Float of
     * Utils.dpToPx(4).
     */
    override fun setElevation(elevation: String?) {
        if (elevation != null && !elevation.isBlank() && Utils.isInteger(elevation)) {
            val elevationValue = elevation.toInt()
            // A zero elevation also drops the state list animator
            if (elevationValue == 0) {
                // AppBarLayout normally drives its elevation through a state list animator, which
                // can set its own elevation again on state changes. Non-zero values keep that
                // animator.
                setStateListAnimator(null)
            }
            // The argument is a Float, so this resolves to the framework View.setElevation(float)
            // and does not recurse into the String overload.
            setElevation(Utils.dpToPx(elevationValue).toFloat())
        }
    }

    companion object {
        // Combines the '|'-separated flag names into AppBarLayout scroll flags
        @JvmStatic
        fun getScrollFlags(scrollFlags: String?): Int {
            // Starts at 0, which is also the result for null, empty or wholly unknown input.
            var flags = 0
            if (scrollFlags != null) {
                // Tokens are not trimmed and the match is case-sensitive. In "scroll | snap", the
                // token " snap" matches nothing and is ignored.
                val tokens: List<String> = scrollFlags.split("|")
                for (token in tokens) {
                    // Each known name ORs in its LayoutParams constant, and unknown names fall
                    // through without effect. Repeating a name changes nothing, since OR is
                    // idempotent. For example, "scroll|enterAlways" gives SCROLL_FLAG_SCROLL (1) |
                    // SCROLL_FLAG_ENTER_ALWAYS (4) = 5.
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
            // The combined mask is suitable for AppBarLayout.LayoutParams.setScrollFlags on a
            // child of the app bar.
            return flags
        }
    }
}
