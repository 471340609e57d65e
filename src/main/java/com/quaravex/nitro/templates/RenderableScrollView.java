/*
 * Hosts a layout described by JSON inside a vertically scrolling container. After inflation it
 * creates a DynamicRenderer, render() records which structure to draw, and setJson() feeds the
 * JSON to both that renderer and the inner content view with id scrollviewContent, giving any
 * "substructure" entry to that inner view alone. Nearly every other Renderable, Refreshable and
 * container method is a one-line forward to RenderableExtensionsKt, ViewPropertyBinder,
 * ViewTagHelper, EmptyViewUtils or FocusCaptureHandler, passing this view so the helper can read
 * or store state for it. The required order is inflation (or initDynamicRenderer), then render()
 * to set the name, then setJson().
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.google.gson.JsonObject;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import focus.FocusCaptureHandler;

/**
 * As a NestedScrollView it can host only one direct child; setJson looks the content up by
 * R.id.scrollviewContent and casts whatever it finds to Renderable.
 */
public class RenderableScrollView extends NestedScrollView implements Renderable, Refreshable, DynamicViewContainer {

	/**
	 * Baseline display size for setHorizontalScaleablePadding: a device reporting exactly 3 gets
	 * the unscaled padding, and each step above it adds one more multiple of the value.
	 */
	private static final int SMALLEST_SCREEN_SIZE = 3;

    /**
     * Built on the first getDynamicViewInfo call and reused afterwards.
     */
    private DynamicViewInfo mDynamicViewInfo;
    /**
     * Null until onFinishInflate or an explicit initDynamicRenderer call; setJson dereferences it
     * through getRenderDelegate, so JSON must not arrive before one of those has run.
     */
    public DynamicRenderer mRenderDelegate = null;
	/**
	 * Written by render(String, RenderCallback) and read by setJson for both the delegate and the
	 * inner content view; it is still the empty string if setJson runs before render.
	 */
	public String rootStructureName = "";
	/**
	 * Applied to nested scrolling in onFinishInflate and passed as the default to
	 * Utils.getBooleanValue by the String setter below.
	 */
	private boolean mNestedScrollEnabled = false;

    public RenderableScrollView(Context context) {
        super(context);
        _init();
    }

	public RenderableScrollView(Context context, AttributeSet attributes) {
        super(context, attributes);
        _init();
    }

	public RenderableScrollView(Context context, AttributeSet attributes, int defStyle) {
		super(context, attributes, defStyle);
		_init();
	}

	private void _init() {
	}

	/**
	 * Creates the info object once, passing this view both as the view and as the container, and
	 * returns the cached instance on every later call.
	 */
	@Override
    public DynamicViewInfo getDynamicViewInfo() {
        if (mDynamicViewInfo == null) {
            mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        }
        return mDynamicViewInfo;
    }

	/**
	 * findViewById searches this view and its descendants for the platform empty id and returns
	 * null when the layout has no such view.
	 */
	@Override
	public View getEmptyView() {
		return findViewById(android.R.id.empty);
	}

	@Override
	public DynamicRenderer getRenderDelegate() {
		return mRenderDelegate;
	}

	/**
	 * Each call stores a new renderer bound to this view and context, replacing whatever renderer
	 * the field held before.
	 */
	public void initDynamicRenderer() {
		mRenderDelegate = new DynamicRenderer(this, getContext());
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Creating the delegate here, after the children are inflated, means a later setJson finds
		// both the renderer and scrollviewContent in place.
		initDynamicRenderer();
		// Applies the field's declared default (false), so inflated instances start with nested
		// scrolling off unless the String setter changes it later.
		this.setNestedScrollingEnabled(mNestedScrollEnabled);
	}

	// Only records the structure name; the actual rendering happens in setJson().
	@Override
	public void render(String structureName, RenderCallback renderCallback) {
		setRootStructureName(structureName);
	}

	public void setClipToPadding(String clipToPadding) {
		// Parsed by Utils.getBooleanValue with true as the fallback.
		setClipToPadding(Utils.getBooleanValue(clipToPadding,true));
	}

	public void setHorizontalScaleablePadding(String scaleablePadding) {
		// The cast truncates any fractional display size. Size 5 gives 2 steps, size 3 gives 0,
		// and size 2 gives -1.
		int screenSizeSteps = (int)Utils.getDisplaySize()-SMALLEST_SCREEN_SIZE;
		// Integer.valueOf throws NumberFormatException for null or non-numeric input; the
		// attribute must be a plain integer, not a dimension name.
		int value = Integer.valueOf(scaleablePadding);
		// Equals value * (steps + 1): a value of 8 on size 5 gives 8 + 2*8 = 24, on size 3 stays
		// 8, and on size 2 becomes 0.
		int padding = value + (screenSizeSteps * value);
		// These resolve to this class's int overrides, which set start and end padding through
		// ViewPropertyBinder rather than literal left and right.
		setPaddingLeft(padding);
		setPaddingRight(padding);
	}

