/*
 * Android LinearLayout that takes part in a JSON-driven rendering system by implementing
 * Renderable, Refreshable and DynamicViewContainer, while holding almost no state of its own.
 * Nearly every interface method passes this view to a static helper. Rendering, lazy loading,
 * structure, navigation, focus and lifecycle calls go to RenderableExtensionsKt. Markup-driven
 * layout properties go to ViewPropertyBinder, tag queries to ViewTagHelper, empty-view handling to
 * EmptyViewUtils and focus capture to FocusCaptureHandler. The only instance fields are a
 * DynamicRenderer and a DynamicViewInfo. The renderer is built in onFinishInflate or by an
 * explicit initDynamicRenderer call, and the view info is created on first request.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.JsonObject;
import focus.FocusCaptureHandler;

public class RenderableLinearLayout extends LinearLayout implements Renderable, Refreshable,
		DynamicViewContainer {

	/**
	 * Only this exact, case-sensitive string selects vertical orientation in
	 * setOrientation(String).
	 */
	private static final String ORIENTATION_VERTICAL = "vertical";
	/**
	 * Public, and null until initDynamicRenderer runs; getRenderDelegate returns it unchanged, so
	 * a view built in code that never called initDynamicRenderer hands back null.
	 */
	public DynamicRenderer mRenderDelegate = null;
	/**
	 * Cache for getDynamicViewInfo; stays null until the first call.
	 */
	private DynamicViewInfo mDynamicViewInfo;

	/**
	 * Constructor for views created in code; no onFinishInflate follows this path, so the renderer
	 * is not created unless initDynamicRenderer is called.
	 */
	public RenderableLinearLayout(Context context) {
		super(context);
		_init();
	}

	/**
	 * Constructor used by XML inflation; the renderer is built later in onFinishInflate.
	 */
	public RenderableLinearLayout(Context context, AttributeSet set) {
		super(context, set);
		_init();
	}

	public RenderableLinearLayout(Context context, AttributeSet set, int defStyleAttr) {
		super(context, set, defStyleAttr);
		_init();
	}

	@Override
	public void setJson(Object json) {
		// The JSON is not kept in a field of this class; setting and reading both go through
		// RenderableExtensionsKt with this view as the receiver.
		RenderableExtensionsKt.setJson(this, json);
	}

	@Override
	public JsonObject getJson() {
		return RenderableExtensionsKt.getJson(this);
	}

	private void _init() {

	}

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

	public void initDynamicRenderer() {
		// Each call builds a fresh DynamicRenderer for this view and its context and replaces any
		// earlier one, so calling it again after onFinishInflate drops the reference to the first
		// renderer.
		mRenderDelegate = new DynamicRenderer(this, getContext());
	}

	@Override
	public DynamicRenderer.RenderState getRenderState() {
        return RenderableExtensionsKt.getRenderState(this);
	}

	@Override
	public DynamicViewInfo getDynamicViewInfo() {
		// Built once on demand, passing this for both of the last two arguments, then returned on
		// every later call without being rebuilt.
		if (mDynamicViewInfo == null)
			mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
		return mDynamicViewInfo;
	}

	@Override
	public View getEmptyView() {
		// findViewById checks this view and its descendants for the platform id android.R.id.empty
		// and returns null when none has it, so callers must handle null.
		return this.findViewById(android.R.id.empty);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Placed after super.onFinishInflate, which the framework calls once every XML child has
		// been added, so an inflated view gets its renderer with its children already present.
		initDynamicRenderer();
	}

	@Override
	public View getRefreshView() {
		// The layout itself serves as the refresh view.
		return this;
	}

    @Override
    public void showRefreshView(boolean on) {

	}

	@Override
	public String getViewTag() {
		return RenderableExtensionsKt.getStringViewTag(this);
	}

	@Override
	public void setViewTag(String tag) {
        RenderableExtensionsKt.setViewTag(this, tag);
    }

	@Override
	public void setLazyRenderOnEvent(String value) {
		RenderableExtensionsKt.setLazyRenderOnEventFromString(this, value);
	}

	@Override
	public void setLazyRenderOnEvent(boolean value) {
		RenderableExtensionsKt.setLazyRenderOnEvent(this, value);
	}

	@Override
	public boolean isLazyRenderOnEvent() {
		return RenderableExtensionsKt.isLazyRenderOnEvent(this);
	}

	@Override
	public void onRenderLazyViewsEvent(RenderLazyViewsEvent renderLazyViews) {
        RenderableExtensionsKt.renderLazyViews(this, renderLazyViews);
    }

	@Override
	public void setLazyRenderingEnabled(String value) {
        RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, value);
    }

	@Override
	public void setLazyRenderingEnabled(boolean value) {
        RenderableExtensionsKt.setLazyRenderingEnabled(this, value);
    }

	@Override
	public boolean isLazyRenderingEnabled() {
        return RenderableExtensionsKt.isLazyRenderingEnabled(this);
    }

	@Override
	public void setBackgroundResourceName(String markup) {
        // String setters from here on take markup values and leave the parsing to
        // ViewPropertyBinder, with this view as the target.
        ViewPropertyBinder.setBackgroundDrawable(this, markup);
    }

	@Override
	public void setPadding(String padding) {
        ViewPropertyBinder.setPaddingOnView(this, padding);
    }

    @Override
    public void setPadding(int padding) {
        ViewPropertyBinder.setPaddingAllOnView(this, padding);
    }

	@Override
	public void setPaddingLeft(String padding) {
        ViewPropertyBinder.setPaddingLeftOnView(this, padding);
    }

    @Override
    public void setPaddingLeft(int paddingLeft) {
        // The int form goes to the start-side helper while the String form above uses the
        // left-side one; right and end below are split the same way.
        ViewPropertyBinder.setPaddingStartOnView(this, paddingLeft);
    }

	@Override
	public void setPaddingRight(String paddingRight) {
        ViewPropertyBinder.setPaddingRightOnView(this, paddingRight);
    }

    @Override
    public void setPaddingRight(int paddingRight) {
        ViewPropertyBinder.setPaddingEndOnView(this, paddingRight);
    }

	@Override
	public void setPaddingBottom(String paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

    @Override
    public void setPaddingBottom(int paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

	@Override
	public void setPaddingTop(String paddingTop) {
        ViewPropertyBinder.setPaddingTopOnView(this, paddingTop);
    }

    @Override
    public void setPaddingTop(int paddingTop) {
        ViewPropertyBinder.setPaddingTopOnView(this, paddingTop);
    }

	@Override
	public void setMarginLeft(String markup) {
        ViewPropertyBinder.setMarginLeftOnView(this, markup);
    }

	@Override
	public void setMarginRight(String markup) {
        ViewPropertyBinder.setMarginRightOnView(this, markup);
    }

	@Override
	public void setMarginTop(String markup) {
        ViewPropertyBinder.setMarginTopOnView(this, markup);
    }

	@Override
	public void setMarginBottom(String markup) {
        ViewPropertyBinder.setMarginBottomOnView(this, markup);
    }

	@Override
	public void setHeight(String value) {
        ViewPropertyBinder.setHeightOnView(this, value);
    }

	@Override
	public void setWidth(String value) {
        ViewPropertyBinder.setWidthOnView(this, value);
    }

	@Override
	public void setElevation(String elevation) {
		ViewPropertyBinder.setElevationOnView(this, elevation);
	}

	@Override
	public void setDimenWidth(String dimenWidth) {
		ViewPropertyBinder.setDimenWidthOnView(this, dimenWidth);
	}

	@Override
	public void setDimenHeight(String dimenHeight) {
		ViewPropertyBinder.setDimenHeightOnView(this, dimenHeight);
	}

	@Override
	public void setCollapseMode(String collapseMode) {
		ViewPropertyBinder.setCollapseModeOnView(this, collapseMode);
	}

	@Override
	public void setScrollFlags(String scrollFlags) {
		ViewPropertyBinder.setScrollFlagsOnView(this, scrollFlags);
	}

	@Override
	public void setAnimateLayoutChanges(String animateLayoutChanges) {
		// The markup name animateLayoutChanges maps to ViewPropertyBinder's layout-transition
		// setter.
		ViewPropertyBinder.setLayoutTransitionEnabled(this, animateLayoutChanges);
	}

	@Override
	public void setGradientBackground(String gradient) {
		ViewPropertyBinder.setGradientBackgroundOnView(this, gradient);
	}

	@Override
	public void setDimenPaddingStart(String dimenPaddingStart) {
		ViewPropertyBinder.setDimenPaddingStartOnView(this, dimenPaddingStart);
	}

	@Override
	public void setDimenPaddingEnd(String dimenPadding) {
		ViewPropertyBinder.setDimenPaddingEndOnView(this, dimenPadding);
	}

	public void setBackground(String backgroundColor) {
		setBackground(Utils.getDrawableByName(backgroundColor));
	}

	@Override
	public void setBackgroundColor(String backgroundColor) {
		// Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a named color like red, and
		// throws IllegalArgumentException for an unknown string, which reaches the caller.
		setBackgroundColor(Color.parseColor(backgroundColor));
	}

	public void setOrientation(String orientation) {
		// Calling equals on the constant means a null argument does not throw; any value other
		// than exactly vertical, for example null, an empty string or VERTICAL, selects
		// HORIZONTAL.
		if (ORIENTATION_VERTICAL.equals(orientation))
			setOrientation(LinearLayout.VERTICAL);
		else
			setOrientation(LinearLayout.HORIZONTAL);
	}

	@Override
	public void setQueryParameters(HashMap composite) {
        RenderableExtensionsKt.setQueryParameters(this, composite);
    }

	@Override
	public HashMap getQueryParameters() {
		return RenderableExtensionsKt.getQueryParameters(this);
	}

	@Override
	public String getStructureId() {
		return RenderableExtensionsKt.getStructureId(this);
	}

	@Override
	public void setStructureId(String structureId) {
        RenderableExtensionsKt.setStructureId(this, structureId);
    }

	@Override
        public void setStructureQueryParams(Object componentJson) {
        RenderableExtensionsKt.setStructureQueryParams(this, componentJson);
    }

	@Override
	public void setStructureQueryParams(String props) {
        RenderableExtensionsKt.setStructureQueryParamsFromString(this, props);
    }

    @Override
    public HashMap getStructureQueryParams() {
        return RenderableExtensionsKt.getStructureQueryParams(this);
    }

	@Override
	public String getStructureName() {
		return RenderableExtensionsKt.getStructureName(this);
	}

	@Override
	public String getStructureCustomScheme() {
		return RenderableExtensionsKt.getStructureCustomScheme(this);
	}

	@Override
	public void setStructureCustomScheme(String structureCustomScheme) {
        RenderableExtensionsKt.setStructureCustomScheme(this, structureCustomScheme);
    }

	@Override
	public void setStructureName(String structureName) {
        RenderableExtensionsKt.setStructureName(this, structureName);
    }

	@Override
	public String getHasBack() {
		return RenderableExtensionsKt.getHasBack(this);
	}

	@Override
	public void setHasBack(String hasBack) {
        RenderableExtensionsKt.setHasBack(this, hasBack);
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
	public String getLocalProvider() {
		return RenderableExtensionsKt.getLocalProvider(this);
	}

	@Override
	public void setLocalProvider(String localProvider) {
        RenderableExtensionsKt.setLocalProvider(this, localProvider);
    }

	@Override
	public Activity getActivity(View view) {
		// The view argument is passed along to findActivity, with this view as the receiver.
		return RenderableExtensionsKt.findActivity(this, view);
	}

	@Override
	public View getViewByViewTagPath(String tag) {
		return RenderableExtensionsKt.findViewByTagPath(this, tag);
	}

	@Override
	public String[] getViewTagPath(String tagPath) {
		return RenderableExtensionsKt.splitViewTagPath(this, tagPath);
	}

	@Override
	public ArrayList getViewsByTag(ViewGroup root, String viewTag) {
		// Tag lookups go to ViewTagHelper rather than RenderableExtensionsKt; the root and tag are
		// passed unchanged.
		return ViewTagHelper.collectViewsByTag(this, root, viewTag);
	}

	@Override
	public ArrayList getTags(ViewGroup ownerView) {
		return ViewTagHelper.collectTags(this, ownerView);
	}

	@Override
	public ArrayList getTags() {
		return ViewTagHelper.getTags(this);
	}

	@Override
	public void setData(HashMap unified) {
		// Incoming data is applied by ViewTagHelper.applySections; the map's contents are not
		// inspected here.
		ViewTagHelper.applySections(this, unified);
	}

	@Override
	public APIManager getAPIManager() {
		return RenderableExtensionsKt.getApiManager(this);
	}

	@Override
	public boolean canViewSetNavigation() {
        // Whether this view may set navigation is answered by the standalone-item check.
        return RenderableExtensionsKt.isStandaloneItem(this);
	}

	@Override
	public String getTemplateName() {
		return ViewTagHelper.getContainerSnakeName(this);
	}

	@Override
	public void setNavigation(String navigation) {
		// The value is handed to RenderableExtensionsKt.publishNavigationEvent rather than kept in
		// a field.
		RenderableExtensionsKt.publishNavigationEvent(this, navigation);
	}

	@Override
	public boolean isActivityFinished() {
        return RenderableExtensionsKt.isRenderableFinished(this);
	}

	/**
	 * Each activity lifecycle hook (start, resume, pause, stop, destroy) forwards to the matching
	 * RenderableExtensionsKt function with this view; the layout adds no work of its own.
	 */
	@Override
	public void onStartActivity() {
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
	public void setCoordinatorBehavior(String behavior) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, behavior);
    }

	@Override
	public HashMap getTrackingConfig() {
		return RenderableExtensionsKt.getTrackingConfig(this);
	}

	@Override
	public void setTrackingConfig(String trackingValue) {
        RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingValue);
    }

	/**
	 * The four refreshWithURL overloads differ only in how many options they take; each forwards
	 * all of its arguments, including the varargs insets array, in the same order to the helper
	 * overload of the same shape.
	 */
	@Override
	public void refreshWithURL(String serviceUrl, Boolean isOverrideUrl, Renderable.RenderCallback callback,
	                           Object... insets) {
        RenderableExtensionsKt.refreshWithURL(this, serviceUrl, isOverrideUrl, callback, insets);
    }

	@Override
	public void refreshWithURL(String serviceUrl, Boolean isOverrideUrl, boolean showViewState,
							   Renderable.RenderCallback callback, Object... insets) {
        RenderableExtensionsKt.refreshWithURL(this, serviceUrl, isOverrideUrl, showViewState, callback, insets);
    }

	@Override
	public void refreshWithURL(String serviceUrl, Boolean isOverrideUrl, boolean useCache, boolean persistCache,
	                           boolean showViewState, Renderable.RenderCallback callback, Object... insets) {
        RenderableExtensionsKt.refreshWithURL(this, serviceUrl, isOverrideUrl, useCache, persistCache, showViewState, callback, insets);
    }

	@Override
	public void refreshWithURL(String serviceUrl, Boolean isOverrideUrl, boolean useCache, boolean persistCache, boolean showViewState, JsonObject structure,
			Renderable.RenderCallback callback, Object... insets) {
        RenderableExtensionsKt.refreshWithURL(this, serviceUrl, isOverrideUrl, useCache, persistCache, showViewState, structure, callback, insets);
    }

	@Override
	public void render(String serviceUrl, RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, serviceUrl, callback);
    }

	@Override
	public void render(String serviceUrl, boolean lazyLoading, RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, serviceUrl, lazyLoading, callback);
    }

	@Override
	public void render(String serviceUrl, boolean isOverride, JsonObject structure, RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, serviceUrl, isOverride, structure, callback);
    }

	@Override
	public void lazyRender() {
        // Lazy rendering is carried out through RenderableExtensionsKt.refreshStructure.
        RenderableExtensionsKt.refreshStructure(this);
    }

	@Override
	public void showEmptyView(boolean show) {
        // Showing the empty view and supplying its text are both left to EmptyViewUtils.
        EmptyViewUtils.updateEmptyView(this, show);
    }

	@Override
	public String getEmptyViewText() {
		return EmptyViewUtils.getNoDataMessage(this);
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
	public boolean isFocusHandlingEnabled() {
		return RenderableExtensionsKt.isFocusHandlingActive(this);
	}

	@Override
	public void setFocusHandlingEnabled(String value) {
        RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, value);
    }

	@Override
	public void setFocusHandlingEnabled(boolean value) {
        RenderableExtensionsKt.setFocusHandlingEnabled(this, value);
    }

	@Override
	public void setInFocus(boolean on) {
        RenderableExtensionsKt.setInFocus(this, on);
    }

	@Override
	public boolean isInFocus() {
		return RenderableExtensionsKt.isInFocus(this);
	}

	@Override
	public void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable oldFocusable) {
		FocusCaptureHandler.onNewFocusCaptured(this, oldFocusable);
	}

	@Override
	public com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
		return RenderableExtensionsKt.getCurrentViewInFocus(this);
	}

	@Override
	public void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable argView) {
        RenderableExtensionsKt.setCurrentViewInFocus(this, argView);
    }

	@Override
	public int getVisibilityPercentageThreshold() {
		// The getter returns an int while the setter takes a String; both go through
		// RenderableExtensionsKt.
		return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
	}

	@Override
	public void setVisibilityPercentageThreshold(String value) {
        RenderableExtensionsKt.setVisibilityPercentageThreshold(this, value);
    }

	@Override
	public void onFinishRender() {
        // Render completion is passed to RenderableExtensionsKt.noOpRenderable with this view.
        RenderableExtensionsKt.noOpRenderable(this);
    }

	@Override
	public void onCapturedFocus() {
        RenderableExtensionsKt.captureFocus(this);
    }

	@Override
	public void deliverFocusToChildren(Renderable argFocusedView) {
        // The given renderable is forwarded with this view to captureFirstFocusableChild.
        RenderableExtensionsKt.captureFirstFocusableChild(this, argFocusedView);
    }

	@Override
	public void onLostFocus() {
		RenderableExtensionsKt.releaseFocus(this);
	}

	@Override
	public void rerender(Object model) {
        // The model object is forwarded untyped to noOpRenderableWithValue.
        RenderableExtensionsKt.noOpRenderableWithValue(this, model);
    }
}
