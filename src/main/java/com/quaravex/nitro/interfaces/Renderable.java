/*
 * Defines the contract for views built from server-described structures. The string constants are
 * the JSON, parameter and scheme keys those descriptions use. Almost every default method forwards
 * to RenderableExtensionsKt with this, so per-view state lives behind that helper rather than in
 * implementers. The only abstract method declared here is getRenderDelegate. The focus methods
 * fulfil FocusableContainer, and setters marked @UsedByReflection accept strings so configuration
 * can be applied by reflection. Typed overloads beside them serve ordinary callers.
 */
package com.quaravex.nitro.interfaces;

import android.app.Activity;
import android.view.View;

import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.templates.interfaces.FocusableContainer;
import com.quaravex.nitro.tools.UsedByReflection;

import java.util.HashMap;

import focus.FocusCaptureHandler;

import com.google.gson.JsonObject;

public interface Renderable extends ConfigurableView, FocusableContainer {

    /**
     * Keys for the click target of a view and its parameters.
     */
    String CLICK_URL = "clickUrl";
    String CLICK_URL_PARAMS = "clickUrlParams";
    String HAS_PARAMETER = "hasParams";
    String EXTRA_CLICK_URL = "extraClickUrl";
    /**
     * Custom URL scheme names that distinguish actions, structure references, popups, navigation
     * and app links.
     */
    String ACTION_CUSTOM_SCHEME = "action";
    String STRUCTURE_CUSTOM_SCHEME = "structureref";
    String POPUP_CUSTOM_SCHEME = "popup";
    String NAV_CUSTOM_SCHEME = "nav";
    String NAV_UP_CUSTOM_SCHEME = "navback";
    String NAV_CUSTOM_ARGS = "navArgs";
    String APP_CUSTOM_SCHEME = "app";
    /**
     * Unlike its neighbours, this value is written in lowercase hyphenated form.
     */
    String RESULT_COUNT = "x-result-count";
    String HAS_BACK = "hasBack";
    String TITLE = "title";
    String NAVIGATION = "navigation";
    /**
     * Paging keys: total item count, start offset and page size.
     */
    String TOTAL = "total";
    String OFFSET = "offset";
    String LIMIT = "limit";
    String PROPERTY_QUERY_PARAM = "propertyQueryParams";
    /**
     * Click targets for left, right and single buttons.
     */
    String BUTTON_LEFT_CLICK_URL = "leftButtonClickUrl";
    String BUTTON_RIGHT_CLICK_URL = "rightButtonClickUrl";
    String BUTTON_CLICK_URL = "buttonClickUrl";
    String STRUCTURE_ROOT = "structureRoot";
    String STRUCTURE = "structure";
    /**
     * The stored key text is "fragment", not the constant's name.
     */
    String STRUCTURE_UNIQUE_PATH = "fragment";
    String STRUCTURE_QUERY_PARAMS = "structureQueryParams";

    String EVENT_VALUE = "eventValue";
    String CUSTOM_PROPERTIES = "customProperties";

    String EVENT_TYPE = "eventType";

    String ARTICLES = "articles";
    String DATA = "data";
    String IS_DIALOG = "isDialog";

    String ENTRIES = "entries";
    String COLLECTIONENTRIES = "collectionEntries";

    String TEMPLATE = "template";
    String SUBSTRUCTURE = "substructure";
    String SUBSTRUCTURE_NAME = "name";

    String URL = "url";

    String ID = "id";

    /**
     * Tracking configuration keys, one general key plus separate keys for each click source.
     */
    String TRACKING_CONFIG = "trackingConfig";
    String RIGHT_BUTTON_CLICK_TRACKING_CONFIG = "rightButtonClickTrackingConfig";
    String LEFT_BUTTON_CLICK_TRACKING_CONFIG = "leftButtonClickTrackingConfig";
    String PAGE_TITLE = "pageTitle";
    String PAGE_CATEGORY = "pageCategory";
    String CLICK_TRACKING_CONFIG = "clickTrackingConfig";
    String EVENT_TRACKING_CONFIG = "eventTrackingConfig";
    String CONTAINER_BUNDLE = "containerBundle";
    /**
     * Plain web schemes, kept next to the custom schemes above.
     */
    String HTTP_SCHEME = "http";
    String HTTPS_SCHEME = "https";

    String WALLET = "wallet";

    String IS_API = "is_api";