	@Override
	public void setJson(Object jsonObject) {
		// Any argument other than a Gson JsonObject throws ClassCastException here.
		JsonObject jsonObj = (JsonObject) jsonObject;
		// A nested "substructure" entry is meant only for the inner content view, which receives
		// it before the outer delegate sees the rest.
		if(jsonObj.has("substructure")){
			((Renderable)findViewById(R.id.scrollviewContent)).setJson(Utils.getJsonObjectFromJsonElement("substructure",Utils.getObjectForKeyPath(jsonObj,"substructure")));
			// Removing the key changes the caller's object, so the delegate below never sees the
			// substructure, and a second setJson with the same object skips this branch.
			jsonObj.remove("substructure");
		}
		// The delegate must hold the remaining JSON before render is called, so it renders against
		// this data.
		getRenderDelegate().setJson(jsonObj);
		// Uses the name stored by render(); the null callbacks mean neither this render nor the
		// inner view's render reports completion to anyone.
		getRenderDelegate().render(rootStructureName,null);
		((Renderable)findViewById(R.id.scrollviewContent)).render(rootStructureName,null);
	}

	public void setNestedScrollingEnabled(String enable) {
		// Utils.getBooleanValue receives mNestedScrollEnabled as its default, so the fallback is
		// the declared default rather than the view's current setting.
		super.setNestedScrollingEnabled(Utils.getBooleanValue(enable,mNestedScrollEnabled));
	}

	@Override
	public void setRootStructureName(String structureName) {
		this.rootStructureName=structureName;
	}

	public void setVerticalScrollBarEnabled(String enable) {
		// Falls back to true when Utils.getBooleanValue is given no usable value.
		setVerticalScrollBarEnabled(Utils.getBooleanValue(enable,true));
	}

	/**
	 * The scroll view itself serves as the refresh view; showRefreshView below has an empty body,
	 * so its flag has no effect here.
	 */
	@Override
	public View getRefreshView() {
		return this;
	}

	@Override
	public void showRefreshView(boolean show) {
	}

	@Override
	public boolean canViewSetNavigation() {
		return RenderableExtensionsKt.isStandaloneItem(this);
	}

	@Override
	public void deliverFocusToChildren(Renderable renderable) {
		RenderableExtensionsKt.captureFirstFocusableChild(this, renderable);
	}

	@Override
	public APIManager getAPIManager() {
		return RenderableExtensionsKt.getApiManager(this);
	}

	@Override
	public Activity getActivity(View view) {
		return RenderableExtensionsKt.findActivity(this, view);
	}

	@Override
	public String getClickUrl() {
		return RenderableExtensionsKt.getClickUrl(this);
	}

	@Override
	public String getClickUrlParams() {
		return RenderableExtensionsKt.getClickUrlParams(this);
	}

