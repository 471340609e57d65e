package com.quaravex.nitro.templates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsEvent;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.event.ActivityResultEvent;
import com.quaravex.nitro.event.RenderLazyViewsEvent;
import com.quaravex.nitro.event.permissions.PermissionResultEvent;
import com.quaravex.nitro.interfaces.EmptyViewUtils;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.LoginCallbackHelper;
import com.quaravex.nitro.managers.PopupCallbackHelper;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NavigationConfiguration;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.model.UserAction;
import com.quaravex.nitro.receivers.NetworkStateBroadcastReceiver;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.BadgeDrawable;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoadingIndicator;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import focus.FocusCaptureHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class RenderableActivity extends AppCompatActivity implements Renderable, Refreshable, EasyPermissions.PermissionCallbacks, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public static final int INSTALL_REQUEST_CODE = 1;
    public static final int DEACTIVATE_REQUEST_CODE = 3;
    public static String PARAM_UTM_CAMPAIGN = "utm_campaign";
    public static String PARAM_UTM_SOURCE = "utm_source";
    private DynamicRenderer mRenderDelegate = null;

    private int mCurrentScrollViewStatus;

    public HashMap<String, Object> mData;
    private String mRenderUrl;
    private Menu mOptionsMenu;

    public boolean mShowNoConnectionToast = true;

    public HashMap<Integer, HashMap<String, Object>> navigationData;
    private NetworkStateBroadcastReceiver mNetworkStateBroadcastReceiver;

    private NavigationConfiguration mNavigationConfiguration;

    private HashMap<String, String> mRootQueryParams = null;

    private Set<Renderable> activityLifecycleObservers = Collections.newSetFromMap(new WeakHashMap<>());

    public boolean deviceLimitShown = false;

    public HashMap<String, Object> getData() {
        return mData;
    }

    @Override
    public void attachBaseContext(Context base) {
        Context context = ApplicationManager.updateResources(base);
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NitroApplication.getInstance().getSettingsManager().accessToken.value() == null &&
                !isLauncherActivity()) {
            restartAppLauncher();
            return;
        }

        mData =(HashMap<String, Object>) getIntent().getSerializableExtra("data");
        processDeepLink();

        String url = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("url");
        }
        showLogoIconInActionBar();
        ApplicationManager.processRenderableActivityData(url, mData, this);
        ApplicationManager.updateResources(this);
        registerForEventBus();
        setTitle(getScreenTitle());

        if (mData != null && mData.containsKey("navigation")) {
            setNavigation((String) mData.get("navigation"));
        }

        NitroApplication.getInstance().getSettingsManager().signedIn.onChanged(this, value -> onLoginStateChanged((Boolean) value));

    }

    /**
     * Copies the query parameters of a deep link (and, if enabled, the last path segment as "id")
     * into mData and stores them as campaign settings.
     */
    public void processDeepLink() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }

        if (mData == null) {
            mData = new HashMap<>();
        }

        Set<String> names = uri.getQueryParameterNames();
        for (String paramName : names)
            mData.put(paramName, uri.getQueryParameter(paramName));
        if (Utils.getBooleanResourceByName("is_deepLink_support_path_param", (boolean) false) && uri.getPath() != null) {
            String[] segments = uri.getPath().split("/");
            if(segments.length >= 2) {
                String id = segments[segments.length - 1];
                mData.put("id", id);
            }
        }


        NitroApplication.getInstance().getSettingsManager().setCampaignSettingValues(mData);
    }

    /**
     * method, that fetch scree title from keys
     */

    public String getScreenTitle(String[] keys) {
        HashMap<String, Object> data = mData;
        if (data == null) return null;
        for (String key : keys) {
            if (data.containsKey(key)) {
                return ExtensionsKt.localize(data.get(key));
            }
        }

        return null;
    }


    /**
     *
     * @return
     * the title for the activity, taken from mData
     * most cases with be title or name. if neither exist
     * the app name is used.
     */

    public String getScreenTitle() {
        String screenTitle = getScreenTitle(new String[]{"title", "name"});
        if (TextUtils.isEmpty(screenTitle)) {
            screenTitle = getString(R.string.app_name);
        }
        return screenTitle;
    }

    @Override
    public void rerender(Object data) {
        RenderableExtensionsKt.noOpRenderableWithValue(this, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NavigationConfiguration navigationConfiguration) {
        mNavigationConfiguration = navigationConfiguration;
        supportInvalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent event) {
        if ("connectivity_change".equals(event.getEventType()) && !Utils.getBooleanValue(event.getExtraData(), true)) {
            if (mShowNoConnectionToast) {
                Utils.showSnackBarMessage(getWindow().getDecorView().getRootView(),
                        LocalizationManager.getInstance().getTranslatedStringById(R.string.offline_mode_message),
                        R.color.top_snack_bar_warning);
            }
        }
    }

    @Override
    public boolean isInFocus() {
        return RenderableExtensionsKt.isInFocus(this);
    }

    public HashMap<String, String> getStructureQueryParams(HashMap queryParams) {

        boolean useStructureQueryParams = Utils.getBooleanValue(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("useStructureQueryParams"), false);
        boolean hasStructureQueryParams = queryParams != null &&queryParams.containsKey("structureQueryParams");

        // this set the one time structure custom params sent while creation the structure
        if (hasStructureQueryParams) {
            mRenderDelegate.setStructureQueryParams(queryParams.get("structureQueryParams"));
        }

        // no structureQueryParams, return empty map of params;
        HashMap<String, String> params = new HashMap<>();

        // check if we should append structure params to query params
        if (useStructureQueryParams && hasStructureQueryParams) {
            params = APIManager.generateStructureCustomParams(getRenderDelegate().getStructureQueryParams(), queryParams);
        }

        //Generating Default Params that are configured at APIManager passing structure as the service
        HashMap<String, String> defaultParams = APIManager.getDefaultParamsForService("structure");
        if (defaultParams != null) {
            params.putAll(defaultParams);
        }

        return params;
    }

    public void renderURL(String url, final HashMap queryParams) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        mRenderUrl = Utils.getUrlHost(url);
        if (TextUtils.isEmpty(mRenderUrl)) {
            return;
        }

        if (Utils.hasBackButton(queryParams)) {
            showBackButton();
        }

        // use custom frame layout this will enable 100% height for render view.
        RenderableFrameLayout fl = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutIdByName("renderable_frame_layout"), null, false);
        setContentView(fl);
        initDynamicRenderer();
        mRootQueryParams = getStructureQueryParams(queryParams);

        refreshWithURL(false);
    }

    public void refreshWithURL(boolean isPullToRefresh) {
        refreshWithURL(Utils.getStructureUrl("structureref", mRenderUrl), true, isPullToRefresh, result -> onRefreshWithUrlResult(result), new Object[]{new HashMap(mRootQueryParams)});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (mNavigationConfiguration == null) {
            mOptionsMenu = menu;
            return super.onCreateOptionsMenu(menu);
        }

        for (JsonElement navItemElement : mNavigationConfiguration.getNavigationItems()) {

            JsonObject navItemObject = (JsonObject)navItemElement;

            String id = navItemObject.get("id").getAsString();
            int resourceId = Utils.getIdByName("navigation_menu_item_" + id);
            MenuItem navItem = menu.add(Menu.NONE, resourceId, Menu.NONE, null);
            navItem.setIcon(Utils.getDrawableResByName(navItemObject.get("icon").getAsString()));

            if (navigationData == null) {
                navigationData = new HashMap<>();
            }

            navigationData.put(resourceId, Utils.toMap(navItemObject));

            navItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

            Drawable drawable = navItem.getIcon();
            if (drawable != null) {
                drawable.mutate();

                // tint with the configured icon color, or the default menu icon color
                JsonElement iconColor = navItemObject.get("iconColor");
                if (iconColor != null) {
                    drawable.setColorFilter(Utils.getDrawableFilter(iconColor.getAsString()));
                } else {
                    drawable.setColorFilter(Utils.getDrawableFilter(R.color.menu_icon_color));
                }
            }

            setMenuItemBadge(navItemObject, navItem);
            setupMenuItemOnExpandCollapseActions(navItem);
            // setup custom action on nav item
            String expectedSelector = "set" + id.substring(0, 1).toUpperCase() + id.substring(1) + "NavigationItem";

            try {
                Method setterMethod = RenderableActivity.class.getDeclaredMethod(expectedSelector, new Class[]{MenuItem.class});
                setterMethod.setAccessible(true);
                setterMethod.invoke(this, navItem);
            } catch (Exception e) {
                LoggerManager.debug("Error method %s not found", expectedSelector);
            }
        }

        mOptionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }


    private void setMenuItemBadge(JsonObject menuItem, MenuItem navItem) {
        if (menuItem.has("badge")) {
            JsonObject badgeMap = menuItem.getAsJsonObject("badge");
            Property property = Utils.getDependsOnProperty(badgeMap.get("dependsOn").getAsString());

            if (property == null) {
                return;
            }

            if (property.value() != null && !(property.value() instanceof Integer)) {
                return;
            }

            Integer count = (Integer) property.value();
            // In case visibility present react accordingly
            if (badgeMap.has("visibility")) {
                String visibilityValue = Utils.getObjectForKeyPath(badgeMap, "visibility.value").getAsString();
                String visibilityPropertyName = Utils.getObjectForKeyPath(badgeMap, "visibility.property").getAsString();

                Property visibilityProperty = Utils.getDependsOnProperty(visibilityPropertyName);

                if (visibilityProperty != null) {
                    setMenuItemBadgeCount(navItem, count, String.valueOf(visibilityProperty.value()).equals(visibilityValue));
                    visibilityProperty.onChanged(this, value -> updateBadgeCountIfValueMatches(navItem, (Integer) property.value(), visibilityValue, value));
                    property.observe(this, null, value -> updateBadgeCountIfPropertyMatches(navItem, visibilityProperty, visibilityValue, value));
                } else {
                    setMenuItemBadgeCount(navItem, count, true);
                    property.observe(this, null, value -> showBadgeCountOnce(navItem, value));
                }
            } else {
                setMenuItemBadgeCount(navItem, count, true);
                property.observe(this, null, value -> showBadgeCountOnChange(navItem, value));
            }

        }
    }

    private void setupMenuItemOnExpandCollapseActions(MenuItem item) {
        final HashMap<String, Object> menuItemMap = navigationData.get(item.getItemId());
        if (menuItemMap == null) {
            return;
        }

        List<HashMap<String, Object>> onExpandActions = (List<HashMap<String, Object>>)menuItemMap.get("onExpandActions");
        List<HashMap<String, Object>> onCollapseActions = (List<HashMap<String, Object>>)menuItemMap.get("onCollapseActions");

        if (onExpandActions == null && onCollapseActions == null) {
            return;
        }

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                handleMenuItemExpandCollapseActions(item, onExpandActions);
                NitroApplication.getInstance().getSettingsManager().incrementUserAction(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                handleMenuItemExpandCollapseActions(item, onCollapseActions);
                return true;
            }
        });
    }

    private void handleMenuItemExpandCollapseActions(MenuItem item, List<HashMap<String, Object>> actions) {
        if (actions == null || actions.isEmpty()) {
            return;
        }

        for (HashMap<String, Object> action : actions) {
            String expectedSelector = String.valueOf(action.get("method"));
            List<Object> params = (List<Object>)action.get("parameters");

            try {
                Method setterMethod = RenderableActivity.class.getDeclaredMethod(expectedSelector, new Class[]{MenuItem.class, List.class});
                setterMethod.invoke(this, item, params);
            } catch (Exception e) {
                LoggerManager.debug("Error method %s not found", expectedSelector);
            }
        }
    }

    @UsedByReflection
    private void setMenuItemsVisibleExceptItem(MenuItem menuItem, List parameters) {
        if (parameters.size() != 1) {
            return;
        }

        boolean visibility = Utils.isTrue(parameters.get(0));
        setMenuItemsVisibleExceptItem(visibility, menuItem);
    }

    private void setMenuItemsVisibleExceptItem(boolean visible, MenuItem menuItem) {
        for (int i = 0; i < mOptionsMenu.size(); i++) {
            MenuItem otherItem = mOptionsMenu.getItem(i);
            if (otherItem != menuItem) {
                otherItem.setVisible(visible);
            }
        }
    }

    @UsedByReflection
    public void setToolbarBackground(MenuItem menuItem, List parameters) {
        if (parameters.size() == 1) {
            Utils.setBackground(getToolbar(), String.valueOf(parameters.get(0)));
        }
    }

    @Override
    public DynamicRenderer.RenderState getRenderState() {
        return RenderableExtensionsKt.getRenderState(this);
    }

    @Override
    public View getRefreshView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public void showRefreshView(boolean show) {

    }

    public void showErrorDialog(int messageResId) {
        showErrorDialog(-1, messageResId);
    }

    public void showErrorDialog(int titleResId, int messageResId) {
        if (isDestroyed()) {
            return;
        }
        if (getResources().getBoolean(R.bool.custom_snackbar_enabled)) {
            String translatedMessage = LocalizationManager.getInstance().getTranslatedStringById(messageResId);
            Utils.showSnackBarWithCloseAction(findViewById(android.R.id.content), translatedMessage, R.color.top_snack_bar_warning);
        } else {
            DialogUtils.getAlertDialog(this, titleResId, messageResId, R.string.positive_button_text).show();
        }
    }

    public void initDynamicRenderer() {
        mRenderDelegate = new DynamicRenderer(this, this);
    }

    @Override
    public DynamicRenderer getRenderDelegate() {
        return mRenderDelegate;
    }

    @Override
    public Activity getActivity(View view) {
        return RenderableExtensionsKt.findActivity(this, view);
    }

    public int getCurrentScrollViewStatus() {
        return mCurrentScrollViewStatus;
    }

    public void setCurrentScrollViewStatus(int status) {
        mCurrentScrollViewStatus = status;
    }

    @Override
    public void onBackPressed() {
        if (hasDeepLink() && !isHomeActivity()) {
            handleHomeButton();
            return;
        }

        super.onBackPressed();
    }

    public boolean hasDeepLink() {
        return getIntent().getData() != null;
    }

    public boolean isHomeActivity() {
        return NitroApplication.getCurrentActivity().getClass().equals(((NitroApplication) getApplication()).getHomeActivityClass());
    }

    public boolean isLauncherActivity() {
        String launcherClassName = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName())
                .getComponent().getClassName();
        return getClass().getCanonicalName().equals(launcherClassName);
    }

    public void handleHomeButton() {
        Intent homeActivityIntent = new Intent(this, ((NitroApplication) getApplication()).getHomeActivityClass());
        homeActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeActivityIntent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            handleMenuBackOption();
            return true;
        }

        if (item.getItemId() == R.id.navigation_menu_item_login) {
            item.setEnabled(false);
            NitroApplication.getInstance().getUserManager().userLogin(this, new UserManager.LoginCallback() {
                @Override
                public void onLoginSucceeded(String backendAccessToken, String uniqueUserIdentifier) {
                    LoginCallbackHelper.onLoginSucceeded(this, backendAccessToken, uniqueUserIdentifier);
                }

                @Override
                public void onLoginFailed(String errorMessage) {
                    LoginCallbackHelper.onLoginFailed(this, errorMessage);
                    LoggerManager.debug("Failed to login: %s", errorMessage);
                    item.setEnabled(true);
                }
            }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
            return true;
        } else if (item.getItemId() == R.id.navigation_menu_item_home) {
            handleHomeButton();
            return true;
        } else {
            // handle no native navigation item click
            HashMap<String, Object> navItemMap = navigationData.get(item.getItemId());
            if (navItemMap != null && navItemMap.containsKey("clickUrl")) {
                if (navItemMap.get("clickUrl") instanceof String) {
                    Library.handleClick(this, null, "clickUrl", navItemMap);
                } else {
                    final String clickUrl = Utils.getDependsOnPropertyValue((HashMap) navItemMap.get("clickUrl"));
                    java.net.URL errorMessage = DynamicRenderer.validateUrl(clickUrl);
                    if (errorMessage == null) {
                        Library.handleClick(this, clickUrl, null, navItemMap);
                    } else {
                        Library.handleClick(this, null, "clickUrl", new HashMap<String, Object>(navItemMap) {{
                            put("clickUrl", clickUrl);
                        }});
                    }
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void handleMenuBackOption() {

        if (hasDeepLink() && !isHomeActivity()) {
            handleHomeButton();
            return;
        }
        finish();
    }


    @UsedByReflection
    private void setLoginNavigationItem(MenuItem menuItem) {
        boolean isLoggedIn = NitroApplication.getInstance().getSettingsManager().signedIn.value();
        menuItem.setVisible(!isLoggedIn);
    }

    @UsedByReflection
    private void setSearchNavigationItem(MenuItem menuItem) {
        SearchView searchView = new SearchView(new ContextThemeWrapper(this, R.style.SearchViewTheme), null, 0);

        /*
         * So we can match just about the whole global actionBar.
         * */
        searchView.setMaxWidth(Integer.MAX_VALUE);

        menuItem.setActionView(searchView);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        searchView.setFocusable(false);
        searchView.setQueryHint(LocalizationManager.getInstance().getTranslatedStringById(R.string.search_hint));

        // Customize search view on app level
        final SearchView.SearchAutoComplete searchSrcTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        View anchor = searchView.findViewById(searchSrcTextView.getDropDownAnchor());
        if (anchor != null && getResources().getBoolean(R.bool.is_drop_down_fullscreen)) {
            anchor.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                Rect rect = new Rect();
                getWindowManager().getDefaultDisplay().getRectSize(rect);
                searchSrcTextView.setDropDownWidth(rect.width());
            });
        }

        setupSearchDimBehind(menuItem, searchView);
        customizeSearchView(searchView, searchSrcTextView);

        /*
         * Customize close button
         * */
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(Utils.getDrawableFilter(R.color.search_close_button_color));

        try {
            Field searchHintIconField = SearchView.class.getDeclaredField("mSearchHintIcon");
            searchHintIconField.setAccessible(true);
            Drawable searchHintIcon = (Drawable) searchHintIconField.get(searchView);
            searchHintIcon.setColorFilter(Utils.getDrawableFilter(R.color.search_hint_color));
        } catch (Exception e) {
            LoggerManager.error(e, "Error changing search hint icon");
        }
    }

    private static void collapseAndIconifySearchItem(MenuItem item, SearchView searchView, View anchor) {
        item.collapseActionView();
        searchView.setIconified(true);
    }

    private void setupSearchDimBehind(final MenuItem searchItem, final SearchView searchView) {
        String searchDimColor = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("searchDimColor");
        if (TextUtils.isEmpty(searchDimColor)) {
            return;
        }
        View dimView = new View(this);
        dimView.setBackgroundColor(Color.parseColor(searchDimColor));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        boolean isToolbarAvailable = findViewById(R.id.toolbar) != null;
        if (isToolbarAvailable) {
            layoutParams.topMargin = Utils.getActionBarSize(this);
        }
        dimView.setOnClickListener(v -> collapseAndIconifySearchItem(searchItem, searchView, v));
        dimView.setLayoutParams(layoutParams);

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            if (hasFocus && dimView.getParent() == null) {
                rootView.addView(dimView);
            } else if (dimView.getParent() != null) {
                rootView.removeView(dimView);
            }
        });
    }

    @SuppressLint("NewApi")
    private void customizeSearchView(final SearchView searchView, final SearchView.SearchAutoComplete searchSrcTextView) {

        String useSimplifiedSearch = SettingsManager.getInstance().getValueFromClientConfig("useSimplifiedSearchDesign");
        if (Boolean.parseBoolean(useSimplifiedSearch)) {
            // Customize search text and hint text background and color.
            searchSrcTextView.setHintTextColor(ContextCompat.getColor(this, R.color.search_hint_color));
            searchSrcTextView.setTextColor(ContextCompat.getColor(this, R.color.search_text_color));

            View plate = searchView.findViewById(R.id.search_plate);
            plate.setBackgroundColor(getResources().getColor(R.color.search_plate_background_color));

            // Remove and hide search icon.
            ImageView searchIconImageView = searchView.findViewById(R.id.search_mag_icon);
            ViewGroup parent = (ViewGroup) searchIconImageView.getParent();
            parent.removeView(searchIconImageView);

            // Set custom font family.
            TextView searchText = searchView.findViewById(R.id.search_src_text);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), getString(R.string.CUSTOM_FONT));
            searchText.setTypeface(typeFace);

            // Change format of text in toolbar.
            Toolbar actionBar = getToolbar();
            if (actionBar != null) {
                actionBar.setContentInsetStartWithNavigation(0);
                Utils.applyFont(actionBar, getString(R.string.TOOLBAR_FONT));
                Drawable backIcon = getResources().getDrawable(R.drawable.ic_back);
                backIcon.setColorFilter(Utils.getDrawableFilter(R.color.back_button_color));
                actionBar.setCollapseIcon(backIcon);
            }

            try {
                // Change the bg of queries view (suggestions).
                Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
                popup.setAccessible(true);
                // OK now we have our popupWindow for the autoCompleteTextView
                ListPopupWindow popupWindow = (ListPopupWindow) popup.get(searchSrcTextView);
                // See android.widget.PopupWindow
                Field mPopup = ListPopupWindow.class.getDeclaredField("mPopup");
                mPopup.setAccessible(true);
                // Now we have our android.widget.PopupWindow
                PopupWindow window = (PopupWindow) mPopup.get(popupWindow);
                window.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_suggestions_bg));
                window.setElevation(0.0f);
                popupWindow.setVerticalOffset(getResources().getDimensionPixelOffset(R.dimen.search_suggestions_popup_vertical_offset));

            } catch (Exception e) {
                LoggerManager.error("customizeSearchView", e.getMessage());
            }
        } else {
            // Customize search text and hint text background and color.
            searchSrcTextView.setHintTextColor(ContextCompat.getColor(this, R.color.search_hint_color));
            searchSrcTextView.setTextColor(ContextCompat.getColor(this, R.color.search_text_color));
        }
    }


    private Toolbar getToolbar() {
        Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
        if (actionBar == null) {
            actionBar = (Toolbar) findViewById(R.id.toolbar);
        }
        return actionBar;
    }

    private void removeToolbarTitlePaddingIfNeed() {
        if (Boolean.parseBoolean(SettingsManager.getInstance().getValueFromClientConfig("removeToolbarTitlePadding"))) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            Toolbar actionBar = (Toolbar) findViewById(R.id.action_bar);
            if (actionBar != null) {
                actionBar.setContentInsetStartWithNavigation(0);
                Utils.applyFont(actionBar, getString(R.string.TOOLBAR_FONT));
                Drawable backIcon = getResources().getDrawable(R.drawable.ic_back);
                backIcon.setColorFilter(Utils.getDrawableFilter(R.color.back_button_color));
                actionBar.setCollapseIcon(backIcon);
            }
            if (toolbar != null) {
                toolbar.setContentInsetStartWithNavigation(0);
                Utils.applyFont(toolbar, getString(R.string.TOOLBAR_FONT));
            }
        }
    }

    public void showProgressIndicator() {
        LoadingIndicator indicator = ((ViewGroup) getRefreshView()).findViewById(R.id.loading_indicator);
        if (indicator == null) {
            indicator = Utils.getLoadingIndicator((ViewGroup) getRefreshView());
            ((ViewGroup) getRefreshView()).addView(indicator);
        }
    }

    public Boolean isProgressIndicatorVisable() {
        return getRefreshView().findViewById(R.id.loading_indicator) != null;
    }

    public void hideProgressIndicator() {
        LoadingIndicator indicator = ((ViewGroup)getRefreshView()).findViewById(R.id.loading_indicator);
        if (indicator != null) {
            ((ViewGroup) getRefreshView()).removeView(indicator);
        }
    }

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

    public void registerActivityLifecycleObserver(Renderable renderable) {
        activityLifecycleObservers.add(renderable);
    }

    public void unregisterActivityLifecycleObserver(Renderable renderable) {
        activityLifecycleObservers.remove(renderable);
    }

    @Override
    public void onStart() {
        notifyListenersOnStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        notifyListenersOnStop();
        super.onStop();
    }

    @Override
    public void onResume() {
        registerForEventBus();
        notifyListenersOnResume();
        super.onResume();
        NitroApplication.setCurrentActivity(this);
        // make sure we always have deviceId registered
        NitroApplication.getInstance().getApplicationManager().registerDevice();

        if (mOptionsMenu != null) {
            MenuItem search = mOptionsMenu.findItem(R.id.navigation_menu_item_search);
            if (search != null) {
                search.collapseActionView();
            }
        }

        NitroApplication.getInstance().getUserManager().checkAndShowRateTheAppPopup();
        checkAndShowOptInNotificationPopup();
    }

    @Override
    public void onPause() {
        unRegisterFromEventBus();
        notifyListenersOnPause();
        super.onPause();
    }

    private void notifyListenersOnStart() {
        for (Renderable renderable : activityLifecycleObservers) {
            renderable.onStartActivity();
        }
    }

    private void notifyListenersOnResume() {
        for (Renderable renderable : activityLifecycleObservers) {
            renderable.onResumeActivity();
        }
    }

    private void notifyListenersOnPause() {
        for (Renderable renderable : activityLifecycleObservers) {
            renderable.onPauseActivity();
        }
    }

    private void notifyListenersOnStop() {
        for (Renderable renderable : activityLifecycleObservers) {
            renderable.onStopActivity();
        }
    }

    private void checkAndShowOptInNotificationPopup() {
        UserAction userAction = NitroApplication.getInstance().getSettingsManager().userAction.value();
        boolean isOptInNotificationShown = Utils.isTrue(NitroApplication.getInstance().getSettingsManager().isOptInNotificationPopupAppeared.value());

        int maxUserActionsCount = Integer.parseInt(Utils.getValueFromClientConfig("maxUserActionsCount", "2").toString());

        if (userAction.getUserActionCount() == maxUserActionsCount && !isOptInNotificationShown) {
            RenderableActivity renderableActivity = NitroApplication.getCurrentActivity();
            NitroApplication.getInstance().getApplicationManager().showOptInNotificationPopup(renderableActivity, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode, data));
    }

    public void restartAppLauncher() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        System.exit(0);
    }

    @Override
    public void onDestroy() {
        NitroApplication.getInstance().getSettingsManager().signedIn.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        if (NitroApplication.getInstance().getSettingsManager().getBackgroundResource() != null) {
            view.setBackgroundResource(Utils.getDrawableResByName(NitroApplication.getInstance().getSettingsManager().getBackgroundResource()));
        }
        super.setContentView(view);
    }

    private HashMap getCustomPropertiesFromResult(JsonObject object) {
        JsonElement element = Utils.getObjectForKeyPath(object, String.format("%s.%s", "data", "customProperties"));
        if (element == null) {
            return null;
        } else {
            return Utils.toMap(element.getAsJsonObject());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LoggerManager.debug("onPermissionGranted %s", requestCode, perms);
        PermissionResultEvent event = new PermissionResultEvent(true, requestCode, perms);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LoggerManager.debug("onPermissionDenied %s", requestCode, perms);
        PermissionResultEvent event = new PermissionResultEvent(false, requestCode, perms);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Object[] objects = new Object[]{this};
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for(int i = 0, len = permissions.length; i < len; i++){
            String perm = permissions[i];
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // iterate through all objects, which requested
        // a permissions and notify each of them about
        // granted ones, so they can choose which to proceed
        for (Object object : objects) {
            if (!granted.isEmpty() && object instanceof EasyPermissions.PermissionCallbacks) {
                EasyPermissions.PermissionCallbacks receiver = (EasyPermissions.PermissionCallbacks) object;
                receiver.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty() && object instanceof EasyPermissions.PermissionCallbacks) {
                EasyPermissions.PermissionCallbacks receiver = (EasyPermissions.PermissionCallbacks) object;
                receiver.onPermissionsDenied(requestCode, denied);
            }

            // if all permissions were granted - execute AfterPermissionsGranted method
            if (!granted.isEmpty() && denied.isEmpty()) {

                Class clazz = object.getClass();
                boolean annotated = false;

                if(object.getClass().getSimpleName().endsWith("_")){
                    try {
                        annotated = Class.forName("org.androidannotations.api.view.HasViews").isInstance(object);
                    } catch (ClassNotFoundException e){
                        annotated = false;
                    }
                }

                if(annotated){
                    clazz = clazz.getSuperclass();
                }

                while (clazz != null) {
                    for (Method method : clazz.getDeclaredMethods()) {
                        AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                        // if method is annotated with AfterPermissionGranted annotation
                        if (ann != null) {
                            // check for annotated method
                            if (ann.value() == requestCode) {
                                // method should be void
                                if (method.getParameterTypes().length > 0) {
                                    throw new RuntimeException(
                                            "Cannot execute method " + method.getName() + " because it is non-void method and/or has input parameters.");
                                }

                                try {
                                    // make method accessible if private
                                    if (!method.isAccessible()) {
                                        method.setAccessible(true);
                                    }
                                    method.invoke(object);
                                } catch (IllegalAccessException e) {
                                    Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                                } catch (InvocationTargetException e) {
                                    Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                                }
                            }
                        }
                    }
                    clazz = clazz.getSuperclass();
                }
            }
        }
    }

    private void showBadgeCountOnChange(final MenuItem menuItem, final Object o) {
        setMenuItemBadgeCount(menuItem, (Integer) o, true);
    }

    private void showBadgeCountOnce(final MenuItem menuItem, final Object o) {
        setMenuItemBadgeCount(menuItem, (Integer) o, true);
    }


    private void onLoginStateChanged(Boolean loggedIn) {
        LoggerManager.debug("login got new value %s", String.valueOf(loggedIn));
        invalidateOptionsMenu();
    }


    private void updateBadgeCountIfPropertyMatches(final MenuItem menuItem, final Property visibilityProperty, final String badgeVisibilityPropertyValue, final Object o) {
        setMenuItemBadgeCount(menuItem, (Integer)o, String.valueOf(visibilityProperty.value()).equals(badgeVisibilityPropertyValue));
    }

    private void updateBadgeCountIfValueMatches(final MenuItem menuItem, final Integer badgeCount, final String badgeVisibilityPropertyValue, final Object o) {
        setMenuItemBadgeCount(menuItem, badgeCount, String.valueOf(o).equals(badgeVisibilityPropertyValue));
    }

    private void setMenuItemBadgeCount(MenuItem item, Integer count, boolean show) {
        if (count == null) count = 0;

        BadgeDrawable badgeDrawable = null;
        Drawable icon = item.getIcon();
        if (icon instanceof LayerDrawable) {
            LayerDrawable itemIconLayers = (LayerDrawable) icon;
            for (int i = 0; i < itemIconLayers.getNumberOfLayers(); i++) {
                Drawable itemIconLayer = itemIconLayers.getDrawable(i);
                if (itemIconLayer instanceof BadgeDrawable) {
                    badgeDrawable = (BadgeDrawable) itemIconLayer;
                }
            }
        }
        if (badgeDrawable == null) {
            badgeDrawable = new BadgeDrawable(this);
            LayerDrawable iconToSet = new LayerDrawable(new Drawable[] {icon, badgeDrawable});
            item.setIcon(iconToSet);
        }

        if (show) {
            badgeDrawable.setCount(count);
        } else {
            badgeDrawable.setCount(-1);
        }
    }

    public void setRootQueryParams(HashMap<String, String> structureQueryParams) {
        mRootQueryParams = structureQueryParams;
    }

    public HashMap<String, String> getRootQueryParams() {
        return mRootQueryParams;
    }
    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    public String configureTrackingPageTitle(String pageTitle) {
        if (getIntent() != null) {
            if (pageTitle != null && pageTitle.contains("%") && getTrackingPageTitleKeyInData() != null) {
                HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
                if (data != null && data.containsKey(getTrackingPageTitleKeyInData())) {
                    return String.format(pageTitle, data.get(getTrackingPageTitleKeyInData()));
                }
            }
        }

        return pageTitle;
    }

    public String getTrackingPageTitleKeyInData() {
        return null;
    }

    public String configureTrackingEventValue(String eventValue) {
        if (getIntent() != null) {
            if (eventValue != null && eventValue.contains("%") && getTrackingEventValueKeyInData() != null) {
                HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
                if (data != null && data.containsKey(getTrackingEventValueKeyInData())) {
                    return String.format(eventValue, data.get(getTrackingEventValueKeyInData()));
                }
            }
        }

        return eventValue;
    }

    public String getTrackingEventValueKeyInData() {
        return null;
    }

    @Override
    public void onFinishRender() {
        RenderableExtensionsKt.noOpRenderable(this);
    }

    public void showLogoIconInActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.action_bar_navigation_icon);
        removeToolbarTitlePaddingIfNeed();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null && toolbar.getChildCount() > 0) {
            int homeIconResource = R.drawable.action_bar_navigation_icon;
            // Check if we have a navigation icon in the toolbar already and set proper click listener to fire
            // ActionBarLogoClickEvent event by clicking on it (on home button icon or logo)
            for (int index = 0; index < toolbar.getChildCount(); index++) {
                View view = toolbar.getChildAt(index);
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    Drawable appNavIconImageView = getDrawable(homeIconResource);
                    if (Utils.areDrawablesIdentical(imageView.getDrawable(), appNavIconImageView)) {
                        view.setOnClickListener(v -> EventBus.getDefault().post(new ActionBarLogoClickEvent()));
                    }
                }
            }
        }
    }

    // Finds the toolbar's logo view by its content description.
    public static View getToolbarLogoIcon(Toolbar toolbar){
        if (toolbar == null) return null;

        //noinspection ConstantConditions
        boolean defaultTouchDesciption = android.text.TextUtils.isEmpty(toolbar.getLogoDescription());
        final String toolbarLogoDesc = String.valueOf(defaultTouchDesciption ? "logoContentDescription" :  toolbar.getLogoDescription() );
        if (defaultTouchDesciption) {
            toolbar.setLogoDescription(toolbarLogoDesc);
        }
        final ArrayList<View> outViews = new ArrayList<View>();
        toolbar.findViewsWithText(outViews, toolbarLogoDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        final View potentialLogo = outViews.size() > 0 ? outViews.get(0) : null;
        if(defaultTouchDesciption) {
            toolbar.setLogoDescription(null);
        }
        return potentialLogo;
    }

    private boolean showLogoInsteadOfTitle(){
        return ClientConfigFlags.isClientConfigEnabled("showLogoInsteadOfTitle", "false");
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        supportInvalidateOptionsMenu();
        showLogoIconInActionBar();
    }

    @Override
    public void setTitle(CharSequence title){
        super.setTitle(showLogoInsteadOfTitle() ? "\u0000" : title);
    }

    public void registerForEventBus() {
        Utils.registerForEventBus(this);
    }

    public void unRegisterFromEventBus() {
        Utils.unRegisterForEventBus(this);
    }

    private void onRefreshWithUrlResult(final Object o) {
        if (o instanceof JsonObject) {
            HashMap customProperties = getCustomPropertiesFromResult((JsonObject)o);
            if (customProperties == null) {
                return;
            }
            if (Utils.hasBackButton(customProperties)) {
                showBackButton();
            }
            setTitle(getScreenTitle());
        }
    }

    public void showBackButton() {

        if (NitroApplication.getCreatedActivitiesCount() > 0) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                if (!showLogoInsteadOfTitle()) {
                    actionBar.setDisplayUseLogoEnabled(false);
                }

                actionBar.setDisplayHomeAsUpEnabled(true);

                Drawable d = getResources().getDrawable(R.drawable.ic_back, null);
                NitroApplication.getInstance().getFlavorDelegate().stylizeActionBarBackButton(this, d);
                actionBar.setHomeAsUpIndicator(d);
            }
        }
    }

    @Override
    public int getVisibilityPercentageThreshold() {
        return RenderableExtensionsKt.getVisibilityPercentageThreshold(this);
    }

    public boolean hasTutorialOverlay() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackingConfig(AnalyticsEvent analyticsEvent) {
        RenderableExtensionsKt.publishPageView(configureTrackingPageTitle((String) analyticsEvent.getTrackingConfig().get("pageTitle")), (String) analyticsEvent.getTrackingConfig().get("pageCategory"), configureTrackingEventValue((String) analyticsEvent.getTrackingConfig().get("eventValue")));
    }

    public void drawDeviceLimitPopup() {
        NitroApplication.getInstance().getUserManager().showPopup(NitroApplication.getCurrentActivity(), "deviceLimitReachedPopup", false, NitroDialog.ButtonOrientation.HORIZONTAL, null, new UserManager.PopupClickCallback() {


            @Override
            public void onPositiveButtonClick(NitroDialog nitroDialog) {
                RenderableActivity activity = NitroApplication.getCurrentActivity();
                activity.deviceLimitShown = false;
                System.exit(0);
            }

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
                PopupCallbackHelper.onPopupNegative(this, dialog);
            }
        });
    }

    @Override
    public boolean isLazyRenderingEnabled() {
        return RenderableExtensionsKt.isLazyRenderingEnabled(this);
    }

    @Override
    public void setLazyRenderingEnabled(boolean lazyRendering) {
        RenderableExtensionsKt.setLazyRenderingEnabled(this, lazyRendering);
    }

    @Override
    public void setLazyRenderingEnabled(String lazyRendering) {
        RenderableExtensionsKt.setLazyRenderingEnabledFromString(this, lazyRendering);
    }

    @Override
    public void setLocalProvider(String provider) {
        RenderableExtensionsKt.setLocalProvider(this, provider);
    }
    @Override
    public boolean isFocusHandlingEnabled() {
        return RenderableExtensionsKt.isFocusHandlingActive(this);
    }

    @Override
    public void setFocusHandlingEnabled(boolean focusHandlingEnabled) {
        RenderableExtensionsKt.setFocusHandlingEnabled(this, focusHandlingEnabled);
    }

    @Override
    public void setFocusHandlingEnabled(String value) {
        RenderableExtensionsKt.setFocusHandlingEnabledFromString(this, value);
    }

    @Override
    public void setLazyRenderOnEvent(boolean lazyRenderOnEvent) {
        RenderableExtensionsKt.setLazyRenderOnEvent(this, lazyRenderOnEvent);
    }

    @Override
    public void setLazyRenderOnEvent(String lazyRenderOnEvent) {
        RenderableExtensionsKt.setLazyRenderOnEventFromString(this, lazyRenderOnEvent);
    }

    @Override
    public String getRootStructureName() {
        return RenderableExtensionsKt.getRootStructureName(this);
    }

    @Override
    public View getViewByViewTagPath(String viewTagPath) {
        return RenderableExtensionsKt.findViewByTagPath(this, viewTagPath);
    }

    @Override
    public String[] getViewTagPath(String viewTag) {
        return RenderableExtensionsKt.splitViewTagPath(this, viewTag);
    }

    @Override
    public void onNewFocusCaptured(Focusable focusable) {
        FocusCaptureHandler.onNewFocusCaptured(this, focusable);
    }

    @Override
    public Focusable getCurrentViewInFocus() {
        return RenderableExtensionsKt.getCurrentViewInFocus(this);
    }

    @Override
    public void setCurrentViewInFocus(Focusable focusable) {
        RenderableExtensionsKt.setCurrentViewInFocus(this, focusable);
    }

    @Override
    public boolean isActivityFinished() {
        return RenderableExtensionsKt.isRenderableFinished(this);
    }

    @Override
    public APIManager getAPIManager() {
        return RenderableExtensionsKt.getApiManager(this);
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
    public String getClickUrl() {
        return RenderableExtensionsKt.getClickUrl(this);
    }

    @Override
    public String getClickUrlParams() {
        return RenderableExtensionsKt.getClickUrlParams(this);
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

    @Override
    public HashMap getTrackingConfig() {
        return RenderableExtensionsKt.getTrackingConfig(this);
    }

    @Override
    public String getViewTag() {
        return RenderableExtensionsKt.getStringViewTag(this);
    }

    @Override
    public boolean isLazyRenderOnEvent() {
        return RenderableExtensionsKt.isLazyRenderOnEvent(this);
    }

    @Override
    public void lazyRender() {
        RenderableExtensionsKt.refreshStructure(this);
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
    public void onRenderLazyViewsEvent(RenderLazyViewsEvent event) {
        RenderableExtensionsKt.renderLazyViews(this, event);
    }

    @Override
    public void refreshWithURL(String url, Boolean forceRefresh, Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, forceRefresh, callback, params);
    }

    @Override
    public void refreshWithURL(String url, Boolean forceRefresh, boolean isPullToRefresh, Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, forceRefresh, isPullToRefresh, callback, params);
    }

    @Override
    public void refreshWithURL(String url, Boolean forceRefresh, boolean isPullToRefresh, boolean firstFlag, boolean secondFlag,
            Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, forceRefresh, isPullToRefresh, firstFlag, secondFlag, callback, params);
    }

    @Override
    public void refreshWithURL(String url, Boolean forceRefresh, boolean isPullToRefresh, boolean firstFlag, boolean secondFlag, JsonObject json,
            Renderable.RenderCallback callback, Object... params) {
        RenderableExtensionsKt.refreshWithURL(this, url, forceRefresh, isPullToRefresh, firstFlag, secondFlag, json, callback, params);
    }

    @Override
    public void render(String url, Renderable.RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, callback);
    }

    @Override
    public void render(String url, boolean flag, Renderable.RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, flag, callback);
    }

    @Override
    public void render(String url, boolean flag, JsonObject json, Renderable.RenderCallback callback) {
        RenderableExtensionsKt.renderAndFinish(this, url, flag, json, callback);
    }

    @Override
    public void setAnimateLayoutChanges(String value) {
        ViewPropertyBinder.setLayoutTransitionEnabled(this, value);
    }

    @Override
    public void setBackgroundColor(String value) {
        ViewPropertyBinder.setBackgroundColorOnView(this, value);
    }

    @Override
    public void setBackgroundResourceName(String value) {
        ViewPropertyBinder.setBackgroundDrawable(this, value);
    }

    @Override
    public void setClickUrl(String value) {
        RenderableExtensionsKt.setClickUrl(this, value);
    }

    @Override
    public void setClickUrlParams(String value) {
        RenderableExtensionsKt.setClickUrlParams(this, value);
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
    public void setDimenHeight(String value) {
        ViewPropertyBinder.setDimenHeightOnView(this, value);
    }

    @Override
    public void setDimenPaddingEnd(String value) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, value);
    }

    @Override
    public void setDimenPaddingStart(String value) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, value);
    }

    @Override
    public void setDimenWidth(String value) {
        ViewPropertyBinder.setDimenWidthOnView(this, value);
    }

    @Override
    public void setElevation(String value) {
        ViewPropertyBinder.setElevationOnView(this, value);
    }

    @Override
    public void setGradientBackground(String value) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, value);
    }

    @Override
    public void setHasBack(String value) {
        RenderableExtensionsKt.setHasBack(this, value);
    }

    @Override
    public void setHeight(String value) {
        ViewPropertyBinder.setHeightOnView(this, value);
    }

    @Override
    public void setInFocus(boolean inFocus) {
        RenderableExtensionsKt.setInFocus(this, inFocus);
    }

    @Override
    public void setJson(Object json) {
        RenderableExtensionsKt.setJson(this, json);
    }

    @Override
    public void setMarginBottom(String value) {
        ViewPropertyBinder.setMarginBottomOnView(this, value);
    }

    @Override
    public void setMarginLeft(String value) {
        ViewPropertyBinder.setMarginLeftOnView(this, value);
    }

    @Override
    public void setMarginRight(String value) {
        ViewPropertyBinder.setMarginRightOnView(this, value);
    }

    @Override
    public void setMarginTop(String value) {
        ViewPropertyBinder.setMarginTopOnView(this, value);
    }

    @Override
    public void setNavigation(String navigation) {
        RenderableExtensionsKt.publishNavigationEvent(this, navigation);
    }

    @Override
    public void setPadding(int padding) {
        ViewPropertyBinder.setPaddingAllOnView(this, padding);
    }

    @Override
    public void setPadding(String padding) {
        ViewPropertyBinder.setPaddingOnView(this, padding);
    }

    @Override
    public void setPaddingBottom(int padding) {
        ViewPropertyBinder.setPaddingBottomOnView(this, padding);
    }

    @Override
    public void setPaddingBottom(String padding) {
        ViewPropertyBinder.setPaddingBottomOnView(this, padding);
    }

    @Override
    public void setPaddingLeft(int padding) {
        ViewPropertyBinder.setPaddingStartOnView(this, padding);
    }

    @Override
    public void setPaddingLeft(String padding) {
        ViewPropertyBinder.setPaddingLeftOnView(this, padding);
    }

    @Override
    public void setPaddingRight(int padding) {
        ViewPropertyBinder.setPaddingEndOnView(this, padding);
    }

    @Override
    public void setPaddingRight(String padding) {
        ViewPropertyBinder.setPaddingRightOnView(this, padding);
    }

    @Override
    public void setPaddingTop(int padding) {
        ViewPropertyBinder.setPaddingTopOnView(this, padding);
    }

    @Override
    public void setPaddingTop(String padding) {
        ViewPropertyBinder.setPaddingTopOnView(this, padding);
    }

    @Override
    public void setQueryParameters(HashMap queryParameters) {
        RenderableExtensionsKt.setQueryParameters(this, queryParameters);
    }

    @Override
    public void setRootStructureName(String name) {
        RenderableExtensionsKt.setRootStructureName(this, name);
    }

    @Override
    public void setScrollFlags(String value) {
        ViewPropertyBinder.setScrollFlagsOnView(this, value);
    }

    @Override
    public void setStructureCustomScheme(String scheme) {
        RenderableExtensionsKt.setStructureCustomScheme(this, scheme);
    }

    @Override
    public void setStructureId(String id) {
        RenderableExtensionsKt.setStructureId(this, id);
    }

    @Override
    public void setStructureName(String name) {
        RenderableExtensionsKt.setStructureName(this, name);
    }

    @Override
    public void setStructureQueryParams(Object params) {
        RenderableExtensionsKt.setStructureQueryParams(this, params);
    }

    @Override
    public void setStructureQueryParams(String params) {
        RenderableExtensionsKt.setStructureQueryParams(this, params);
    }

    @Override
    public void setTrackingConfig(String trackingConfig) {
        RenderableExtensionsKt.setTrackingConfigFromJSON(this, trackingConfig);
    }

    @Override
    public void setViewTag(String viewTag) {
        RenderableExtensionsKt.setViewTag(this, viewTag);
    }

    @Override
    public void setVisibilityPercentageThreshold(String threshold) {
        RenderableExtensionsKt.setVisibilityPercentageThreshold(this, threshold);
    }

    @Override
    public void setWidth(String value) {
        ViewPropertyBinder.setWidthOnView(this, value);
    }

    @Override
    public void showEmptyView(boolean show) {
        EmptyViewUtils.updateEmptyView(this, show);
    }
}
