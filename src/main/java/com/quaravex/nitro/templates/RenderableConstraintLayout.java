/*
 * Makes a ConstraintLayout satisfy the Renderable, Refreshable and DynamicViewContainer contracts,
 * mostly by forwarding each call, with this view as first argument, to static helpers:
 * RenderableExtensionsKt for structure, click, lazy-render, focus and lifecycle handling,
 * ViewPropertyBinder for size, spacing, background and scrolling properties, ViewTagHelper for
 * tags and data sections, and EmptyViewUtils for the empty view. The only state held in fields is
 * the DynamicRenderer, created in onFinishInflate outside edit mode, and a DynamicViewInfo built
 * on first request. Subclasses such as RenderableEmptyCategoryView call super.onFinishInflate
 * before looking up their own children.
 */
package com.quaravex.nitro.templates;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;

import focus.FocusCaptureHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renderable structure backed by a ConstraintLayout.
 */
public class RenderableConstraintLayout extends ConstraintLayout implements Renderable, Refreshable, DynamicViewContainer {

    /**
     * Stays null until initDynamicRenderer runs, which onFinishInflate does only outside edit
     * mode; a view built in code and never inflated keeps null unless a caller invokes
     * initDynamicRenderer itself. Being public, it can also be read or replaced directly.
     */
    public DynamicRenderer mRenderDelegate = null;

    /**
     * Cache for getDynamicViewInfo; null until that method is first called.
     */
    private DynamicViewInfo mDynamicViewInfo;

    /**
     * Hands the whole map to ViewTagHelper.applySections with this view as the target;
     * RenderableEmptyCategoryView overrides this and makes that same call itself instead of
     * calling super.
     */
    @Override
    public void setData(HashMap<String, Object> data) {
        ViewTagHelper.applySections(this, data);
    }

    @Override
    public APIManager getAPIManager() {

        // Looked up through the helper on each call rather than stored here.
        return RenderableExtensionsKt.getApiManager(this);
    }

    @Override
    public ArrayList getTags() {
        // The no-argument form works on this view; the overload below collects from another
        // container, still passing this view as owner.
        return ViewTagHelper.getTags(this);
    }

    @Override
    public ArrayList getTags(ViewGroup containerView) {
        return ViewTagHelper.collectTags(this, containerView);
    }

    @Override
    public String getTemplateName() {
        // Derived from this container on each call by ViewTagHelper, so nothing has to be set for
        // it.
        return ViewTagHelper.getContainerSnakeName(this);
    }

