/*
 * Turns a DrawerLayout into a Renderable for the dynamic rendering system, with almost every
 * Renderable, Refreshable and reload method forwarding to RenderableExtensionsKt,
 * ReloadPropertyHelper, ViewPropertyBinder or EmptyViewUtils with this view as the receiver. After
 * inflation it creates the DynamicRenderer, finds the navigation view, and registers a drawer
 * listener and a back-press callback with the hosting AppCompatActivity. The listener enables the
 * back callback while the drawer is open and reports the checked menu item each time the drawer
 * opens. render(url, callback) hands off to the renderer, then looks up a toolbar and attaches an
 * ActionBarDrawerToggle. While attached to a window it listens on the event bus for DrawerEvent
 * values that open or close the start drawer.
 */
package com.quaravex.nitro.templates;

import com.google.gson.JsonObject;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler;
import com.quaravex.nitro.interfaces.ReloadPropertyHelper;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import focus.FocusCaptureHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own refresh view and reports the child with android.R.id.empty as its empty view.
 * State such as structure name, tags, focus and JSON is read and written through the extension
 * helpers, not through fields of this class.
 */
public class RenderableNavigationDrawer extends DrawerLayout implements Renderable, Refreshable, ReloadOnPropertyChangeHandler {

    private static final String TAG = RenderableNavigationDrawer.class.getSimpleName();

    /**
     * Set only by setAlwaysReload, so it stays false until that is called with text
     * Boolean.valueOf accepts as true.
     */
    private boolean alwaysReload;
    /**
     * Null until setReloadChangeProperties is called, and getReloadChangeProperties returns it
     * unchanged, so callers can receive null.
     */
    private HashMap<Property, Integer> mReloadChangeProperties;

    /**
     * Found by R.id.dynamic_navigation_view in onFinishInflate and null before then or when no
     * such child exists; the width listener, setNavigationMenu and setNavigationMenuHeader use it
     * directly, while trackEventDrawerOpened checks it first.
     */
    private DynamicNavigationView navigationView;
    private Toolbar toolbar;
    /**
     * Fraction of this drawer's width given to the navigation view; 0 leaves the navigation view's
     * own layout width alone.
     */
    private float navigationViewWidthPercents = 0;

    /**
     * Assigned by initDynamicRenderer, which onFinishInflate calls; a drawer built in code stays
     * null here until that call, and render(url, callback) dereferences it.
     */
    public DynamicRenderer mRenderDelegate = null;

    /**
     * The initializer runs during construction, before any child drawer exists, so isDrawerOpen
     * reports false and the callback starts disabled; while enabled, a back press closes the start
     * drawer instead of reaching the activity's other handlers.
     */
    private OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(isDrawerOpen(Gravity.START)) {
        @Override
        public void handleOnBackPressed() {
            closeDrawer(GravityCompat.START);
        }
    };

    /**
     * Keeps the back callback in step with the drawer; slide offsets and drag state changes are
     * ignored.
     */
    private DrawerListener drawerListener = new DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            // Enabled only while open, so back presses are taken by the drawer alone; each opening
            // also publishes a menu-visit analytics event.
            onBackPressedCallback.setEnabled(true);
            trackEventDrawerOpened();
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            // Disabling returns back presses to the dispatcher's other callbacks once the drawer
            // is shut.
            onBackPressedCallback.setEnabled(false);
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Built from code with no attribute set, so initAttrs is skipped and the width fraction stays
     * 0.
     */
    public RenderableNavigationDrawer(Context context) {
        super(context);
        _init();
    }