	@Override
	public com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
		return RenderableExtensionsKt.getCurrentViewInFocus(this);
	}

	@Override
	public String getEmptyViewText() {
		return EmptyViewUtils.getNoDataMessage(this);
	}

	@Override
	public String getHasBack() {
		return RenderableExtensionsKt.getHasBack(this);
	}

	@Override
	public JsonObject getJson() {
		return RenderableExtensionsKt.getJson(this);
	}

	@Override
	public String getLocalProvider() {
		return RenderableExtensionsKt.getLocalProvider(this);
	}

	@Override
	public HashMap getQueryParameters() {
		return RenderableExtensionsKt.getQueryParameters(this);
	}

	@Override
	public DynamicRenderer.RenderState getRenderState() {
		return RenderableExtensionsKt.getRenderState(this);
	}

	/**
	 * Reads through RenderableExtensionsKt rather than returning the rootStructureName field that
	 * setRootStructureName writes and setJson reads.
	 */
	@Override
	public String getRootStructureName() {
		return RenderableExtensionsKt.getRootStructureName(this);
	}

	@Override
	public String getStructureCustomScheme() {
		return RenderableExtensionsKt.getStructureCustomScheme(this);
	}

	@Override
	public String getStructureId() {
		return RenderableExtensionsKt.getStructureId(this);
	}

	@Override
	public String getStructureName() {
		return RenderableExtensionsKt.getStructureName(this);
	}

	@Override
	public HashMap getStructureQueryParams() {
		return RenderableExtensionsKt.getStructureQueryParams(this);
	}

	/**
	 * The no-argument form gathers tags starting from this view; the ViewGroup form below passes
	 * an explicit group to ViewTagHelper.collectTags.
	 */
	@Override
	public ArrayList getTags() {
		return ViewTagHelper.getTags(this);
	}

	@Override
	public ArrayList getTags(ViewGroup viewGroup) {
		return ViewTagHelper.collectTags(this, viewGroup);
	}

	@Override
	public String getTemplateName() {
		return ViewTagHelper.getContainerSnakeName(this);
	}

	@Override
	public HashMap getTrackingConfig() {
		return RenderableExtensionsKt.getTrackingConfig(this);
	}

	@Override
	public View getViewByViewTagPath(String path) {
		return RenderableExtensionsKt.findViewByTagPath(this, path);
	}

	@Override
	public String getViewTag() {
		return RenderableExtensionsKt.getStringViewTag(this);
	}

	@Override
	public String[] getViewTagPath(String path) {
		return RenderableExtensionsKt.splitViewTagPath(this, path);
	}

	@Override
	public ArrayList getViewsByTag(ViewGroup viewGroup, String tag) {
		return ViewTagHelper.collectViewsByTag(this, viewGroup, tag);
	}

	@Override
	public int getVisibilityPercentageThreshold() {
		return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
	}

	@Override
	public boolean isActivityFinished() {
		return RenderableExtensionsKt.isRenderableFinished(this);
	}

	@Override
	public boolean isFocusHandlingEnabled() {
		return RenderableExtensionsKt.isFocusHandlingActive(this);
	}

	@Override
	public boolean isInFocus() {
		return RenderableExtensionsKt.isInFocus(this);
	}

	@Override
	public boolean isLazyRenderOnEvent() {
		return RenderableExtensionsKt.isLazyRenderOnEvent(this);
	}

	@Override
	public boolean isLazyRenderingEnabled() {
		return RenderableExtensionsKt.isLazyRenderingEnabled(this);
	}

	/**
	 * Lazy rendering of this container is carried out by refreshStructure on this view.
	 */
	@Override
	public void lazyRender() {
		RenderableExtensionsKt.refreshStructure(this);
	}

	@Override
	public void onCapturedFocus() {
		RenderableExtensionsKt.captureFocus(this);
	}

	@Override
	public void onDestroyActivity() {
		RenderableExtensionsKt.destroyChildren(this);
	}

	@Override
	public void onFinishRender() {
		RenderableExtensionsKt.noOpRenderable(this);
	}

	@Override
	public void onLostFocus() {
		RenderableExtensionsKt.releaseFocus(this);
	}

	@Override
	public void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable focusable) {
		FocusCaptureHandler.onNewFocusCaptured(this, focusable);
	}

	@Override
	public void onPauseActivity() {
		RenderableExtensionsKt.pauseChildren(this);
	}

	@Override
	public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
		RenderableExtensionsKt.renderLazyViews(this, event);
	}

	@Override
	public void onResumeActivity() {
		RenderableExtensionsKt.resumeChildren(this);
	}

	@Override
	public void onStartActivity() {
		RenderableExtensionsKt.startChildren(this);
	}

	@Override
	public void onStopActivity() {
		RenderableExtensionsKt.stopChildren(this);
	}

	/**
	 * Each of the four refreshWithURL overloads forwards every argument, including the varargs
	 * array, unchanged to the matching RenderableExtensionsKt function.
	 */
	@Override
	public void refreshWithURL(String structureName, Boolean withStructure, RenderCallback callback, Object... params) {
		RenderableExtensionsKt.refreshWithURL(this, structureName, withStructure, callback, params);
	}

	@Override
	public void refreshWithURL(String structureName, Boolean withStructure, boolean refreshData, RenderCallback callback, Object... params) {
		RenderableExtensionsKt.refreshWithURL(this, structureName, withStructure, refreshData, callback, params);
	}

	@Override
	public void refreshWithURL(String structureName, Boolean withStructure, boolean noReload, boolean refreshData, boolean refreshHeader, RenderCallback callback, Object... params) {
		RenderableExtensionsKt.refreshWithURL(this, structureName, withStructure, noReload, refreshData, refreshHeader, callback, params);
	}

	@Override
	public void refreshWithURL(String structureName, Boolean withStructure, boolean noReload, boolean refreshData, boolean refreshHeader, JsonObject jsonResponseParser, RenderCallback callback, Object... params) {
		RenderableExtensionsKt.refreshWithURL(this, structureName, withStructure, noReload, refreshData, refreshHeader, jsonResponseParser, callback, params);
	}

	/**
	 * Unlike the two-argument render, which only records the name, these overloads go through
	 * renderAndFinish with the finishActivity flag and callback.
	 */
	@Override
	public void render(String structureName, boolean finishActivity, RenderCallback callback) {
		RenderableExtensionsKt.renderAndFinish(this, structureName, finishActivity, callback);
	}

	@Override
	public void render(String structureName, boolean finishActivity, JsonObject overrideJson, RenderCallback callback) {
		RenderableExtensionsKt.renderAndFinish(this, structureName, finishActivity, overrideJson, callback);
	}

	@Override
	public void rerender(Object structure) {
		RenderableExtensionsKt.noOpRenderableWithValue(this, structure);
	}

	@Override
	public void setAnimateLayoutChanges(String value) {
		ViewPropertyBinder.setLayoutTransitionEnabled(this, value);
	}

	@Override
	public void setBackgroundColor(String color) {
		ViewPropertyBinder.setBackgroundColorOnView(this, color);
	}

	@Override
	public void setBackgroundResourceName(String resourceName) {
		ViewPropertyBinder.setBackgroundDrawable(this, resourceName);
	}

	@Override
	public void setClickUrl(String clickUrl) {
		RenderableExtensionsKt.setClickUrl(this, clickUrl);
	}

	@Override
	public void setClickUrlParams(String clickUrlParams) {
		RenderableExtensionsKt.setClickUrlParams(this, clickUrlParams);
	}

	@Override
	public void setCollapseMode(String value) {
		ViewPropertyBinder.setCollapseModeOnView(this, value);
	}

	@Override
	public void setCoordinatorBehavior(String value) {
		ViewPropertyBinder.setCoordinatorBehaviorOnView(this, value);
	}

	@Override
	public void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
		RenderableExtensionsKt.setCurrentViewInFocus(this, currentViewInFocus);
	}

	/**
	 * The whole data model is handed to ViewTagHelper.applySections along with this view.
	 */
	@Override
	public void setData(HashMap dataModel) {
		ViewTagHelper.applySections(this, dataModel);
	}

	@Override
	public void setDimenHeight(String dimen) {
		ViewPropertyBinder.setDimenHeightOnView(this, dimen);
	}

	@Override
	public void setDimenPaddingEnd(String dimen) {
		ViewPropertyBinder.setDimenPaddingEndOnView(this, dimen);
	}

	@Override
	public void setDimenPaddingStart(String dimen) {
		ViewPropertyBinder.setDimenPaddingStartOnView(this, dimen);
	}

	@Override
	public void setDimenWidth(String dimen) {
		ViewPropertyBinder.setDimenWidthOnView(this, dimen);
	}

	@Override
	public void setElevation(String floatValue) {
		ViewPropertyBinder.setElevationOnView(this, floatValue);
	}

	@Override
	public void setFocusHandlingEnabled(String focusOn) {
		RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, focusOn);
	}

	@Override
	public void setFocusHandlingEnabled(boolean focusOn) {
		RenderableExtensionsKt.setFocusHandlingEnabled(this, focusOn);
	}

	@Override
	public void setGradientBackground(String gradientTypeAndColors) {
		ViewPropertyBinder.setGradientBackgroundOnView(this, gradientTypeAndColors);
	}

	@Override
	public void setHasBack(String hasBack) {
		RenderableExtensionsKt.setHasBack(this, hasBack);
	}

	@Override
	public void setHeight(String layoutResId) {
		ViewPropertyBinder.setHeightOnView(this, layoutResId);
	}

	@Override
	public void setInFocus(boolean inFocus) {
		RenderableExtensionsKt.setInFocus(this, inFocus);
	}

	@Override
	public void setLazyRenderOnEvent(String lazyRenderOnEvent) {
		RenderableExtensionsKt.setLazyRenderOnEventFromString(this, lazyRenderOnEvent);
	}

	@Override
	public void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
		RenderableExtensionsKt.setLazyRenderOnEvent(this, lazyRenderOnEvent);
	}

	@Override
	public void setLazyRenderingEnabled(String lazeRenderingEnabled) {
		RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, lazeRenderingEnabled);
	}

	@Override
	public void setLazyRenderingEnabled(boolean lazeRenderingEnabled) {
		RenderableExtensionsKt.setLazyRenderingEnabled(this, lazeRenderingEnabled);
	}

	@Override
	public void setLocalProvider(String localProvider) {
		RenderableExtensionsKt.setLocalProvider(this, localProvider);
	}

	@Override
	public void setMarginBottom(String dimenPixels) {
		ViewPropertyBinder.setMarginBottomOnView(this, dimenPixels);
	}

	@Override
	public void setMarginLeft(String dimenPixels) {
		ViewPropertyBinder.setMarginLeftOnView(this, dimenPixels);
	}

	@Override
	public void setMarginRight(String dimenPixels) {
		ViewPropertyBinder.setMarginRightOnView(this, dimenPixels);
	}

	@Override
	public void setMarginTop(String dimenPixels) {
		ViewPropertyBinder.setMarginTopOnView(this, dimenPixels);
	}

	@Override
	public void setNavigation(String navigationId) {
		RenderableExtensionsKt.publishNavigationEvent(this, navigationId);
	}

	/**
	 * Int overloads pass the number straight to ViewPropertyBinder; String overloads leave parsing
	 * of the dimension text to it.
	 */
	@Override
	public void setPadding(int value) {
		ViewPropertyBinder.setPaddingAllOnView(this, value);
	}

	@Override
	public void setPadding(String dimenPixels) {
		ViewPropertyBinder.setPaddingOnView(this, dimenPixels);
	}

	@Override
	public void setPaddingBottom(int value) {
		ViewPropertyBinder.setPaddingBottomOnView(this, value);
	}

	@Override
	public void setPaddingBottom(String dimenPixels) {
		ViewPropertyBinder.setPaddingBottomOnView(this, dimenPixels);
	}

	/**
	 * The int left and right setters map to start and end padding, while the String forms below
	 * map to left and right by name; setHorizontalScaleablePadding goes through the int forms.
	 */
	@Override
	public void setPaddingLeft(int value) {
		ViewPropertyBinder.setPaddingStartOnView(this, value);
	}

	@Override
	public void setPaddingLeft(String dimenPixels) {
		ViewPropertyBinder.setPaddingLeftOnView(this, dimenPixels);
	}

	@Override
	public void setPaddingRight(int value) {
		ViewPropertyBinder.setPaddingEndOnView(this, value);
	}

	@Override
	public void setPaddingRight(String dimenPixels) {
		ViewPropertyBinder.setPaddingRightOnView(this, dimenPixels);
	}

	@Override
	public void setPaddingTop(int value) {
		ViewPropertyBinder.setPaddingTopOnView(this, value);
	}

	@Override
	public void setPaddingTop(String dimenPixels) {
		ViewPropertyBinder.setPaddingTopOnView(this, dimenPixels);
	}

	@Override
	public void setQueryParameters(HashMap queryParameters) {
		RenderableExtensionsKt.setQueryParameters(this, queryParameters);
	}

	@Override
	public void setScrollFlags(String value) {
		ViewPropertyBinder.setScrollFlagsOnView(this, value);
	}

	@Override
	public void setStructureCustomScheme(String customScheme) {
		RenderableExtensionsKt.setStructureCustomScheme(this, customScheme);
	}

	@Override
	public void setStructureId(String id) {
		RenderableExtensionsKt.setStructureId(this, id);
	}

	@Override
	public void setStructureName(String structureName) {
		RenderableExtensionsKt.setStructureName(this, structureName);
	}

	@Override
	public void setStructureQueryParams(Object structureQueryParams) {
		RenderableExtensionsKt.setStructureQueryParams(this, structureQueryParams);
	}

	@Override
	public void setStructureQueryParams(String structureQueryParamString) {
		RenderableExtensionsKt.setStructureQueryParamsFromString(this, structureQueryParamString);
	}

	@Override
	public void setTrackingConfig(String trackingJson) {
		RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingJson);
	}

	@Override
	public void setViewTag(String viewTag) {
		RenderableExtensionsKt.setViewTag(this, viewTag);
	}

	@Override
	public void setVisibilityPercentageThreshold(String thresholdValue) {
		RenderableExtensionsKt.setVisibilityPercentageThreshold(this, thresholdValue);
	}

	@Override
	public void setWidth(String layoutResId) {
		ViewPropertyBinder.setWidthOnView(this, layoutResId);
	}

	/**
	 * Toggling is left to EmptyViewUtils with this view, the same helper that supplies
	 * getEmptyViewText.
	 */
	@Override
	public void showEmptyView(boolean show) {
		EmptyViewUtils.updateEmptyView(this, show);
	}
}