    String AUTOMATIC_TRACKING = "automaticTracking";

    String IMAGE_LEFT_CONTENT = "leftImage";
    String IMAGE_RIGHT_CONTENT = "rightImage";

    /**
     * Keys controlling data sourcing: which API, prerequisites, online requirement and local or
     * offline providers.
     */
    String API_NAME = "apiName";
    String LAZY_RENDERING_ENABLED = "lazyRenderingEnabled";
    String PREREQUISITE_PARAM = "prerequisites";
    String IS_ONLINE_REQUIRED = "isOnlineRequired";
    String LOCAL_PROVIDER = "localProvider";
    String OFFLINE_LOCAL_PROVIDER = "offlineLocalProvider";
    String EMPTY_VIEW_TEXT = "emptyViewText";

    /**
     * Templates listed under this key are left out of lazy rendering.
     */
    String EXCLUDE_LAZY_RENDERING_FOR_TEMPLATES = "excludeLazyRenderingForTemplates";
    String INCLUDE_TAB_DATA = "includeTabData";

    String EXPAND_ITEM_POSITION = "expandItemPosition";
    String RENDER_REQUEST_QUERY_PARAM = "renderRequestQueryParam";

    /**
     * Receives the outcome of render or refreshWithURL; the object's type depends on the extension
     * that completes the call.
     */
    interface RenderCallback {
        void onResult(Object object);
    }

    default APIManager getAPIManager() {
        return RenderableExtensionsKt.getApiManager(this);
    }

