/*
 * Static helpers that act on a Renderable, most forwarding reads and writes to the object from its
 * getRenderDelegate. The larger parts turn tracking configuration maps into analytics calls:
 * setTrackingConfigFromJSON parses and stores a config, then posts it on the EventBus or hands it
 * to publishViewTracking, which routes EVENT configs to publishEvent and builds View events with
 * optional enrichment data from the renderable's JSON. Other helpers move focus between
 * renderables and their direct child views, pass lifecycle calls down one level of the view tree,
 * find the owning Activity, and start refreshes or renders through the delegate.
 */
package com.quaravex.nitro.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.analytics.AnalyticsEvent;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.model.NavigationConfiguration;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.RenderableCell;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static methods; each takes the Renderable it works on as the first parameter, and
 * these helpers keep no state of their own, so anything set through them is stored on that
 * renderable's delegate.
 */
public final class RenderableExtensionsKt {
    public static final boolean isLazyRenderingEnabled(Renderable renderable) {
        return renderable.getRenderDelegate().isLazyRenderingEnabled();
    }

    /**
     * Passes the raw string to the delegate unchanged; the Object-typed setStructureQueryParams
     * further down also forwards its argument as is, so any parsing happens inside the delegate.
     */
    public static final void setStructureQueryParamsFromString(Renderable renderable, String str) {
        renderable.getRenderDelegate().setStructureQueryParams(str);
    }

    /**
     * A null strJson does nothing. Otherwise the parsed map is stored on the delegate first, then
     * acted on: with automaticTracking true or absent, a config whose hasParams is true is posted
     * whole as an AnalyticsEvent on the default EventBus, and any other config goes to
     * publishViewTracking. An automaticTracking of false stores the config and publishes nothing.
     */
    public static final void setTrackingConfigFromJSON(Renderable renderable, String strJson) {
        if (strJson != null) {
            Gson gson = Utils.getGson();
            JsonObject trackingJson = gson.fromJson(strJson, JsonObject.class);
            HashMap<String, Object> trackingConfig = Utils.toMap(trackingJson);
            renderable.getRenderDelegate().setTrackingConfig(trackingConfig);
            // A missing automaticTracking key counts as enabled because the default passed is
            // true, while hasParams defaults to false.
            boolean isAutomaticTrackingEnabled = Utils.getBooleanValue(trackingConfig, "automaticTracking", true);
            if (isAutomaticTrackingEnabled) {
                boolean containsValidTrackingData = Utils.getBooleanValue(trackingConfig, "hasParams", false);
                if (containsValidTrackingData) {
                    EventBus.getDefault().post(new AnalyticsEvent(trackingConfig));
                } else {
                    // Reads the config back from the delegate instead of using the local map, so
                    // whatever the delegate now holds is what gets tracked.
                    publishViewTracking(renderable, renderable.getRenderDelegate().getTrackingConfig());
                }
            }
        }
    }

    // Cells inside a list are not treated as standalone items.
    public static boolean isStandaloneItem(Renderable renderable) {
        return !(renderable instanceof RenderableCell);
    }