    public RenderableNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        _init();
    }

    public RenderableNavigationDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        _init();
    }

    /**
     * Reads navigationViewWidthPercents from XML, defaulting to 0; recycle sits in finally so the
     * TypedArray is released even if the setter throws. The setter runs before navigationView is
     * found, but its listener only reads that field at the first layout pass.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RenderableNavigationDrawer, 0, 0);
        try {
            setNavigationViewWidthPercents(array.getFloat(R.styleable.RenderableNavigationDrawer_navigationViewWidthPercents, 0));
        } finally {
            array.recycle();
        }
    }

    private void _init() {

    }

    /**
     * Replaces any earlier delegate on each call; onFinishInflate calls it before anything else
     * there.
     */
    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, getContext());
    }

    /**
     * The refreshWithURL overloads differ only in which flags they pass along; each forwards its
     * arguments unchanged with this view as the receiver.
     */
    @Override
    public void refreshWithURL(String jsonURL, Boolean pt, Renderable.RenderCallback finish, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, jsonURL, pt, finish, args);
    }

    @Override
    public void refreshWithURL(String jsonURL, Boolean pt, boolean parseLocally, Renderable.RenderCallback finish, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, jsonURL, pt, parseLocally, finish, args);
    }

    @Override
    public void refreshWithURL(String jsonURL, Boolean pt, boolean showError, boolean parseLocally, boolean refreshScroll, Renderable.RenderCallback finish, Object... args) {
        RenderableExtensionsKt.refreshWithURL(this, jsonURL, pt, showError, parseLocally, refreshScroll, finish, args);
    }

    /**
     * findViewById searches this view and its descendants and returns null when none carries
     * android.R.id.empty.
     */
    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public void showRefreshView(boolean show) {

    }

    @Override
    public boolean canViewSetNavigation() {
        return RenderableExtensionsKt.isStandaloneItem(this);
    }

    @Override
    public void setNavigation(String navigation) {
        RenderableExtensionsKt.publishNavigationEvent(this, navigation);
    }

    /**
     * The drawer serves as its own refresh view; showRefreshView above leaves it unchanged.
     */
    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    @Override
    public void refreshWithURL(String jsonURL, Boolean pt, boolean showError, boolean parseLocally, boolean isJSON, JsonObject json, Renderable.RenderCallback renderChainFinished, Object... extraData) {
        RenderableExtensionsKt.refreshWithURL(this, jsonURL, pt, showError, parseLocally, isJSON, json, renderChainFinished, extraData);
    }

    @Override
    public Map<Property, Integer> getReloadChangeProperties() {
        return mReloadChangeProperties;
    }

    @Override
    public void handleReloadWithAndCondition(Property property) {
        ReloadPropertyHelper.applyPropertyChange(this, property);
    }

    @Override
    public View getViewByViewTagPath(String originalViewPath) {
        return RenderableExtensionsKt.findViewByTagPath(this, originalViewPath);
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
    public HashMap getStructureQueryParams() { return RenderableExtensionsKt.getStructureQueryParams(this); }

    @Override
    public HashMap getQueryParameters() {
        return RenderableExtensionsKt.getQueryParameters(this);
    }

    @Override
    public String getStructureId() {
        return RenderableExtensionsKt.getStructureId(this);
    }

    @Override
    public HashMap getTrackingConfig() {
        return RenderableExtensionsKt.getTrackingConfig(this);
    }

    @Override
    public void setTrackingConfig(String trackingConfig) {
        RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingConfig);
    }

    @Override
    public String getViewTag() {
        return RenderableExtensionsKt.getStringViewTag(this);
    }

    @Override
    public String[] getViewTagPath(String viewTag) {
        return RenderableExtensionsKt.splitViewTagPath(this, viewTag);
    }

    /**
     * Focus state goes through the extension helpers, except onNewFocusCaptured, which goes to
     * FocusCaptureHandler.
     */
    @Override
    public com.quaravex.nitro.templates.interfaces.Focusable getCurrentViewInFocus() {
        return RenderableExtensionsKt.getCurrentViewInFocus(this);
    }

    @Override
    public void setCurrentViewInFocus(com.quaravex.nitro.templates.interfaces.Focusable currentViewInFocus) {
        RenderableExtensionsKt.setCurrentViewInFocus(this, currentViewInFocus);
    }

    @Override
    public void onCapturedFocus() {
        RenderableExtensionsKt.captureFocus(this);
    }

    @Override
    public void onLostFocus() {
        RenderableExtensionsKt.releaseFocus(this);
    }

    @Override
    public void onNewFocusCaptured(com.quaravex.nitro.templates.interfaces.Focusable lastFocusable) {
        FocusCaptureHandler.onNewFocusCaptured(this, lastFocusable);
    }

    /**
     * The String overload hands the raw text to a helper for interpretation; the boolean overload
     * below sets the value directly.
     */
    @Override
    public void setFocusHandlingEnabled(String focusHandlingEnabled) {
        RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, focusHandlingEnabled);
    }

    @Override
    public void setFocusHandlingEnabled(boolean focusHandlingEnabled) {
        RenderableExtensionsKt.setFocusHandlingEnabled(this, focusHandlingEnabled);
    }

    @Override
    public boolean isFocusHandlingEnabled() {
        return RenderableExtensionsKt.isFocusHandlingActive(this);
    }

    @Override
    public void setStructureQueryParams(Object qp) {
        RenderableExtensionsKt.setStructureQueryParams(this, qp);
    }

    @Override
    public void setStructureQueryParams(String qpString) {
        RenderableExtensionsKt.setStructureQueryParamsFromString(this, qpString);
    }

    @Override
    public void setStructureCustomScheme(String structureCustomScheme) {
        RenderableExtensionsKt.setStructureCustomScheme(this, structureCustomScheme);
    }

    @Override
    public void setQueryParameters(HashMap queryParams) {
        RenderableExtensionsKt.setQueryParameters(this, queryParams);
    }

    @Override
    public void setStructureId(String structureId) {
        RenderableExtensionsKt.setStructureId(this, structureId);
    }

    @Override
    public void setStructureName(String structureName) {
        RenderableExtensionsKt.setStructureName(this, structureName);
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
    public boolean isLazyRenderingEnabled() {
        return RenderableExtensionsKt.isLazyRenderingEnabled(this);
    }

    @Override
    public void setLazyRenderingEnabled(String lazyRenderingEnable) {
        RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, lazyRenderingEnable);
    }

    @Override
    public void setLazyRenderingEnabled(boolean lazyRenderingEnabled) {
        RenderableExtensionsKt.setLazyRenderingEnabled(this, lazyRenderingEnabled);
    }

    @Override
    public boolean isLazyRenderOnEvent() {
        return RenderableExtensionsKt.isLazyRenderOnEvent(this);
    }

    @Override
    public void setLazyRenderOnEvent(String lazyRenderOnEventString) {
        RenderableExtensionsKt.setLazyRenderOnEventFromString(this, lazyRenderOnEventString);
    }

    @Override
    public void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        RenderableExtensionsKt.setLazyRenderOnEvent(this, lazyRenderOnEvent);
    }

    @Override
    public void setClickUrl(String clickUrl) {
        RenderableExtensionsKt.setClickUrl(this, clickUrl);
    }

    @Override
    public String getClickUrl() {
        return RenderableExtensionsKt.getClickUrl(this);
    }

    @Override
    public void setClickUrlParams(String clickUrlParams) {
        RenderableExtensionsKt.setClickUrlParams(this, clickUrlParams);
    }

    @Override
    public String getClickUrlParams() {
        return RenderableExtensionsKt.getClickUrlParams(this);
    }

    @Override
    public void setViewTag(String viewTag) {
        RenderableExtensionsKt.setViewTag(this, viewTag);
    }

    @Override
    public boolean isInFocus() {
        return RenderableExtensionsKt.isInFocus(this);
    }

    @Override
    public void setInFocus(boolean inFocus) {
        RenderableExtensionsKt.setInFocus(this, inFocus);
    }

    @Override
    public void onFinishRender() {
        RenderableExtensionsKt.noOpRenderable(this);
    }

    /**
     * Both overloads taking parseLocally go through renderAndFinish, unlike render(url, callback)
     * below, which calls the delegate directly and also sets up the toolbar toggle.
     */
    @Override
    public void render(String jsonURL, boolean parseLocally, Renderable.RenderCallback renderChainFinished) {
        RenderableExtensionsKt.renderAndFinish(this, jsonURL, parseLocally, renderChainFinished);
    }

    @Override
    public void render(String jsonURL, boolean parseLocally, JsonObject json, Renderable.RenderCallback renderChainFinished) {
        RenderableExtensionsKt.renderAndFinish(this, jsonURL, parseLocally, json, renderChainFinished);
    }

    @Override
    public JsonObject getJson() {
        return RenderableExtensionsKt.getJson(this);
    }

    @Override
    public void setJson(Object json) {
        RenderableExtensionsKt.setJson(this, json);
    }

    /**
     * Only this one-argument overload is redirected, so a view added this way becomes child 0 and
     * is drawn beneath existing children; addView calls that pass layout params or an index keep
     * their normal order.
     */
    @Override
    public void addView(View view) {
        // Insert as the first child
        super.addView(view, 0);
    }

    public float getNavigationViewWidthPercents() {
        return navigationViewWidthPercents;
    }

    /**
     * A value of 0 is only stored. Any other value registers a one-shot layout listener, and each
     * such call adds its own listener.
     */
    public void setNavigationViewWidthPercents(float navigationViewWidthPercents) {
        this.navigationViewWidthPercents = navigationViewWidthPercents;
        if (navigationViewWidthPercents != 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs at the next global layout, when getWidth is known; for example 0.75 on
                    // a 1080 px drawer gives 810 px, and the int cast truncates, so 0.75 on 1001
                    // px gives 750.
                    navigationView.getLayoutParams().width = (int) (navigationViewWidthPercents * getWidth());
                    // Removing itself makes the width apply once, so later size changes of the
                    // drawer do not recompute it.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Stores the caller's map by reference, so later changes the caller makes to it are seen here.
     */
    @Override
    public void setReloadChangeProperties(HashMap<Property, Integer> properties) {
        mReloadChangeProperties = properties;
    }

    @Override
    public void rerender(Object data) {
        RenderableExtensionsKt.noOpRenderableWithValue(this, data);
    }

    /**
     * True when the helper finds reload properties on this view.
     */
    @Override
    public boolean shouldReload() {
        return ReloadPropertyHelper.hasReloadProperties(this);
    }

    @Override
    public void setReloadOnChange(String reloadOnChange) {
        ReloadPropertyHelper.loadReloadProperties(this, reloadOnChange);
    }

    @Override
    public void sendReloadEvent() {
        ReloadPropertyHelper.postReloadFragmentEvent(this);
    }

    /**
     * From here the string property setters hand their raw values to ViewPropertyBinder with this
     * drawer as the target view.
     */
    @Override
    public void setAnimateLayoutChanges(String string) {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, string);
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
    public void setCollapseMode(String collapseMode) {
        ViewPropertyBinder.setCollapseModeOnView(this, collapseMode);
    }

    @Override
    public void setCoordinatorBehavior(String coordinatorBehavior) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, coordinatorBehavior);
    }

    @Override
    public void setElevation(String elevation) {
        ViewPropertyBinder.setElevationOnView(this, elevation);
    }

    @Override
    public void setGradientBackground(String gradientBackground) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, gradientBackground);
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
    public String getRootStructureName() {
        return RenderableExtensionsKt.getRootStructureName(this);
    }

    @Override
    public void setRootStructureName(String rootStructureName) {
        RenderableExtensionsKt.setRootStructureName(this, rootStructureName);
    }

    @Override
    public void lazyRender() {
        RenderableExtensionsKt.refreshStructure(this);
    }

    @Override
    public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableExtensionsKt.renderLazyViews(this, event);
    }

    @Override
    public void deliverFocusToChildren(Renderable mLazyRenderableStructure) {
        RenderableExtensionsKt.captureFirstFocusableChild(this, mLazyRenderableStructure);
    }

    @Override
    public DynamicRenderer.RenderState getRenderState() {
        return RenderableExtensionsKt.getRenderState(this);
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives true while
     * "yes", "1" or null give false.
     */
    @Override
    public void setAlwaysReload(String string) {
        this.alwaysReload = Boolean.valueOf(string);
    }

    @Override
    public boolean isAlwaysReload() {
        return alwaysReload;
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
    public void setMarginLeft(String marginLeft) {
        ViewPropertyBinder.setMarginLeftOnView(this, marginLeft);
    }

    @Override
    public void setPadding(String padding) {
        ViewPropertyBinder.setPaddingOnView(this, padding);
    }

    /**
     * The int overload applies one value to all sides, unlike the string overload above.
     */
    @Override
    public void setPadding(int padding) {
        ViewPropertyBinder.setPaddingAllOnView(this, padding);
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
    public void setPaddingLeft(String paddingLeft) {
        ViewPropertyBinder.setPaddingLeftOnView(this, paddingLeft);
    }

    @Override
    public void setPaddingBottom(int paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

    /**
     * The int left and right overloads go to the start and end helpers, while their string
     * counterparts go to the left and right helpers.
     */
    @Override
    public void setPaddingLeft(int paddingLeft) {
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
    public void setDimenPaddingEnd(String dimenPaddingEnd) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, dimenPaddingEnd);
    }

    @Override
    public void setDimenPaddingStart(String dimenPaddingStart) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, dimenPaddingStart);
    }

    @Override
    public void setDimenHeight(String dimenHeight) {
        ViewPropertyBinder.setDimenHeightOnView(this, dimenHeight);
    }

    @Override
    public void setDimenWidth(String dimenWidth) {
        ViewPropertyBinder.setDimenWidthOnView(this, dimenWidth);
    }

    @Override
    public void setHeight(String height) {
        ViewPropertyBinder.setHeightOnView(this, height);
    }

    @Override
    public void setWidth(String width) {
        ViewPropertyBinder.setWidthOnView(this, width);
    }

    @Override
    public void setScrollFlags(String scrollFlags) {
        ViewPropertyBinder.setScrollFlagsOnView(this, scrollFlags);
    }

    @Override
    public int getVisibilityPercentageThreshold() {
        return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
    }

    /**
     * Takes the threshold as text; the helper turns it into the int returned by
     * getVisibilityPercentageThreshold.
     */
    @Override
    public void setVisibilityPercentageThreshold(String visibilityPercentageThresholdSting) {
        RenderableExtensionsKt.setVisibilityPercentageThreshold(this, visibilityPercentageThresholdSting);
    }

    @Override
    public String getEmptyViewText() {
        return EmptyViewUtils.getNoDataMessage(this);
    }

    @Override
    public boolean isActivityFinished() {
        return RenderableExtensionsKt.isRenderableFinished(this);
    }

    /**
     * Activity lifecycle calls are passed down to child renderables through the helpers.
     */
    @Override
    public void onDestroyActivity() {
        RenderableExtensionsKt.destroyChildren(this);
    }

    @Override
    public void onPauseActivity() {
        RenderableExtensionsKt.pauseChildren(this);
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

    @Override
    public Activity getActivity(View view) {
        return RenderableExtensionsKt.findActivity(this, view);
    }

    @Override
    public APIManager getAPIManager() {
        return RenderableExtensionsKt.getApiManager(this);
    }

    @Override
    public void showEmptyView(boolean show) {
        EmptyViewUtils.updateEmptyView(this, show);
    }

    /**
     * Registration on attach pairs with unregistration on detach, so onDrawerEvent receives events
     * only while this drawer is in a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.registerForEventBus(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unRegisterForEventBus(this);
    }

    /**
     * Delivered on the main thread, where DrawerLayout must be driven; Gravity.START and
     * GravityCompat.START hold the same start-edge value, so both cases target the same drawer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerEvent(DrawerEvent drawerEvent) {
        switch (drawerEvent) {
            case OPEN:
                openDrawer(Gravity.START);
                break;
            case CLOSE:
                closeDrawer(GravityCompat.START);
                break;
        }
    }

    /**
     * Order matters: the renderer must exist before rendering and the navigation view must be
     * found before its menu, header or width is set. The back callback is tied to the activity's
     * lifecycle, and it is registered only when the context itself is an AppCompatActivity, so a
     * wrapped context leaves back handling to others.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initDynamicRenderer();
        navigationView = findViewById(R.id.dynamic_navigation_view);
        addDrawerListener(drawerListener);
        if (getContext() instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) getContext();
            compatActivity.getOnBackPressedDispatcher().addCallback(compatActivity, onBackPressedCallback);
        }
    }

    /**
     * The toolbar lookup runs right after the render call returns; if no toolbar is found then,
     * the toggle is built without one. Each call adds another toggle as a drawer listener.
     */
    @Override
    public void render(String url, RenderCallback callback) {
        getRenderDelegate().render(url, callback);
        toolbar = findViewById(R.id.toolbar);
        setupNavigationButton();
    }

    /**
     * Needs an Activity context. With a toolbar, the toggle drives that toolbar's navigation icon;
     * otherwise it uses the activity's action bar. Both description resources are 0, and syncState
     * sets the indicator to the drawer's current open or closed state.
     */
    private void setupNavigationButton() {
        Context context = getContext();
        if (context instanceof Activity) {
            ActionBarDrawerToggle toggle;
            if (toolbar != null) {
                toggle = new ActionBarDrawerToggle((Activity) context, this, toolbar, 0, 0);
            } else {
                toggle = new ActionBarDrawerToggle((Activity) context, this, 0, 0);
            }

            addDrawerListener(toggle);
            toggle.syncState();
        }
    }

    /**
     * Must be called after onFinishInflate has found the navigation view, since the field is used
     * without a null check.
     */
    public void setNavigationMenu(String menuData) {
        navigationView.setMenuData(menuData);
    }

    /**
     * Same precondition as setNavigationMenu: navigationView must already be set.
     */
    public void setNavigationMenuHeader(String headerData) {
        navigationView.setHeaderData(headerData);
    }

    /**
     * Returns silently when there is no navigation view or no checked item. String.valueOf turns a
     * null title into the text "null", which is then published as the screen name.
     */
    public void trackEventDrawerOpened() {
        if (navigationView == null) {
            return;
        }
        final MenuItem checkedItem = Utils.getCheckedMenuItem(navigationView);

        if (checkedItem == null) {
            return;
        }
        String title = String.valueOf(checkedItem.getTitle());

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getMenuScreenVisitEvent(title));
    }

    /**
     * Posted on the event bus; every drawer registered while attached reacts, OPEN opening and
     * CLOSE closing its start drawer.
     */
    public enum DrawerEvent {
        CLOSE, OPEN
    }
}
