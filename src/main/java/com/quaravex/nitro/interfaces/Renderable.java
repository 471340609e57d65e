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

import o9.p_2;

/**
 * Contract for a view that is rendered from configuration and also acts as a focus container, so
 * implementers must handle both the rendering calls and the focus callbacks.
 */
public interface Renderable extends ConfigurableView, FocusableContainer {

    String CLICK_URL = "clickUrl";
    String CLICK_URL_PARAMS = "clickUrlParams";
    String HAS_PARAMETER = "hasParams";
    String EXTRA_CLICK_URL = "extraClickUrl";
    String ACTION_CUSTOM_SCHEME = "action";
    String STRUCTURE_CUSTOM_SCHEME = "structureref";
    String POPUP_CUSTOM_SCHEME = "popup";
    String NAV_CUSTOM_SCHEME = "nav";
    String NAV_UP_CUSTOM_SCHEME = "navback";
    String NAV_CUSTOM_ARGS = "navArgs";
    String APP_CUSTOM_SCHEME = "app";
    String RESULT_COUNT = "x-result-count";
    String HAS_BACK = "hasBack";
    String TITLE = "title";
    String NAVIGATION = "navigation";
    String TOTAL = "total";
    String OFFSET = "offset";
    String LIMIT = "limit";
    String PROPERTY_QUERY_PARAM = "propertyQueryParams";
    String BUTTON_LEFT_CLICK_URL = "leftButtonClickUrl";
    String BUTTON_RIGHT_CLICK_URL = "rightButtonClickUrl";
    String BUTTON_CLICK_URL = "buttonClickUrl";
    String STRUCTURE_ROOT = "structureRoot";
    String STRUCTURE = "structure";
    /**
     * The value is "fragment", not a word taken from the constant's name, so search for the
     * constant rather than the literal when tracing its uses.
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

    String TRACKING_CONFIG = "trackingConfig";
    String RIGHT_BUTTON_CLICK_TRACKING_CONFIG = "rightButtonClickTrackingConfig";
    String LEFT_BUTTON_CLICK_TRACKING_CONFIG = "leftButtonClickTrackingConfig";
    String PAGE_TITLE = "pageTitle";
    String PAGE_CATEGORY = "pageCategory";
    String CLICK_TRACKING_CONFIG = "clickTrackingConfig";
    String EVENT_TRACKING_CONFIG = "eventTrackingConfig";
    String CONTAINER_BUNDLE = "containerBundle";
    /**
     * "http" is a prefix of "https", so a startsWith check against HTTP_SCHEME also accepts https
     * URLs.
     */
    String HTTP_SCHEME = "http";
    String HTTPS_SCHEME = "https";

    String WALLET = "wallet";

    String IS_API = "is_api";

    String AUTOMATIC_TRACKING = "automaticTracking";

    String IMAGE_LEFT_CONTENT = "leftImage";
    String IMAGE_RIGHT_CONTENT = "rightImage";

    String API_NAME = "apiName";
    String LAZY_RENDERING_ENABLED = "lazyRenderingEnabled";
    String PREREQUISITE_PARAM = "prerequisites";
    String IS_ONLINE_REQUIRED = "isOnlineRequired";
    String LOCAL_PROVIDER = "localProvider";
    String OFFLINE_LOCAL_PROVIDER = "offlineLocalProvider";
    String EMPTY_VIEW_TEXT = "emptyViewText";

    String EXCLUDE_LAZY_RENDERING_FOR_TEMPLATES = "excludeLazyRenderingForTemplates";
    String INCLUDE_TAB_DATA = "includeTabData";

    String EXPAND_ITEM_POSITION = "expandItemPosition";
    String RENDER_REQUEST_QUERY_PARAM = "renderRequestQueryParam";

    /**
     * Receives the outcome of a render or refresh. The result is typed Object, so each receiver
     * must know what it gets and cast it.
     */
    interface RenderCallback {
        void onResult(Object object);
    }

    APIManager getAPIManager();

    void setTrackingConfig(String trackingConfigData);

    String getViewTag();

    void setViewTag(String viewTag);

    String[] getViewTagPath(String viewTagPath);

    Activity getActivity(View sourceView);

    void onPauseActivity();

    void onResumeActivity();

    void onStartActivity();

    void onStopActivity();

    void onDestroyActivity();

    String getStructureCustomScheme();

    void setStructureCustomScheme(String structureCustomScheme);

    void setStructureId(String structureId);

    void setStructureName(String structureName);

