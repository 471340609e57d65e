/*
 * A Material card that acts as a renderable container for the dynamic template system. Most
 * interface methods forward to static helpers (RenderableExtensionsKt, ViewTagHelper,
 * ViewPropertyBinder, EmptyViewUtils, FocusCaptureHandler), passing this card. The card itself
 * keeps only two fields: a lazily built DynamicViewInfo and the DynamicRenderer delegate. The
 * renderer is created in onFinishInflate, and this is skipped in the layout editor. As a result, a
 * card built in code has a null getRenderDelegate until initDynamicRenderer is called. The
 * String-taking setters receive raw attribute values and hand them unchanged to the binder
 * helpers.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;

import java.util.ArrayList;
import java.util.HashMap;

import com.google.gson.JsonObject;
import focus.FocusCaptureHandler;

public class RenderableCardView extends com.google.android.material.card.MaterialCardView implements Renderable, Refreshable, DynamicViewContainer {

    /**
     * Cached view info. It stays null until the first getDynamicViewInfo call and is then reused
     * on later calls.
     */
    private DynamicViewInfo mDynamicViewInfo;

    /**
     * Empty hook that each constructor calls right after its superclass constructor. Because it
     * runs during construction, a subclass override would run before that subclass's own field
     * initializers.
     */
    public void _init() {}

    /*
    | Helper function for fetching dynamic view info
     */

    @Override
    public DynamicViewInfo getDynamicViewInfo() {
        // Built on demand rather than in a constructor. The card is passed both as the view and as
        // the container. If getViewInfo returns null, the field stays null and the lookup is
        // repeated on the next call.
        if (mDynamicViewInfo == null) mDynamicViewInfo = DynamicViewInfo.getViewInfo(getContext(), this, this);
        return mDynamicViewInfo;
    }

    @Override
    public View getEmptyView() {
        // Searches this card and its descendants for the platform id android.R.id.empty. It
        // returns null when the layout has no such view, so callers must allow for null.
        return findViewById(android.R.id.empty);
    }

    /**
     * Public and mutable. It stays null until initDynamicRenderer runs, which onFinishInflate does
     * only for instances inflated outside the layout editor.
     */
    public DynamicRenderer mRenderDelegate = null;

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    public void initDynamicRenderer() {
        // Creates a new renderer bound to this card and its context. Calling it again replaces the
        // earlier delegate and drops the reference to it.
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    @Override
    public void onFinishInflate() {
        // onFinishInflate runs after every child declared in XML has been added, so the renderer
        // created below can see the full child hierarchy.
        super.onFinishInflate();
        // isInEditMode is true inside the IDE layout preview. Returning here keeps the preview
        // from building a renderer.
        if (isInEditMode()) return;
        // Reached only through XML inflation. A card made with one of the constructors never gets
        // this callback, so such code must call initDynamicRenderer itself.
        initDynamicRenderer();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean canViewSetNavigation() {
        // The answer is computed by the helper from this card on each call and is not cached here.
        return RenderableExtensionsKt.isStandaloneItem(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deliverFocusToChildren(Renderable renderableParent) {
        // The parent renderable is forwarded with the card so the helper can work with both. The
        // card holds no focus state of its own in fields.
        RenderableExtensionsKt.captureFirstFocusableChild(this, renderableParent);
    }

    /**
     * @inheritDoc
     */
    @Override
    public APIManager getAPIManager() {
        return RenderableExtensionsKt.getApiManager(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Activity getActivity(View v) {
        // Both this card and the supplied view go to the helper, and the result is not stored.
        return RenderableExtensionsKt.findActivity(this, v);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getClickUrl() {
        return RenderableExtensionsKt.getClickUrl(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getClickUrlParams() {
        return RenderableExtensionsKt.getClickUrlParams(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return RenderableExtensionsKt.getCurrentViewInFocus(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getEmptyViewText() {
        // Takes the empty-view text from EmptyViewUtils, the same helper class that showEmptyView
        // uses to toggle the empty view.
        return EmptyViewUtils.getNoDataMessage(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getHasBack() {
        return RenderableExtensionsKt.getHasBack(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public JsonObject getJson() {
        return RenderableExtensionsKt.getJson(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getLocalProvider() {
        return RenderableExtensionsKt.getLocalProvider(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HashMap getQueryParameters() {
        return RenderableExtensionsKt.getQueryParameters(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public View getRefreshView() {
        // The card reports itself as the refresh view. Callers that look for a refresh view
        // therefore receive this card.
        return this;
    }

    /**
     * @inheritDoc
     */
    @Override
    public DynamicRenderer.RenderState getRenderState() {
        return RenderableExtensionsKt.getRenderState(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getRootStructureName() {
        return RenderableExtensionsKt.getRootStructureName(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getStructureCustomScheme() {
        return RenderableExtensionsKt.getStructureCustomScheme(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getStructureId() {
        return RenderableExtensionsKt.getStructureId(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getStructureName() {
        return RenderableExtensionsKt.getStructureName(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HashMap getStructureQueryParams() {
        return RenderableExtensionsKt.getStructureQueryParams(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ArrayList getTags() {
        // This overload passes only the card. The overload below also passes a root ViewGroup to
        // collect from.
        return ViewTagHelper.getTags(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ArrayList getTags(ViewGroup root) {
        return ViewTagHelper.collectTags(this, root);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getTemplateName() {
        // The template name is derived from this container by ViewTagHelper on each call and is
        // not held in a field.
        return ViewTagHelper.getContainerSnakeName(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public HashMap getTrackingConfig() {
        return RenderableExtensionsKt.getTrackingConfig(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public View getViewByViewTagPath(String viewTagPath) {
        // The whole tag path string is handed to the helper along with this card. The shown code
        // does not split it first.
        return RenderableExtensionsKt.findViewByTagPath(this, viewTagPath);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getViewTag() {
        return RenderableExtensionsKt.getStringViewTag(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public String[] getViewTagPath(String viewTag) {
        // Splitting the tag path is done by the helper. The resulting array comes back to the
        // caller as is.
        return RenderableExtensionsKt.splitViewTagPath(this, viewTag);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ArrayList getViewsByTag(ViewGroup root, String tag) {
        return ViewTagHelper.collectViewsByTag(this, root, tag);
    }

    /**
     * @inheritDoc
     */
    @Override
    public int getVisibilityPercentageThreshold() {
        // Read back as an int. The matching setter, setVisibilityPercentageThreshold, takes the
        // value as a String.
        return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isActivityFinished() {
        return RenderableExtensionsKt.isRenderableFinished(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isFocusHandlingEnabled() {
        return RenderableExtensionsKt.isFocusHandlingActive(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isInFocus() {
        return RenderableExtensionsKt.isInFocus(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isLazyRenderOnEvent() {
        return RenderableExtensionsKt.isLazyRenderOnEvent(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isLazyRenderingEnabled() {
        return RenderableExtensionsKt.isLazyRenderingEnabled(this);
    }

    @Override
    public void lazyRender() {
        // A lazy render is carried out by the structure-refresh helper, with no arguments beyond
        // the card.
        RenderableExtensionsKt.refreshStructure(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onCapturedFocus() {
        RenderableExtensionsKt.captureFocus(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onDestroyActivity() {
        // Like the other activity lifecycle callbacks below (pause, resume, start, stop), this
        // forwards straight to a helper for the card's children. The card adds no work before or
        // after the call.
        RenderableExtensionsKt.destroyChildren(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onFinishRender() {
        RenderableExtensionsKt.noOpRenderable(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onLostFocus() {
        RenderableExtensionsKt.releaseFocus(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable previousViewInFocus) {
        // Focus changes go to FocusCaptureHandler rather than RenderableExtensionsKt. The
        // previously focused view is passed through untouched.
        FocusCaptureHandler.onNewFocusCaptured(this, previousViewInFocus);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPauseActivity() {
        RenderableExtensionsKt.pauseChildren(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableExtensionsKt.renderLazyViews(this, event);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onResumeActivity() {
        RenderableExtensionsKt.resumeChildren(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStartActivity() {
        RenderableExtensionsKt.startChildren(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStopActivity() {
        RenderableExtensionsKt.stopChildren(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void refreshWithURL(String url, Boolean parallel, RenderCallback cb, Object... extra) {
        // The four refreshWithURL overloads differ only in the flags they carry. Each hands its
        // flags, the callback and the extra array to the helper overload of the same shape.
        RenderableExtensionsKt.refreshWithURL(this, url, parallel, cb, extra);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void refreshWithURL(String url, Boolean parallel, boolean appendParams, RenderCallback cb, Object... extra) {
        RenderableExtensionsKt.refreshWithURL(this, url, parallel, appendParams, cb, extra);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void refreshWithURL(String url, Boolean parallel, boolean useStructureParams, boolean replaceParams, boolean shouldUpdateFilterParams, RenderCallback cb, Object... extra) {
        RenderableExtensionsKt.refreshWithURL(this, url, parallel, useStructureParams, replaceParams, shouldUpdateFilterParams, cb, extra);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void refreshWithURL(String url, Boolean parallel, boolean useStoredQueryParams, boolean replaceQueryParams, boolean shouldUpdateFilterParams, JsonObject jsonParser, RenderCallback cb, Object... extra) {
        // The JsonObject is forwarded as given, next to the three boolean flags. Argument order
        // must match the helper's parameter list, since the flags share one type.
        RenderableExtensionsKt.refreshWithURL(this, url, parallel, useStoredQueryParams, replaceQueryParams, shouldUpdateFilterParams, jsonParser, cb, extra);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void render(String url, RenderCallback cb) {
        // Each render overload forwards to renderAndFinish with the same arguments in the same
        // order.
        RenderableExtensionsKt.renderAndFinish(this, url, cb);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void render(String url, boolean replaceParams, RenderCallback cb) {
        RenderableExtensionsKt.renderAndFinish(this, url, replaceParams, cb);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void render(String url, boolean replaceParams, JsonObject jsonParser, RenderCallback cb) {
        RenderableExtensionsKt.renderAndFinish(this, url, replaceParams, jsonParser, cb);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void rerender(Object data) {
        RenderableExtensionsKt.noOpRenderableWithValue(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setAnimateLayoutChanges(String data) {
        // The raw string goes to ViewPropertyBinder, which applies it to this card as a
        // layout-transition setting.
        ViewPropertyBinder.setLayoutTransitionEnabled(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setBackgroundColor(String data) {
        // This is an overload taking a String, separate from View.setBackgroundColor(int). Integer
        // colour calls still reach the platform method.
        ViewPropertyBinder.setBackgroundColorOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setBackgroundResourceName(String data) {
        ViewPropertyBinder.setBackgroundDrawable(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setClickUrl(String url) {
        RenderableExtensionsKt.setClickUrl(this, url);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setClickUrlParams(String params) {
        RenderableExtensionsKt.setClickUrlParams(this, params);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setCollapseMode(String collapseMode) {
        ViewPropertyBinder.setCollapseModeOnView(this, collapseMode);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setCoordinatorBehavior(String coordinatorData) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, coordinatorData);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable childInFocus) {
        RenderableExtensionsKt.setCurrentViewInFocus(this, childInFocus);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setData(HashMap<String, Object> data) {
        // The whole map goes to ViewTagHelper.applySections with this card as the target. Nothing
        // from the map is kept in this class.
        ViewTagHelper.applySections(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setDimenHeight(String data) {
        ViewPropertyBinder.setDimenHeightOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setDimenPaddingEnd(String data) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setDimenPaddingStart(String data) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setDimenWidth(String data) {
        ViewPropertyBinder.setDimenWidthOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setElevation(final String data) {
        // This String overload sits beside View.setElevation(float). It is chosen only when a
        // String is passed.
        ViewPropertyBinder.setElevationOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setFocusHandlingEnabled(String data) {
        // The String form is routed to a FromString helper. The boolean overload below uses a
        // separate helper, so both forms must stay in step if either changes.
        RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setFocusHandlingEnabled(boolean data) {
        RenderableExtensionsKt.setFocusHandlingEnabled(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setGradientBackground(String data) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setHasBack(String back) {
        RenderableExtensionsKt.setHasBack(this, back);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setHeight(String data) {
        ViewPropertyBinder.setHeightOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setInFocus(boolean inFocus) {
        RenderableExtensionsKt.setInFocus(this, inFocus);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setJson(Object json) {
        RenderableExtensionsKt.setJson(this, json);
    }

    @Override
    public void setLazyRenderOnEvent(String on) {
        // As with focus handling, the String and boolean forms of the lazy-render flags go to
        // different helpers.
        RenderableExtensionsKt.setLazyRenderOnEventFromString(this, on);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setLazyRenderOnEvent(boolean on) {
        RenderableExtensionsKt.setLazyRenderOnEvent(this, on);
    }

    @Override
    public void setLazyRenderingEnabled(String on) {
        RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, on);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setLazyRenderingEnabled(boolean lazy) {
        RenderableExtensionsKt.setLazyRenderingEnabled(this, lazy);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setLocalProvider(String handler) {
        RenderableExtensionsKt.setLocalProvider(this, handler);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setMarginBottom(String data) {
        ViewPropertyBinder.setMarginBottomOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setMarginLeft(String data) {
        ViewPropertyBinder.setMarginLeftOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setMarginRight(String data) {
        ViewPropertyBinder.setMarginRightOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setMarginTop(String data) {
        ViewPropertyBinder.setMarginTopOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setNavigation(String route) {
        // The route is handed to publishNavigationEvent. Whether the card may set navigation is
        // reported separately by canViewSetNavigation.
        RenderableExtensionsKt.publishNavigationEvent(this, route);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPadding(int r) {
        // This single-int padding is part of the interface. It is an overload, separate from
        // View.setPadding(int, int, int, int).
        ViewPropertyBinder.setPaddingAllOnView(this, r);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPadding(String padding) {
        ViewPropertyBinder.setPaddingOnView(this, padding);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingBottom(int r) {
        ViewPropertyBinder.setPaddingBottomOnView(this, r);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingBottom(String data) {
        ViewPropertyBinder.setPaddingBottomOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingLeft(int r) {
        ViewPropertyBinder.setPaddingStartOnView(this, r);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingLeft(String data) {
        ViewPropertyBinder.setPaddingLeftOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingRight(int r) {
        ViewPropertyBinder.setPaddingEndOnView(this, r);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingRight(String data) {
        ViewPropertyBinder.setPaddingRightOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingTop(String data) {
        ViewPropertyBinder.setPaddingTopOnView(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setPaddingTop(int r) {
        ViewPropertyBinder.setPaddingTopOnView(this, r);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setQueryParameters(HashMap data) {
        // The raw HashMap is stored through the helper. getQueryParameters reads it back through
        // the same helper class.
        RenderableExtensionsKt.setQueryParameters(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setRootStructureName(String structureName) {
        RenderableExtensionsKt.setRootStructureName(this, structureName);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setScrollFlags(String scrollFlags) {
        ViewPropertyBinder.setScrollFlagsOnView(this, scrollFlags);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setStructureCustomScheme(String scheme) {
        RenderableExtensionsKt.setStructureCustomScheme(this, scheme);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setStructureId(String id) {
        RenderableExtensionsKt.setStructureId(this, id);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setStructureName(String name) {
        RenderableExtensionsKt.setStructureName(this, name);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setStructureQueryParams(Object data) {
        // Two overloads: an Object value and a String value. The String one goes to a FromString
        // helper.
        RenderableExtensionsKt.setStructureQueryParams(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setStructureQueryParams(String data) {
        RenderableExtensionsKt.setStructureQueryParamsFromString(this, data);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setTrackingConfig(String config) {
        // The tracking configuration arrives as JSON text. getTrackingConfig later returns it as a
        // HashMap through the helper.
        RenderableExtensionsKt.setTrackingConfigFromJSON(this, config);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setViewTag(String viewTag) {
        RenderableExtensionsKt.setViewTag(this, viewTag);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setVisibilityPercentageThreshold(String percentage) {
        RenderableExtensionsKt.setVisibilityPercentageThreshold(this, percentage);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setWidth(String data) {
        ViewPropertyBinder.setWidthOnView(this, data);
    }

    @Override
    public void showEmptyView(boolean showEmptyView) {
        // Showing or hiding the empty view is left entirely to EmptyViewUtils. The card passes
        // only itself and the flag.
        EmptyViewUtils.updateEmptyView(this, showEmptyView);
    }

    /**
     * Has an empty body, so requests to show or hide a refresh indicator have no effect on this
     * card.
     */
    @Override
    public void showRefreshView(boolean showRefreshView) {}

    /*
    | Constructors
     */

    public RenderableCardView(Context context) {
        // Each constructor calls the matching MaterialCardView constructor and then _init. None of
        // them creates the renderer; that happens in onFinishInflate.
        super(context);
        _init();
    }

    public RenderableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is passed straight through to MaterialCardView for default style lookup.
        super(context, attrs, defStyleAttr);
        _init();
    }

}