    /**
     * A View event is published only when both category and title are non-null; payloadStr may be
     * null. The callback given to the factory ignores its bundle, and the second argument to
     * publish is the same fixed 1 that publishEvent replaces when eventIntent is present.
     */
    public static void publishPageView(String strPageTitle, String strPageCategory, String payloadStr) {

        if (strPageCategory != null && strPageTitle != null) {

            AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.View,
                    null, strPageCategory, strPageTitle, payloadStr, bundle -> Unit.INSTANCE), 1);
        }
    }

    /**
     * Both keys must be present. The casts throw ClassCastException if pageTitle, pageCategory or
     * eventValue holds something other than a String, and a key mapped to null reaches
     * publishPageView, which then drops the event.
     */
    public static final void publishPageViewFromMap(final HashMap<String, Object> trackingConfig) {
        if (trackingConfig != null && trackingConfig.containsKey("pageTitle") &&
                trackingConfig.containsKey("pageCategory")) {
            String pageTitle = (String) trackingConfig.get("pageTitle");
            String pageCategory = (String) trackingConfig.get("pageCategory");
            String label = (String) trackingConfig.get("eventValue");

            publishPageView(pageTitle, pageCategory, label);
        }
    }

    /**
     * Picks between event and page-view tracking. eventType falls back to the string of VIEW, so a
     * config without that key is treated as a page view; an EVENT config is handed whole to
     * publishEvent and none of the page-view steps run.
     */
    public static void publishViewTracking(Renderable renderable, final HashMap<String, Object> trackingConfig) {
        Renderable.EventType eventType = Renderable.EventType.getValueOf(Utils.getValue(trackingConfig, "eventType", Renderable.EventType.VIEW.toString()).toString());

        if (eventType == Renderable.EventType.EVENT) {
            publishEvent(trackingConfig);
            return;
        }

        if (trackingConfig != null) {
            String pageTitle = (String) trackingConfig.get("pageTitle");
            String pageCategory = (String) trackingConfig.get("pageCategory");
            String payloadStr = (String) trackingConfig.get("eventValue");

            // A page view needs both pageTitle and pageCategory; without them nothing is
            // published.
            if (pageTitle != null && pageCategory != null) {
                // Optional enrichment: payload holds a mapping from key paths to analytics keys,
                // and pathToData locates the object those paths are read from. With pathToData P
                // and mapping {K: "itemId"}, the value found at K inside the object at P is added
                // under itemId.
                Map<String, Object> pageEnrichmentDataMap = (Map<String, Object>) trackingConfig.get("payload");
                HashMap<String, Object> enrichmentData = null;

                if (pageEnrichmentDataMap != null) {
                    Map<String, String> payloadMap = (Map<String, String>) pageEnrichmentDataMap.get("mapping");
                    if (!Utils.isNullOrEmpty(payloadMap)) {
                        String pathToData = (String) pageEnrichmentDataMap.get("pathToData");
                        if (!TextUtils.isEmpty(pathToData)) {

                            // The renderable's own stored JSON is the source; if none is set, or
                            // pathToData does not lead to a JSON object, enrichmentData stays null
                            // and the event goes out without enrichment.
                            JsonObject rootElement = renderable.getRenderDelegate().getJson();
                            if (rootElement != null) {
                                JsonElement dataObj = Utils.getObjectForKeyPath(rootElement, pathToData);
                                if (dataObj instanceof JsonObject) {
                                    JsonObject dataObject = dataObj.getAsJsonObject();

                                    // The map is created once the data object is found, even if no
                                    // mapping entry matches, so an empty map is converted to a
                                    // bundle rather than null being passed.
                                    enrichmentData = new HashMap<>();
                                    for (Map.Entry<String, String> entry : payloadMap.entrySet()) {
                                        String pathInfo = entry.getKey();
                                        String analyticsKey = entry.getValue();
                                        // Entries whose path resolves to nothing are skipped;
                                        // getAsString expects a value Gson can render as a string,
                                        // such as a primitive, and throws for a JSON object.
                                        JsonElement value = Utils.getObjectForKeyPath(dataObject, pathInfo);
                                        if (value != null) {
                                            enrichmentData.put(analyticsKey, value.getAsString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // PayloadBundleAppender is given null when no enrichment was built.
                Bundle viewEnrichmentDataMap = (enrichmentData != null) ? ExtensionsKt.toBundle(enrichmentData) : null;

                AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.View,
                        null, pageCategory, pageTitle, payloadStr, new PayloadBundleAppender(viewEnrichmentDataMap)), 1);
            }
        }
    }

    /**
     * Fetches a nested event config under strKey: a HashMap value is used directly, anything else
     * is turned into text with String.valueOf and handed to Utils.toMap. A null config or missing
     * key publishes nothing; a key mapped to null becomes the text "null" before conversion.
     */
    public static final void publishEventFromKey(HashMap<String, Object> trackingConfig, String strKey) {
        if (trackingConfig == null) return;
        if (trackingConfig.containsKey(strKey)) {
            HashMap<String, Object> eventMap;
            if (trackingConfig.get(strKey) instanceof HashMap<?, ?>) {
                eventMap = (HashMap<String, Object>) trackingConfig.get(strKey);
            } else {
                String value = String.valueOf(trackingConfig.get(strKey));
                eventMap = Utils.toMap(value);
            }
            publishEvent(eventMap);
        }
    }

    /**
     * Requires eventCategory and eventTitle. Values go through String.valueOf, so non-string
     * values are accepted and a key mapped to null yields "null". eventIntent, when present, is
     * parsed as hexadecimal and replaces the default 1 as the second argument to publish: "1f"
     * gives 31, "ff" gives 255, and text that is not hex makes parseInt throw
     * NumberFormatException.
     */
    public static final void publishEvent(HashMap<String, Object> trackingConfig) {
        if (trackingConfig == null) return;
        if (trackingConfig.containsKey("eventCategory") &&
                trackingConfig.containsKey("eventTitle")) {
            String label = null;

            if (trackingConfig.containsKey("eventValue"))
                label = String.valueOf(trackingConfig.get("eventValue"));
            String hashCode = null;

            if (trackingConfig.containsKey("eventIntent"))
                hashCode = String.valueOf(trackingConfig.get("eventIntent"));

            AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.Event,
                    null, String.valueOf(trackingConfig.get("eventCategory")),
                    String.valueOf(trackingConfig.get("eventTitle")), label, bundle -> Unit.INSTANCE),
                    hashCode != null ? Integer.parseInt(hashCode, 16) : 1);
        }
    }


    /**
     * Reached through reflection with string attribute values; Utils.isTrue decides the boolean,
     * and the result goes through the renderable's own setLazyRenderingEnabled rather than
     * straight to the delegate. The other FromString setters below work the same way.
     */
    @UsedByReflection
    public static final void setLazyRenderingEnabledFromString(Renderable renderable, String str) {
        renderable.setLazyRenderingEnabled(Utils.isTrue(str));
    }

    public static final void setLazyRenderingEnabled(Renderable renderable, boolean enabled) {
        renderable.getRenderDelegate().setLazyRenderingEnabled(enabled);
    }

    @UsedByReflection
    public static final void setLazyRenderOnEventFromString(Renderable renderable, String str) {
        renderable.setLazyRenderOnEvent(Utils.isTrue(str));
    }

    public static final boolean isLazyRenderOnEvent(Renderable renderable) {
        return renderable.getRenderDelegate().isLazyRenderOnEvent();
    }

    public static final void setLazyRenderOnEvent(Renderable renderable, boolean enabled) {
        renderable.getRenderDelegate().setLazyRenderOnEvent(enabled);
    }

    public static final void setHasBack(Renderable renderable, String str) {
        renderable.getRenderDelegate().setHasBack(str);
    }

    public static final String getHasBack(Renderable renderable) {
        return renderable.getRenderDelegate().getHasBack();
    }

    public static final boolean isInFocus(Renderable renderable) {
        return renderable.getRenderDelegate().isInFocus();
    }

    @UsedByReflection
    public static final void setFocusHandlingEnabledFromString(Renderable renderable, String str) {
        renderable.setFocusHandlingEnabled(Utils.isTrue(str));
    }

    public static final void setFocusHandlingEnabled(Renderable renderable, boolean enabled) {
        renderable.getRenderDelegate().setFocusHandlingEnabled(enabled);
    }

    /**
     * Builds a structure URL from the root structure name and structure id, and refreshes with it,
     * passing the default parameters for the "structure" service as the single extra argument. In
     * the parameter order of the refreshWithURL helpers below, the flags are extractV2Layout true,
     * clearData false, useCache true and showProgress true; the callback ignores its result.
     */
    public static final void refreshStructure(Renderable renderable) {
        String baseUrl;
        Map map = APIManager.getDefaultParamsForService("structure");
        baseUrl = Utils.getUniqueStructureUrl("structureref", renderable.getRootStructureName(), "fragment", renderable.getStructureId());
        renderable.refreshWithURL(baseUrl, Boolean.TRUE, false, true, true, result -> { }, new Object[]{map});

    }

    public static final void setCurrentViewInFocus(Renderable renderable, Focusable focusable) {
        renderable.getRenderDelegate().setCurrentViewInFocus(focusable);
    }

    public static final Focusable getCurrentViewInFocus(Renderable renderable) {
        return renderable.getRenderDelegate().getCurrentViewInFocus();
    }

    public static final void setStructureCustomScheme(Renderable renderable, String str) {
        renderable.getRenderDelegate().setStructureCustomScheme(str);
    }

    public static final String getStructureCustomScheme(Renderable renderable) {
        return renderable.getRenderDelegate().getStructureCustomScheme();
    }

    public static final void setRootStructureName(Renderable renderable, String str) {
        renderable.getRenderDelegate().setRootStructureName(str);
    }

    public static final String getRootStructureName(Renderable renderable) {
        return renderable.getRenderDelegate().getRootStructureName();
    }

    public static final void setStructureName(Renderable renderable, String str) {
        renderable.getRenderDelegate().setStructureName(str);
    }

    public static final String getStructureName(Renderable renderable) {
        return renderable.getRenderDelegate().getStructureName();
    }

    public static final void setStructureId(Renderable renderable, String str) {
        renderable.getRenderDelegate().setStructureId(str);
    }

    public static final String getStructureId(Renderable renderable) {
        return renderable.getRenderDelegate().getStructureId();
    }

    public static final void setStructureQueryParams(Renderable renderable, Object queryParams) {
        renderable.getRenderDelegate().setStructureQueryParams(queryParams);
    }

    /**
     * The threshold goes in as text and comes back as an int, so the conversion is done by the
     * delegate.
     */
    public static final void setVisibilityPercentageThreshold(Renderable renderable, String str) {
        renderable.getRenderDelegate().setVisibilityPercentageThreshold(str);
    }

    public static final int getVisibilityPercentageThreshold(Renderable renderable) {
        return renderable.getRenderDelegate().getVisibilityPercentageThreshold();
    }

    public static final HashMap getStructureQueryParams(Renderable renderable) {
        return renderable.getRenderDelegate().getStructureQueryParams();
    }

    public static final HashMap getTrackingConfig(Renderable renderable) {
        return renderable.getRenderDelegate().getTrackingConfig();
    }

    /**
     * Only renderables that are Views get a tag; for any other the string is dropped. The tag is
     * also written to the debug log.
     */
    public static final void setViewTag(Renderable renderable, String str) {
        if (renderable instanceof View) {
            LoggerManager.debug("ViewTag : " + str);
            ((View) renderable).setTag(str);
        }
    }

    /**
     * Returns null for non-views and for tags that are not Strings.
     */
    public static final String getStringViewTag(Renderable renderable) {
        if (renderable instanceof View) {
            View view = (View) renderable;
            if (view.getTag() instanceof String) {
                return (String) view.getTag();
            }
        }
        return null;
    }

    /**
     * The regex escapes the dot, so the split is on literal dots: "header.title" gives ["header",
     * "title"]. A null path yields null.
     */
    public static final String[] splitViewTagPath(Renderable renderable, String str) {
        if (str == null) return null;
        return str.split("\\.");
    }

    // Looks up the view tagged with the last segment of the tag path.
    public static final View findViewByTagPath(Renderable renderable, String str) {
        // The path comes from the renderable's getViewTagPath, and only its last segment is
        // searched, from this view down through findViewWithTag. So "header.title" finds the first
        // view tagged "title", whether or not it sits under one tagged "header".
        if (renderable instanceof View) {
            String[] splitTagPath = renderable.getViewTagPath(str);
            if (splitTagPath != null && splitTagPath.length != 0) {
                return ((View) renderable).findViewWithTag(splitTagPath[splitTagPath.length - 1]);
            } else {
                return null;
            }
        }
        return null;

    }

    public static final void setClickUrl(Renderable renderable, String str) {
        renderable.getRenderDelegate().setClickUrl(str);
    }

    public static final String getClickUrl(Renderable renderable) {
        return renderable.getRenderDelegate().getClickUrl();
    }

    public static final void setClickUrlParams(Renderable renderable, String str) {
        renderable.getRenderDelegate().setClickUrlParams(str);
    }

    public static final String getClickUrlParams(Renderable renderable) {
        return renderable.getRenderDelegate().getClickUrlParams();
    }

    public static final void setLocalProvider(Renderable renderable, String str) {
        renderable.getRenderDelegate().setLocalProvider(str);
    }

    public static final String getLocalProvider(Renderable renderable) {
        return renderable.getRenderDelegate().getLocalProvider();
    }

    public static final APIManager getApiManager(Renderable renderable) {
        return renderable.getRenderDelegate().getAPIManager();
    }

    public static final DynamicRenderer.RenderState getRenderState(Renderable renderable) {
        return renderable.getRenderDelegate().getRenderState();
    }

    public static final void setQueryParameters(Renderable renderable, HashMap hashMap) {
        renderable.getRenderDelegate().setQueryParameters(hashMap);
    }

    public static final HashMap getQueryParameters(Renderable renderable) {
        return renderable.getRenderDelegate().getQueryParameters();
    }

    /**
     * setJson accepts any Object while getJson returns a JsonObject, so turning other inputs into
     * JSON is left to the delegate.
     */
    public static final void setJson(Renderable renderable, Object json) {
        renderable.getRenderDelegate().setJson(json);
    }

    public static final JsonObject getJson(Renderable renderable) {
        return renderable.getRenderDelegate().getJson();
    }

    /**
     * Clears the focus flag first, then reports a null capture so no child is left recorded as
     * holding focus.
     */
    public static final void releaseFocus(Renderable renderable) {
        renderable.setInFocus(false);
        renderable.onNewFocusCaptured(null);
    }

    /**
     * The flag is set before deliverFocusToChildren runs, so anything it checks already sees this
     * renderable in focus.
     */
    public static final void captureFocus(Renderable renderable) {
        renderable.setInFocus(true);
        renderable.deliverFocusToChildren(renderable);
    }

    /**
     * Scans only the direct children of container, in child order. The first child that is a
     * Renderable with focus handling enabled is reported to renderable and the scan stops; the
     * cast assumes that child is also Focusable and throws ClassCastException otherwise. A
     * container that is not a ViewGroup, or one with no match, triggers no call.
     */
    public static final void captureFirstFocusableChild(Renderable renderable, Renderable container) {

        if (!(container instanceof ViewGroup)) {
            return;
        } else {
            for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
                View childAt = ((ViewGroup) container).getChildAt(i);
                if ((childAt instanceof Renderable)) {
                    if (!((Renderable) childAt).isFocusHandlingEnabled()) {
                        continue;
                    }
                    renderable.onNewFocusCaptured((Focusable) childAt);
                    return;
                }
            }
        }

    }

    /**
     * Only direct children are visited; views that are not Renderable are skipped. pauseChildren,
     * startChildren, resumeChildren and stopChildren below use the same single-level walk for
     * their lifecycle calls.
     */
    public static final void destroyChildren(Renderable renderable) {
        if (!(renderable instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) renderable).getChildCount(); i++) {
            View view = ((ViewGroup) renderable).getChildAt(i);
            if (!(view instanceof Renderable)) {
                continue;
            }
            ((Renderable) view).onDestroyActivity();
        }
    }

    /**
     * For views the flag counts only while the view is VISIBLE, so an INVISIBLE or GONE view
     * reports false even with handling enabled; other renderables use the flag alone.
     */
    public static final boolean isFocusHandlingActive(Renderable renderable) {
        if (renderable instanceof View) {
            return (renderable.getRenderDelegate().isFocusHandlingEnabled() && (((View) renderable).getVisibility() == View.VISIBLE));
        }
        return renderable.getRenderDelegate().isFocusHandlingEnabled();
    }

    /**
     * Does nothing once the activity is finished, for a null string, or when canViewSetNavigation
     * refuses. Every backslash is stripped before parsing, which turns escaped JSON such as
     * {\"json\":[...]} into parseable text but also removes backslashes inside values. Only a
     * non-empty array under "json" is posted as a NavigationConfiguration; a "json" value that is
     * not an array makes getAsJsonArray throw IllegalStateException.
     */
    public static final void publishNavigationEvent(Renderable renderable, String navigationStr) {
        LoggerManager.debug("Renderable %s", "has navigation: " + navigationStr);
        if (!renderable.isActivityFinished() && navigationStr != null) {
            boolean canApplyBottomNavigationConfig = renderable.canViewSetNavigation();
            if (canApplyBottomNavigationConfig) {
                Gson gson = Utils.getGson();
                String cleanNavigationStr = navigationStr.replace("\\", "");
                JsonObject navigationJson = gson.fromJson(cleanNavigationStr, JsonObject.class);
                if (navigationJson != null) {
                    if (navigationJson.has("json")) {
                        JsonArray mJsonArray = navigationJson.get("json").getAsJsonArray();
                        if (mJsonArray.size() > 0) {
                            EventBus.getDefault().post(new NavigationConfiguration(mJsonArray));
                        }
                    }
                }
            }
        }
    }

    public static final void setInFocus(Renderable renderable, boolean inFocus) {
        renderable.getRenderDelegate().setInFocus(inFocus);
    }

    public static final void pauseChildren(Renderable renderable) {
        if (!(renderable instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) renderable).getChildCount(); i++) {
            View childAt = ((ViewGroup) renderable).getChildAt(i);
            if (!(childAt instanceof Renderable)) continue;
            ((Renderable) childAt).onPauseActivity();
        }
    }

    public static final void startChildren(Renderable renderable) {
        if (!(renderable instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) renderable).getChildCount(); i++) {
            View childAt = ((ViewGroup) renderable).getChildAt(i);
            if (!(childAt instanceof Renderable)) continue;
            ((Renderable) childAt).onStartActivity();
        }

    }

    public static final void resumeChildren(Renderable renderable) {
        if (!(renderable instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) renderable).getChildCount(); i++) {
            View childAt = ((ViewGroup) renderable).getChildAt(i);
            if (!(childAt instanceof Renderable)) continue;
            ((Renderable) childAt).onResumeActivity();
        }
    }

    public static final void stopChildren(Renderable renderable) {
        if (!(renderable instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) renderable).getChildCount(); i++) {
            View childAt = ((ViewGroup) renderable).getChildAt(i);
            if (!(childAt instanceof Renderable)) continue;
            ((Renderable) childAt).onStopActivity();
        }
    }

    public static final void noOpRenderable(Renderable renderable) {
    }

    public static final void noOpRenderableWithValue(Renderable renderable, Object value) {
    }

    /**
     * Whatever the event carries, any RenderLazyViewsEvent leads to the renderable's lazyRender.
     */
    public static final void renderLazyViews(final Renderable renderable, final RenderLazyViewsEvent it) {
        renderable.lazyRender();
    }

    public static final void refreshWithURL(Renderable renderable, String str, Boolean extractV2Layout, Renderable.RenderCallback renderCallback, Object... args) {
        renderable.getRenderDelegate().refreshWithURL(str, extractV2Layout, renderCallback, args);
    }

    public static final void refreshWithURL(Renderable renderable, String str, Boolean extractV2Layout, boolean clearData, Renderable.RenderCallback renderCallback, Object... args) {
        renderable.getRenderDelegate().refreshWithURL(str, extractV2Layout, clearData, renderCallback, args);
    }

    /**
     * Passes null for the JSON slot of the delegate's widest refreshWithURL; the next overload
     * supplies that JsonObject explicitly.
     */
    public static final void refreshWithURL(Renderable renderable, String str, Boolean extractV2Layout, boolean clearData, boolean useCache, boolean showProgress, Renderable.RenderCallback renderCallback, Object... args) {
        renderable.getRenderDelegate().refreshWithURL(str, extractV2Layout, clearData, useCache, showProgress, null, renderCallback, args);
    }

    public static final void refreshWithURL(Renderable renderable, String str, Boolean extractV2Layout, boolean clearData, boolean useCache, boolean showProgress, JsonObject json, Renderable.RenderCallback renderCallback, Object... args) {
        renderable.getRenderDelegate().refreshWithURL(str, extractV2Layout, clearData, useCache, showProgress, json, renderCallback, args);
    }

    /**
     * onFinishRender runs as soon as the delegate's render call returns, not from renderCallback;
     * the other two overloads keep the same order.
     */
    public static final void renderAndFinish(Renderable renderable, String str, Renderable.RenderCallback renderCallback) {
        renderable.getRenderDelegate().render(str, renderCallback);
        renderable.onFinishRender();

    }

    public static final void renderAndFinish(Renderable renderable, String str, boolean forceRender, Renderable.RenderCallback renderCallback) {
        renderable.getRenderDelegate().render(str, forceRender, renderCallback);
        renderable.onFinishRender();
    }

    public static final void renderAndFinish(Renderable renderable, String str, boolean forceRender, JsonObject json, Renderable.RenderCallback renderCallback) {
        renderable.getRenderDelegate().render(str, forceRender, json, renderCallback);
        renderable.onFinishRender();
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until an Activity appears; reaching a
     * context that is not a ContextWrapper ends the walk with null. Only the view's context is
     * used.
     */
    public static final Activity findActivity(Renderable renderable, View view) {
        Context context;
        context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A view with no activity, or a fragment whose getActivity is null, counts as finished, as
     * does a finishing activity. Any renderable that is not a View, Fragment or Activity is always
     * reported as finished.
     */
    public static final boolean isRenderableFinished(Renderable renderable) {
        boolean finished = false;
        if (renderable instanceof View) {
            Activity activity = renderable.getActivity((View) renderable);
            if (activity == null || activity.isFinishing()) {
                finished = true;
            }
            return finished;
        } else if (renderable instanceof Fragment) {
            Fragment fragment = (Fragment) renderable;
            if ((fragment.getActivity() == null) || fragment.getActivity().isFinishing()) {
                finished = true;
            }
            return finished;
        } else if (renderable instanceof Activity) {
            Activity activity = (Activity) renderable;
            return activity.isFinishing();
        } else {
            return true;
        }
    }

    /**
     * Without trackingEventCategory no event is sent. Otherwise an Event with that category and
     * the given title is built, appendArticleDetails adds data from trackingConfig, and the result
     * is published.
     */
    public static void publishArticleEvent(HashMap<String, Object> trackingConfig, String title) {
        if (trackingConfig.containsKey("trackingEventCategory")) {
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(EventType.Event, null,
                    String.valueOf(trackingConfig.get("trackingEventCategory")), title, null,
                    bundle -> Unit.INSTANCE), trackingConfig), 1);
        }
    }

    // Copies every String value of source into target.
    public static Unit copyStringExtras(Bundle source, Bundle target) {
        if (source == null) {
            return Unit.INSTANCE;
        }
        for (String key : source.keySet()) {
            // Bundle.getString gives null for keys whose value is not a String, so those are
            // skipped along with null values; a key already in target is overwritten.
            String value = source.getString(key);
            if (value == null) {
                continue;
            }
            target.putString(key, value);
        }
        return Unit.INSTANCE;
    }

    /**
     * Delegates to copyStringExtras, so a null source leaves target untouched.
     */
    public static Unit mergeStringExtras(Bundle source, Bundle target) {
        return copyStringExtras(source, target);
    }
}