    void setHasBack(String hasBack);

    void setQueryParameters(HashMap<String, String> queryParameters);

    String getStructureName();

    String getStructureId();

    HashMap<String, String> getStructureQueryParams();

    void setStructureQueryParams(String structureQueryParams);

    // Setter method for queryParameter
    void setStructureQueryParams(Object queryParam);

    boolean isLazyRenderingEnabled();

    /**
     * Reflection calls this with the raw string value, looking it up by name and String parameter.
     * Renaming it or changing the parameter type breaks that lookup, and the compiler will not
     * flag it.
     */
    @UsedByReflection
    void setLazyRenderingEnabled(String lazyRenderingEnabled);

    void setLazyRenderingEnabled(boolean lazyRenderingEnabled);

    void setLocalProvider(String localProvider);

    String getLocalProvider();

    HashMap<String, String> getQueryParameters();

    DynamicRenderer.RenderState getRenderState();

    int getVisibilityPercentageThreshold();

    void setVisibilityPercentageThreshold(String visibilityPercentageThreshold);

    DynamicRenderer getRenderDelegate();

    void setRootStructureName(String rootStructure);

    String getRootStructureName();

    View getViewByViewTagPath(String viewTagPath);

    void onRenderLazyViewsEvent(RenderLazyViewsEvent event);

    void onFinishRender();

    boolean isLazyRenderOnEvent();

    /**
     * Reflection calls this by name with a String argument, the same as the lazy rendering setter.
     * Keep the signature unchanged.
     */
    @UsedByReflection
    void setLazyRenderOnEvent(String lazyRenderOnEvent);

    void setLazyRenderOnEvent(boolean lazyRenderOnEvent);

    void rerender(Object object);

    void render(String url, RenderCallback callback);

    void render(String url, boolean useCache, RenderCallback callback);

    void render(String url, boolean useCache, p_2 json, RenderCallback callback);

    /**
     * showLoading is a boxed Boolean, so callers may pass null. The varargs may be empty.
     */
    void refreshWithURL(String url, Boolean showLoading, RenderCallback callback, Object... args);

    void refreshWithURL(String url, Boolean showLoading, boolean useCache, RenderCallback callback, Object... args);

    void refreshWithURL(String url, Boolean showLoading, boolean useCache, boolean append, boolean silent,
            RenderCallback callback, Object... args);

    void refreshWithURL(String url, Boolean showLoading, boolean useCache, boolean append, boolean silent,
            p_2 json, RenderCallback callback, Object... args);

    boolean isActivityFinished();

    void lazyRender();

    void setNavigation(String navigation);

    boolean canViewSetNavigation();

    String getClickUrl();

    void setClickUrl(String clickUrl);

    String getClickUrlParams();

    void setClickUrlParams(String clickUrlParams);

    String getHasBack();

    p_2 getJson();

    void setJson(Object json);

    HashMap<String, Object> getTrackingConfig();

    void deliverFocusToChildren(Renderable childObject);

    @Override
    Focusable getCurrentViewInFocus();

    @Override
    void setCurrentViewInFocus(Focusable viewInFocus);

    @Override
    void onCapturedFocus();

    @Override
    void onLostFocus();

    @Override
    boolean isInFocus();

    // marks the current renderable as currently in focus
    @Override
    void setInFocus(boolean inFocus);

    @Override
    boolean isFocusHandlingEnabled();

    // set flag to enable focus handling
    @Override
    void setFocusHandlingEnabled(boolean enabled);

    // set flag to enable focus handling
    @UsedByReflection
    void setFocusHandlingEnabled(String enabled);

    /**
     * Each constant carries the lowercase string that toString returns and getValueOf accepts.
     */
    enum EventType {
        EVENT("event"),
        VIEW("view");

        private final String event;

        EventType(final String event) {
            this.event = event;
        }

        /**
         * Only the exact, case-sensitive "event" maps to EVENT. Every other string, including
         * typos, falls back to VIEW. A null argument throws NullPointerException, because equals
         * is called on it.
         */
        public static EventType getValueOf(String eventTypeString){
            if(eventTypeString.equals(EventType.EVENT.toString())) {
                return EventType.EVENT;
            } else {
                return EventType.VIEW;
            }
        }

        /**
         * Returns the lowercase value rather than the constant name, so
         * EventType.valueOf(toString()) throws IllegalArgumentException. Use getValueOf to parse
         * it back.
         */
        @Override
        public String toString() {
            return this.event;
        }
    }

    ;
}