    default void setTrackingConfig(String trackingConfigData) {
        RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingConfigData);
    }

    default String getViewTag() {
        return RenderableExtensionsKt.getStringViewTag(this);
    }

    default void setViewTag(String viewTag) {
        RenderableExtensionsKt.setViewTag(this, viewTag);
    }

    /**
     * Splits the given tag path into segments, as used by getViewByViewTagPath.
     */
    default String[] getViewTagPath(String viewTagPath) {
        return RenderableExtensionsKt.splitViewTagPath(this, viewTagPath);
    }

    /**
     * Finds the hosting Activity starting from sourceView.
     */
    default Activity getActivity(View sourceView) {
        return RenderableExtensionsKt.findActivity(this, sourceView);
    }

    /**
     * The five lifecycle hooks below pass activity pause, resume, start, stop and destroy on to
     * child renderables.
     */
    default void onPauseActivity() {
        RenderableExtensionsKt.pauseChildren(this);
    }

    default void onResumeActivity() {
        RenderableExtensionsKt.resumeChildren(this);
    }

    default void onStartActivity() {
        RenderableExtensionsKt.startChildren(this);
    }

    default void onStopActivity() {
        RenderableExtensionsKt.stopChildren(this);
    }

    default void onDestroyActivity() {
        RenderableExtensionsKt.destroyChildren(this);
    }

    default String getStructureCustomScheme() {
        return RenderableExtensionsKt.getStructureCustomScheme(this);
    }

    default void setStructureCustomScheme(String structureCustomScheme) {
        RenderableExtensionsKt.setStructureCustomScheme(this, structureCustomScheme);
    }

    default void setStructureId(String structureId) {
        RenderableExtensionsKt.setStructureId(this, structureId);
    }

    default void setStructureName(String structureName) {
        RenderableExtensionsKt.setStructureName(this, structureName);
    }

    default void setHasBack(String hasBack) {
        RenderableExtensionsKt.setHasBack(this, hasBack);
    }

    default void setQueryParameters(HashMap queryParameters) {
        RenderableExtensionsKt.setQueryParameters(this, queryParameters);
    }

    default String getStructureName() {
        return RenderableExtensionsKt.getStructureName(this);
    }

    default String getStructureId() {
        return RenderableExtensionsKt.getStructureId(this);
    }

    default HashMap getStructureQueryParams() {
        return RenderableExtensionsKt.getStructureQueryParams(this);
    }

    /**
     * Overloads are chosen by the argument's static type, so a String held in an Object variable
     * goes to the Object version below, not to this parser.
     */
    default void setStructureQueryParams(String structureQueryParams) {
        RenderableExtensionsKt.setStructureQueryParamsFromString(this, structureQueryParams);
    }

    // Setter method for queryParameter
    default void setStructureQueryParams(Object queryParam) {
        RenderableExtensionsKt.setStructureQueryParams(this, queryParam);
    }

    default boolean isLazyRenderingEnabled() {
        return RenderableExtensionsKt.isLazyRenderingEnabled(this);
    }

    /**
     * Reflection supplies the flag as text; the boolean overload below serves direct callers.
     */
    @UsedByReflection
    default void setLazyRenderingEnabled(String lazyRenderingEnabled) {
        RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, lazyRenderingEnabled);
    }

    default void setLazyRenderingEnabled(boolean lazyRenderingEnabled) {
        RenderableExtensionsKt.setLazyRenderingEnabled(this, lazyRenderingEnabled);
    }

    default void setLocalProvider(String localProvider) {
        RenderableExtensionsKt.setLocalProvider(this, localProvider);
    }

    default String getLocalProvider() {
        return RenderableExtensionsKt.getLocalProvider(this);
    }

    default HashMap getQueryParameters() {
        return RenderableExtensionsKt.getQueryParameters(this);
    }

    /**
     * Reports where this view is in its rendering lifecycle, as tracked by DynamicRenderer.
     */
    default DynamicRenderer.RenderState getRenderState() {
        return RenderableExtensionsKt.getRenderState(this);
    }

    default int getVisibilityPercentageThreshold() {
        return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
    }

    default void setVisibilityPercentageThreshold(String visibilityPercentageThreshold) {
        RenderableExtensionsKt.setVisibilityPercentageThreshold(this, visibilityPercentageThreshold);
    }

    /**
     * ReloadPropertyHelper.postReloadFragmentEvent sends this delegate as the reload event's
     * payload.
     */
    DynamicRenderer getRenderDelegate();

    default void setRootStructureName(String rootStructure) {
        RenderableExtensionsKt.setRootStructureName(this, rootStructure);
    }

    default String getRootStructureName() {
        return RenderableExtensionsKt.getRootStructureName(this);
    }

    /**
     * Finds a descendant view by walking a tag path split as in getViewTagPath.
     */
    default View getViewByViewTagPath(String viewTagPath) {
        return RenderableExtensionsKt.findViewByTagPath(this, viewTagPath);
    }

    /**
     * Handles RenderLazyViewsEvent so that deferred views can be rendered on demand.
     */
    default void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableExtensionsKt.renderLazyViews(this, event);
    }

    default void onFinishRender() {
        RenderableExtensionsKt.noOpRenderable(this);
    }

    default boolean isLazyRenderOnEvent() {
        return RenderableExtensionsKt.isLazyRenderOnEvent(this);
    }

    /**
     * Text form used by reflective configuration; the boolean overload follows.
     */
    @UsedByReflection
    default void setLazyRenderOnEvent(String lazyRenderOnEvent) {
        RenderableExtensionsKt.setLazyRenderOnEventFromString(this, lazyRenderOnEvent);
    }

    default void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        RenderableExtensionsKt.setLazyRenderOnEvent(this, lazyRenderOnEvent);
    }

    default void rerender(Object object) {
        RenderableExtensionsKt.noOpRenderableWithValue(this, object);
    }

    /**
     * The render overloads add caching and an inline JSON body in turn, and all call
     * renderAndFinish with the callback.
     */
    default void render(String url, RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, callback);
    }

    default void render(String url, boolean useCache, RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, useCache, callback);
    }

    default void render(String url, boolean useCache, JsonObject json, RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, useCache, json, callback);
    }

    /**
     * showLoading is a boxed Boolean, so it can be null, unlike the primitive flags; args is
     * passed on unchanged as the varargs array.
     */
    default void refreshWithURL(String url, Boolean showLoading, RenderCallback callback, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, url, showLoading, callback, args);
    }

    default void refreshWithURL(String url, Boolean showLoading, boolean useCache, RenderCallback callback, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, url, showLoading, useCache, callback, args);
    }

    /**
     * append and silent are passed straight through to the extension with the other flags.
     */
    default void refreshWithURL(String url, Boolean showLoading, boolean useCache, boolean append, boolean silent,
            RenderCallback callback, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, url, showLoading, useCache, append, silent, callback, args);
    }

    /**
     * This variant also carries a JsonObject, matching the fullest render overload.
     */
    default void refreshWithURL(String url, Boolean showLoading, boolean useCache, boolean append, boolean silent,
            JsonObject json, RenderCallback callback, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, url, showLoading, useCache, append, silent, json, callback, args);
    }

    default boolean isActivityFinished() {
        return RenderableExtensionsKt.isRenderableFinished(this);
    }

    /**
     * Lazy rendering here means refreshing the whole structure through the extension.
     */
    default void lazyRender() {
        RenderableExtensionsKt.refreshStructure(this);
    }

    /**
     * Despite the setter name, nothing is stored here; the value is published as a navigation
     * event.
     */
    default void setNavigation(String navigation) {
        RenderableExtensionsKt.publishNavigationEvent(this, navigation);
    }

    /**
     * Allowed only when the extension judges this view to be a standalone item.
     */
    default boolean canViewSetNavigation() {
        return RenderableExtensionsKt.isStandaloneItem(this);
    }

    default String getClickUrl() {
        return RenderableExtensionsKt.getClickUrl(this);
    }

    default void setClickUrl(String clickUrl) {
        RenderableExtensionsKt.setClickUrl(this, clickUrl);
    }

    default String getClickUrlParams() {
        return RenderableExtensionsKt.getClickUrlParams(this);
    }

    default void setClickUrlParams(String clickUrlParams) {
        RenderableExtensionsKt.setClickUrlParams(this, clickUrlParams);
    }

    default String getHasBack() {
        return RenderableExtensionsKt.getHasBack(this);
    }

    default JsonObject getJson() {
        return RenderableExtensionsKt.getJson(this);
    }

    default void setJson(Object json) {
        RenderableExtensionsKt.setJson(this, json);
    }

    default HashMap getTrackingConfig() {
        return RenderableExtensionsKt.getTrackingConfig(this);
    }

    /**
     * Passes focus to the first focusable child of childObject, with this view acting as the
     * container.
     */
    default void deliverFocusToChildren(Renderable childObject) {
        RenderableExtensionsKt.captureFirstFocusableChild(this, childObject);
    }

    @Override
    default Focusable getCurrentViewInFocus() {
        return RenderableExtensionsKt.getCurrentViewInFocus(this);
    }

    @Override
    default void setCurrentViewInFocus(Focusable viewInFocus) {
        RenderableExtensionsKt.setCurrentViewInFocus(this, viewInFocus);
    }

    @Override
    default void onCapturedFocus() {
        RenderableExtensionsKt.captureFocus(this);
    }

    @Override
    default void onLostFocus() {
        RenderableExtensionsKt.releaseFocus(this);
    }

    @Override
    default boolean isInFocus() {
        return RenderableExtensionsKt.isInFocus(this);
    }

    // marks the current renderable as currently in focus
    @Override
    default void onNewFocusCaptured(Focusable focusable) {
        // Unlike the other focus methods, this goes through FocusCaptureHandler and passes both
        // this container and the newly focused child.
        FocusCaptureHandler.onNewFocusCaptured(this, focusable);
    }

    @Override
    default void setInFocus(boolean inFocus) {
        RenderableExtensionsKt.setInFocus(this, inFocus);
    }

    @Override
    default boolean isFocusHandlingEnabled() {
        return RenderableExtensionsKt.isFocusHandlingActive(this);
    }

    // set flag to enable focus handling
    @Override
    default void setFocusHandlingEnabled(boolean enabled) {
        RenderableExtensionsKt.setFocusHandlingEnabled(this, enabled);
    }

    // set flag to enable focus handling
    @UsedByReflection
    default void setFocusHandlingEnabled(String enabled) {
        // Text variant for reflective configuration; it is parsed by the extension before the flag
        // is set.
        RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, enabled);
    }

    /**
     * Distinguishes event tracking from view tracking; each constant carries its lowercase wire
     * value.
     */
    enum EventType {
        EVENT("event"),
        VIEW("view");

        private final String event;

        EventType(final String event) {
            this.event = event;
        }

        /**
         * Only an exact match with "event" gives EVENT; any other text, including "" or "Event",
         * gives VIEW. A null argument throws NullPointerException because equals is called on it.
         */
        public static EventType getValueOf(String eventTypeString){
            if(eventTypeString.equals(EventType.EVENT.toString())) {
                return EventType.EVENT;
            } else {
                return EventType.VIEW;
            }
        }

        /**
         * Returns the wire value rather than the constant name, so getValueOf(EVENT.toString())
         * gives EVENT back.
         */
        @Override
        public String toString() {
            return this.event;
        }
    }

    ;
}