    @Override
    public void setLazyRenderingEnabled(String enabled) {
        // The String overload passes the raw text to its own helper, the boolean overload below
        // goes to a separate one, and isLazyRenderingEnabled asks a third.
        RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, enabled);
    }

    @Override
    public void setLazyRenderingEnabled(boolean enabled) {
        RenderableExtensionsKt.setLazyRenderingEnabled(this, enabled);
    }

    @Override
    public boolean isLazyRenderingEnabled() {
        return RenderableExtensionsKt.isLazyRenderingEnabled(this);
    }

    @Override
    public void lazyRender() {
        // Lazy rendering here is a structure refresh of this view through refreshStructure.
        RenderableExtensionsKt.refreshStructure(this);
    }

    @Override
    public ArrayList getViewsByTag(ViewGroup parentView, String tag) {
        // Searches parentView for views carrying the given tag, with this view passed as the
        // owning container.
        return ViewTagHelper.collectViewsByTag(this, parentView, tag);
    }

    @Override
    public String getViewTag() {
        // The view tag is set and read only through the helper; this class has no field for it.
        return RenderableExtensionsKt.getStringViewTag(this);
    }

    @Override
    public void setViewTag(String viewTag) {
        RenderableExtensionsKt.setViewTag(this, viewTag);
    }

    @Override
    public View getViewByViewTagPath(String viewTagPath) {
        // Resolves a tag path to a view, and the method below turns such a path into a String
        // array, both via the helper with this view as the starting point.
        return RenderableExtensionsKt.findViewByTagPath(this, viewTagPath);
    }

    @Override
    public String[] getViewTagPath(String viewTagPath) {
        return RenderableExtensionsKt.splitViewTagPath(this, viewTagPath);
    }

    @Override
    public void setLocalProvider(String localProvider) {
        // Provider, click URL, JSON, query parameter and structure values below are not kept in
        // fields of this class; each getter and setter calls the same-named helper with this view.
        RenderableExtensionsKt.setLocalProvider(this, localProvider);
    }

    @Override
    public String getLocalProvider() {
        return RenderableExtensionsKt.getLocalProvider(this);
    }

    @Override
    public String getClickUrl() {

        return RenderableExtensionsKt.getClickUrl(this);
    }

    @Override
    public void setClickUrl(String clickUrl) {
        RenderableExtensionsKt.setClickUrl(this, clickUrl);
    }

    @Override
    public String getClickUrlParams() {
        return RenderableExtensionsKt.getClickUrlParams(this);
    }

    @Override
    public void setClickUrlParams(String clickUrlParams) {
        RenderableExtensionsKt.setClickUrlParams(this, clickUrlParams);
    }

    @Override
    public JsonObject getJson() {

        return RenderableExtensionsKt.getJson(this);
    }

    @Override
    public void setJson(Object json) {
        // Accepts any Object and passes it on as given, while getJson returns a JsonObject from
        // its own helper.
        RenderableExtensionsKt.setJson(this, json);
    }

    @Override
    public HashMap getQueryParameters() {
        return RenderableExtensionsKt.getQueryParameters(this);
    }

    @Override
    public void setQueryParameters(HashMap params) {
        RenderableExtensionsKt.setQueryParameters(this, params);
    }

    @Override
    public void setStructureId(String structureId) {
        RenderableExtensionsKt.setStructureId(this, structureId);
    }

    @Override
    public String getStructureId() {
        return RenderableExtensionsKt.getStructureId(this);
    }

    @Override
    public void setStructureName(String structureName) {
        RenderableExtensionsKt.setStructureName(this, structureName);
    }

    @Override
    public String getStructureName() {
        return RenderableExtensionsKt.getStructureName(this);
    }

    @Override
    public void setRootStructureName(String rootStructureName) {
        RenderableExtensionsKt.setRootStructureName(this, rootStructureName);
    }

    @Override
    public String getRootStructureName() {
        return RenderableExtensionsKt.getRootStructureName(this);
    }

    @Override
    public void setStructureCustomScheme(String scheme) {
        RenderableExtensionsKt.setStructureCustomScheme(this, scheme);
    }

    @Override
    public String getStructureCustomScheme() {
        return RenderableExtensionsKt.getStructureCustomScheme(this);
    }

    @Override
    public void setStructureQueryParams(String params) {
        // The String overload goes to setStructureQueryParamsFromString and the Object one to
        // setStructureQueryParams; getStructureQueryParams returns a HashMap.
        RenderableExtensionsKt.setStructureQueryParamsFromString(this, params);
    }

    @Override
    public void setStructureQueryParams(Object params) {
        RenderableExtensionsKt.setStructureQueryParams(this, params);
    }

    @Override
    public HashMap getStructureQueryParams() {
        return RenderableExtensionsKt.getStructureQueryParams(this);
    }

    @Override
    public String getEmptyViewText() {
        // Both the empty-view text and its visibility go through EmptyViewUtils with this view.
        return EmptyViewUtils.getNoDataMessage(this);
    }

    @Override
    public void showEmptyView(boolean isShow) {
        EmptyViewUtils.updateEmptyView(this, isShow);
    }

    @Override
    public void showRefreshView(boolean isShow) {
        // intentionally empty
    }

    @Override
    public View getEmptyView() {
        // findViewById searches this layout and its descendants for android.R.id.empty and returns
        // null when none exists, so callers must handle a missing empty view.
        return findViewById(android.R.id.empty);
    }

    @Override
    public View getRefreshView() {
        // This layout itself serves as the refresh view.
        return this;
    }

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Built once with this view passed as both view arguments, then reused; later changes to
        // the children do not rebuild it.
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

    //////////////////////////////////////////
    // LIFECYCLE METHODS
    //////////////////////////////////////////
    @Override
    public void onStartActivity() {
        // Each lifecycle callback forwards to the helper named for the matching phase, with this
        // view as the parent whose children it handles.
        RenderableExtensionsKt.startChildren(this);
    }

    @Override
    public void onResumeActivity() {
        RenderableExtensionsKt.resumeChildren(this);
    }

    @Override
    public void onPauseActivity() {
        RenderableExtensionsKt.pauseChildren(this);
    }

    @Override
    public void onStopActivity() {
        RenderableExtensionsKt.stopChildren(this);
    }

    @Override
    public void onDestroyActivity() {
        RenderableExtensionsKt.destroyChildren(this);
    }

    @Override
    public Activity getActivity(View rootView) {

        // rootView is passed through unchanged, together with this view.
        return RenderableExtensionsKt.findActivity(this, rootView);
    }

    @Override
    public void onFinishRender() {
        RenderableExtensionsKt.noOpRenderable(this);
    }

    @Override
    public boolean isActivityFinished() {
        // Finished state is asked of the helper with this view, not read from an Activity here.
        return RenderableExtensionsKt.isRenderableFinished(this);
    }

    @Override
    public com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {

        // The focus getters and setters below keep no fields here; each calls the same-named
        // helper.
        return RenderableExtensionsKt.getCurrentViewInFocus(this);
    }

    @Override
    public void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
        RenderableExtensionsKt.setCurrentViewInFocus(this, currentViewInFocus);
    }

    @Override
    public void setFocusHandlingEnabled(boolean focusHandlingEnabled) {
        RenderableExtensionsKt.setFocusHandlingEnabled(this, focusHandlingEnabled);
    }

    @Override
    public void setFocusHandlingEnabled(String focusHandlingEnabled) {
        // The String overload goes to setFocusHandlingEnabledFromString, the boolean one to
        // setFocusHandlingEnabled.
        RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, focusHandlingEnabled);
    }

    @Override
    public boolean isFocusHandlingEnabled() {

        // The getter asks isFocusHandlingActive, a helper named differently from the setters.
        return RenderableExtensionsKt.isFocusHandlingActive(this);
    }

    @Override
    public void setInFocus(boolean inFocus) {
        RenderableExtensionsKt.setInFocus(this, inFocus);
    }

    @Override
    public boolean isInFocus() {

        return RenderableExtensionsKt.isInFocus(this);
    }

    @Override
    public void setHasBack(String hasBack) {
        RenderableExtensionsKt.setHasBack(this, hasBack);
    }

    @Override
    public String getHasBack() {
        return RenderableExtensionsKt.getHasBack(this);
    }

    @Override
    public void setTrackingConfig(String trackingConfigJsonString) {
        // Takes a JSON string, while getTrackingConfig returns a HashMap from its own helper.
        RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingConfigJsonString);
    }

    @Override
    public HashMap getTrackingConfig() {
        return RenderableExtensionsKt.getTrackingConfig(this);
    }

    @Override
    public int getVisibilityPercentageThreshold() {
        // Read as an int but set from a String passed unparsed to the helper.
        return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
    }

    @Override
    public void setVisibilityPercentageThreshold(String threshold) {
        RenderableExtensionsKt.setVisibilityPercentageThreshold(this, threshold);
    }

    @Override
    public void setDimenWidth(String width) {
        // Layout and style setters from here on go to ViewPropertyBinder with this view; String
        // overloads such as setBackgroundColor(String) and setElevation(String) sit beside View's
        // own int and float versions, which stay callable.
        ViewPropertyBinder.setDimenWidthOnView(this, width);
    }

    @Override
    public void setDimenHeight(String height) {
        ViewPropertyBinder.setDimenHeightOnView(this, height);
    }

    @Override
    public void setWidth(String width) {
        ViewPropertyBinder.setWidthOnView(this, width);
    }

    @Override
    public void setHeight(String height) {
        ViewPropertyBinder.setHeightOnView(this, height);
    }

    @Override
    public void setBackgroundResourceName(String backgroundResourceName) {
        // Takes a resource name rather than an id and hands it on as given.
        ViewPropertyBinder.setBackgroundDrawable(this, backgroundResourceName);
    }

    @Override
    public void setBackgroundColor(String backgroundColor) {
        ViewPropertyBinder.setBackgroundColorOnView(this, backgroundColor);
    }

    @Override
    public void setGradientBackground(String gradientConfigString) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, gradientConfigString);
    }

    @Override
    public void setMarginLeft(String marginLeft) {
        ViewPropertyBinder.setMarginLeftOnView(this, marginLeft);
    }

    @Override
    public void setMarginTop(String marginTop) {
        ViewPropertyBinder.setMarginTopOnView(this, marginTop);
    }

    @Override
    public void setMarginRight(String marginRight) {
        ViewPropertyBinder.setMarginRightOnView(this, marginRight);
    }

    @Override
    public void setMarginBottom(String marginBottom) {
        ViewPropertyBinder.setMarginBottomOnView(this, marginBottom);
    }

    @Override
    public void setPaddingLeft(int paddingLeft) {
        // The int left and right padding setters go to the Start and End helpers, while their
        // String overloads go to the Left and Right helpers.
        ViewPropertyBinder.setPaddingStartOnView(this, paddingLeft);
    }

    @Override
    public void setPaddingTop(int paddingTop) {
        ViewPropertyBinder.setPaddingTopOnView(this, paddingTop);
    }

    @Override
    public void setPaddingRight(int paddingRight) {
        ViewPropertyBinder.setPaddingEndOnView(this, paddingRight);
    }

    @Override
    public void setPaddingBottom(int paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

    @Override
    public void setPadding(int padding) {
        // One int is passed for all four sides through setPaddingAllOnView; the String overload
        // below goes to setPaddingOnView instead.
        ViewPropertyBinder.setPaddingAllOnView(this, padding);
    }

    @Override
    public void setPadding(String padding) {
        ViewPropertyBinder.setPaddingOnView(this, padding);
    }

    @Override
    public void setPaddingLeft(String paddingLeft) {
        ViewPropertyBinder.setPaddingLeftOnView(this, paddingLeft);
    }

    @Override
    public void setPaddingTop(String paddingTop) {
        ViewPropertyBinder.setPaddingTopOnView(this, paddingTop);
    }

    @Override
    public void setPaddingRight(String paddingRight) {
        ViewPropertyBinder.setPaddingRightOnView(this, paddingRight);
    }

    @Override
    public void setPaddingBottom(String paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

    @Override
    public void setDimenPaddingStart(String paddingStart) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, paddingStart);
    }

    @Override
    public void setDimenPaddingEnd(String paddingEnd) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, paddingEnd);
    }

    @Override
    public void setElevation(String elevation) {
        ViewPropertyBinder.setElevationOnView(this, elevation);
    }

    @Override
    public void setCollapseMode(String collapseMode) {
        // Collapse mode, scroll flags and behavior class name are passed as raw text; this class
        // does no parsing of them.
        ViewPropertyBinder.setCollapseModeOnView(this, collapseMode);
    }

    @Override
    public void setScrollFlags(String scrollFlags) {
        ViewPropertyBinder.setScrollFlagsOnView(this, scrollFlags);
    }

    @Override
    public void setCoordinatorBehavior(String behaviorClassName) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, behaviorClassName);
    }

    @Override
    public void setAnimateLayoutChanges(String animate) {
        // Routed to setLayoutTransitionEnabled with the raw text.
        ViewPropertyBinder.setLayoutTransitionEnabled(this, animate);
    }

    /////////////////////////////////////
    // RENDER METHODS, DELEGATED TO RENDER DELEGATE
    /////////////////////////////////////

    /**
     * Creates the dynamic renderer for this layout.
     */
    public void initDynamicRenderer() {
        // Each call builds a new DynamicRenderer bound to this view and its Context and replaces
        // any earlier one, so a second call drops the first delegate.
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // isInEditMode is true inside the layout editor preview, where no renderer is created and
        // getRenderDelegate returns null.
        if (!isInEditMode()) {
            initDynamicRenderer();
        }
    }

    @Override
    public void refreshWithURL(String url, Boolean showProgress, Renderable.RenderCallback callback, Object... params) {
        // The refreshWithURL overloads add, in turn, a forceRefresh flag, then useCache and silent
        // flags, then a JsonObject; each forwards every argument, including the varargs array, to
        // the matching helper overload.
        RenderableExtensionsKt.refreshWithURL(this, url, showProgress, callback, params);
    }

    @Override
    public void refreshWithURL(String url, Boolean showProgress, boolean forceRefresh,
            Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, showProgress, forceRefresh, callback, params);
    }

    @Override
    public void refreshWithURL(String url, Boolean showProgress, boolean forceRefresh, boolean useCache,
            boolean silent, Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, showProgress, forceRefresh, useCache, silent, callback,
                params);
    }

    @Override
    public void refreshWithURL(String url, Boolean showProgress, boolean forceRefresh, boolean useCache,
            boolean silent, JsonObject json, Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, showProgress, forceRefresh, useCache, silent, json,
                callback, params);
    }

    @Override
    public void render(String url, Renderable.RenderCallback callback) {
        // The render overloads add forceRefresh and then a JsonObject, all going to
        // renderAndFinish.
        RenderableExtensionsKt.renderAndFinish(this, url, callback);
    }

    @Override
    public void render(String url, boolean forceRefresh, Renderable.RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, forceRefresh, callback);
    }

    @Override
    public void render(String url, boolean forceRefresh, JsonObject json, Renderable.RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, forceRefresh, json, callback);
    }

    @Override
    public void rerender(Object data) {
        // data goes with this view to noOpRenderableWithValue.
        RenderableExtensionsKt.noOpRenderableWithValue(this, data);
    }

    /////////////////////////////////////
    // PUBLIC INTERFACES ACCESSORS
    /////////////////////////////////////

    @Override
    public DynamicRenderer getRenderDelegate() {
        // Returns the field directly, so it is null before initDynamicRenderer has run.
        return mRenderDelegate;
    }

    @Override
    public DynamicRenderer.RenderState getRenderState() {
        // Render state is asked of the helper rather than read from mRenderDelegate here.
        return RenderableExtensionsKt.getRenderState(this);
    }

    @Override
    public boolean isLazyRenderOnEvent() {
        return RenderableExtensionsKt.isLazyRenderOnEvent(this);
    }

    @Override
    public void setLazyRenderOnEvent(String lazyRenderOnEvent) {
        // String and boolean overloads go to separate helpers, as with the lazy-rendering switch.
        RenderableExtensionsKt.setLazyRenderOnEventFromString(this, lazyRenderOnEvent);
    }

    @Override
    public void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        RenderableExtensionsKt.setLazyRenderOnEvent(this, lazyRenderOnEvent);
    }

    @Override
    public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        // The event is passed on with this view to renderLazyViews.
        RenderableExtensionsKt.renderLazyViews(this, event);
    }

    @Override
    public void onCapturedFocus() {
        // Capturing and losing focus go to captureFocus and releaseFocus; a newly captured
        // Focusable goes to FocusCaptureHandler instead of RenderableExtensionsKt.
        RenderableExtensionsKt.captureFocus(this);
    }

    @Override
    public void onLostFocus() {
        RenderableExtensionsKt.releaseFocus(this);
    }

    @Override
    public void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable focus) {
        FocusCaptureHandler.onNewFocusCaptured(this, focus);
    }

    @Override
    public void deliverFocusToChildren(Renderable view) {
        // Passes view along with this layout to captureFirstFocusableChild.
        RenderableExtensionsKt.captureFirstFocusableChild(this, view);
    }

    @Override
    public boolean canViewSetNavigation() {

        // The answer comes from isStandaloneItem for this view.
        return RenderableExtensionsKt.isStandaloneItem(this);
    }

    @Override
    public void setNavigation(String navigationBindingUrl) {
        // Publishes through the helper using the binding URL as given.
        RenderableExtensionsKt.publishNavigationEvent(this, navigationBindingUrl);
    }

    /**
     * Each constructor calls super and then _init; none creates the renderer, which is left to
     * onFinishInflate or an explicit initDynamicRenderer call.
     */
    public RenderableConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableConstraintLayout(Context context) {
        super(context);
        _init();
    }

    public RenderableConstraintLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {

    }
}
