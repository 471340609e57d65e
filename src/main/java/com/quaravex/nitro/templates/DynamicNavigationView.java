/*
 * Builds a navigation drawer's menu and header at runtime from JSON given to setMenuData and
 * setHeaderData, which Gson parses into the nested config classes. Each built MenuItem is kept in
 * a map to its config, and click handling, bus events and settings updates all read that map. An
 * item's visible and enabled values are either literal booleans or depend on the signed-in state
 * or an active subscription. They are evaluated at build time and again when the matching setting,
 * observed while the view is attached, changes. Clicks either go to Library.handleClick or post a
 * NavigationEvent, then close the drawer, so the view must sit directly inside a DrawerLayout.
 */
package com.quaravex.nitro.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.tools.CustomTypefaceSpan;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicNavigationView extends NavigationView implements DynamicView {

    /**
     * Gson target for the header JSON; its type decides how content is turned into header views.
     */
    public static class DynamicNavigationMenuHeader {

        public enum HeaderType {
            HTML, URL, VIEW;

            /**
             * Matches case-insensitively, so "view" and "View" both give VIEW; an unknown or null
             * name returns null, which buildHeader treats as no header.
             */
            public static HeaderType from(String headerType) {
                for (HeaderType type : HeaderType.values()) {
                    if (type.name().equalsIgnoreCase(headerType)) {
                        return type;
                    }
                }
                return null;
            }
        }

        @SerializedName("type")
        private String type;

        @SerializedName("content")
        private JsonObject content;

        private DynamicNavigationMenuHeader() {
        }

        public JsonObject getContent() {
            return content;
        }

        public HeaderType getType() {
            try {
                return HeaderType.from(type);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * Gson target for the menu JSON; each group becomes one menu group whose list index is its
     * group id.
     */
    public static class DynamicNavigationMenu {

        /**
         * When true, buildMenu hands a transparent drawable instead of null to every
         * getDrawableByName call, for group and item icons alike.
         */
        @SerializedName("spaced")
        private boolean spaced;

        @SerializedName("groups")
        private List<DynamicNavigationMenuGroup> groups;

        private DynamicNavigationMenu() {
        }

        public List<DynamicNavigationMenuGroup> getGroups() {
            return groups;
        }

        public boolean isSpaced() {
            return spaced;
        }

        public void setSpaced(boolean spaced) {
            this.spaced = spaced;
        }
    }

    /**
     * A group with a non-blank title is built as a titled submenu; without one, its items go
     * straight into the top-level menu.
     */
    public static class DynamicNavigationMenuGroup {

        @SerializedName("title")
        private String title;

        @SerializedName("icon")
        private String icon;

        @SerializedName("checkable")
        private boolean checkable;

        @SerializedName("items")
        private List<DynamicNavigationMenuItem> items;

        private DynamicNavigationMenuGroup() {
        }

        public String getIcon() {
            return icon;
        }

        public List<DynamicNavigationMenuItem> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public boolean isCheckable() {
            return checkable;
        }
    }

    /**
     * Config for one menu entry; buildMenu derives the MenuItem id from the hash of id, and
     * findMenuItem matches on id.
     */
    public static class DynamicNavigationMenuItem {

        @SerializedName("id")
        private String id;

        @SerializedName("checked")
        private boolean checked;

        @SerializedName("title")
        private String title;

        @SerializedName("icon")
        private String icon;

        @SerializedName("font")
        private String font;

        @SerializedName("event")
        private String event;

        @SerializedName("data")
        private Map<String, Object> data;

        /**
         * When present, this takes precedence over id in handleMenuItemClick.
         */
        @SerializedName("onClickEvent")
        private String onClickEvent;

        @SerializedName("trackingConfig")
        private HashMap<String, String> trackingConfig;

        /**
         * Defaults to "true" when absent from the JSON, since Gson builds the object through the
         * no-argument constructor and keeps the initializer. Accepted forms are "true", "false" or
         * a dependsOn expression parsed by DependingProperty.
         */
        @SerializedName("enabled")
        private String enabled = "true";

        /**
         * Parsed lazily from enabled on the first getEnabled call and cached.
         */
        private DependingProperty enabledParameter;

        @SerializedName("visible")
        private String visible = "true";

        private DependingProperty visibleParameter;

        private DynamicNavigationMenuItem() {
        }

        public Map<String, Object> getData() {
            return data;
        }

        /**
         * Every call after the first returns the same parsed instance.
         */
        public DependingProperty getEnabled() {
            if (enabledParameter == null) {
                enabledParameter = new DependingProperty(enabled);
            }
            return enabledParameter;
        }

        public String getEvent() {
            return event;
        }

        public String getFont() {
            return font;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getOnClickEvent() {
            return onClickEvent;
        }

        public String getTitle() {
            return title;
        }

        public HashMap<String, String> getTrackingConfig() {
            return trackingConfig;
        }

        public DependingProperty getVisible() {
            if (visibleParameter == null) {
                visibleParameter = new DependingProperty(visible);
            }
            return visibleParameter;
        }

        public boolean isChecked() {
            return checked;
        }
    }

    /**
     * Parses a visible or enabled string such as "dependsOn: subscribed(42)". For that string
     * dependsOn() is true, the value is "subscribed" and the parameter is "42"; without the
     * parenthesised part the parameter stays null.
     */
    public static class DependingProperty {

        /**
         * Whitespace is allowed around the colon, the name and the parentheses, and the parameter
         * must be digits, true or false.
         */
        private static final String REGEX_DEPENDS_ON = "dependsOn:\\s*(signedIn|subscribed)\\s*(?:\\(\\s*(\\d+|true|false)\\s*\\))?";
        private static final Pattern PATTERN_DEPENDS_ON = Pattern.compile(REGEX_DEPENDS_ON);

        private final String property;
        private final boolean dependsOn;
        private String value = null;
        private String parameter = null;

        public boolean dependsOn() {
            return dependsOn;
        }

        public String getDependsOnValue() {
            return value;
        }

        public String getDependsOnValueParameter() {
            return parameter;
        }

        /**
         * Case-insensitive, so "FALSE" counts; a dependsOn string is neither true nor false here.
         */
        public boolean isFalse() {
            return "false".equalsIgnoreCase(property);
        }

        /**
         * Boolean.valueOf also ignores case and gives false for null or anything other than
         * "true".
         */
        public boolean isTrue() {
            return Boolean.valueOf(property);
        }

        private DependingProperty(String property) {
            this.property = property;

            Matcher matcher = PATTERN_DEPENDS_ON.matcher(property);

            // find() searches rather than matching the whole string, so the expression may sit
            // anywhere in it; with no match, value and parameter stay null.
            dependsOn = matcher.find();

            if (dependsOn) {
                try {
                    value = matcher.group(1);
                } catch (IndexOutOfBoundsException ignore) {
                }

                try {
                    // An optional group that did not take part in the match returns null rather
                    // than throwing, which is how a missing parameter ends up null.
                    parameter = matcher.group(2);
                } catch (IndexOutOfBoundsException ignore) {
                }
            }
        }
    }

    private final static String TAG = DynamicNavigationView.class.getSimpleName();
    /**
     * Both names serve as the dependency values the regex accepts and as the event names
     * updateItems compares against.
     */
    private final static String SUBSCRIBED = "subscribed";
    private final static String SIGNED_IN = "signedIn";

    /**
     * Rebuilt from scratch by every buildMenu; the keys are MenuItem instances, so lookups only
     * work for items from the latest build.
     */
    private Map<MenuItem, DynamicNavigationMenuItem> items = new HashMap<>();

    public DynamicNavigationView(Context context) {
        super(context);
        _init();
    }

    public DynamicNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public DynamicNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    /**
     * Passing null turns off NavigationView's icon tint so icons keep their own colors; buildMenu
     * then applies R.color.icon_color to each item icon itself.
     */
    private void _init() {
        setItemIconTintList(null);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow limits bus delivery and setting
        // observers to the time the view is attached.
        Utils.registerForEventBus(this);

        EnumSet<Property.NotificationFlag> flags = EnumSet.of(Property.NotificationFlag.INITIALIZED, Property.NotificationFlag.CHANGED);

        // A subscription change re-evaluates only items whose visible or enabled depends on
        // subscribed; the signed-in observer below does the same for signedIn.
        NitroApplication.getInstance().getSettingsManager().activeSubscriptions.observe(this, flags, subscriptions -> onSubscriptionsChanged(DynamicNavigationView.this, subscriptions));

        NitroApplication.getInstance().getSettingsManager().signedIn.observe(this, flags, signedIn -> onSignedInChanged(DynamicNavigationView.this, signedIn));
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unRegisterForEventBus(this);

        // Removal is keyed by this view, the same owner passed to observe.
        NitroApplication.getInstance().getSettingsManager().activeSubscriptions.removeObserver(this);

        NitroApplication.getInstance().getSettingsManager().signedIn.removeObserver(this);
    }

    private void buildHeader(DynamicNavigationMenuHeader header) {

        // A missing, unknown or content-less header leaves the header area untouched.
        if (header == null || header.getType() == null || header.getContent() == null) {
            return;
        }

        switch (header.getType()) {

            case HTML: {
                // For the HTML and URL types the web view is inflated and added as a header before
                // the content is read.
                RenderableWebView htmlView = (RenderableWebView) inflateHeaderView(R.layout.renderable_web_view);
                // content is a JSON object, so getAsString() throws; setHeaderData logs the error
                header.getContent().getAsString();
                break;
            }

            case URL: {
                RenderableWebView webView = (RenderableWebView) inflateHeaderView(R.layout.renderable_web_view);
                // content is a JSON object, so getAsString() throws; setHeaderData logs the error
                header.getContent().getAsString();
                break;
            }

            case VIEW: {

                // VIEW runs its steps in order: create, apply layout and reflected properties,
                // pass data, then attach the click handler. An exception in any step skips the
                // rest and is logged by setHeaderData, but a view already added stays in the
                // header.
                JsonObject headerView = header.getContent();

                if (headerView == null) {
                    return;
                }

                View view = createHeaderView(headerView);
                setupHeaderViewProperties(view, headerView);
                setupHeaderViewData(view, headerView);
                setupHeaderViewClick(view, headerView);
                break;
            }

        }
    }

    private View createHeaderView(JsonObject headerData) {

        View view;
        // layoutName wins over className when both are given.
        JsonElement layoutElement = headerData.get("layoutName");

        if (layoutElement != null) {
            // inflate view by layout name.
            String layoutName = layoutElement.getAsString();

            if (layoutName == null) {
                return null;
            }
            Utils.getLayoutIdByName(layoutName);
            final int layoutId = Utils.getLayoutIdByName(layoutName);

            // A layout id of 0 means the name resolved to no layout, so nothing is inflated.
            if (layoutId == 0) {
                return null;
            } else {
                // inflateHeaderView both inflates the layout and adds it to the header, so this
                // path needs no addHeaderView call.
                view = inflateHeaderView(layoutId);
            }
        } else {
            // create view by class name.
            JsonElement classNameElement = headerData.get("className");

            if (classNameElement == null) {
                return null;
            }

            Package currentPackage = this.getClass().getPackage();

            if (currentPackage == null) {
                return null;
            }

            // The class name is resolved relative to this class's package, and the class must have
            // a constructor taking only a Context.
            view = (View) Utils.createInstanceOfClassNamed(currentPackage.getName(), classNameElement.getAsString(), new Class[]{Context.class}, new Object[]{getContext()});
            if (view == null) {
                return null;
            }
            this.addHeaderView(view);
        }
        return view;
    }

    private void buildMenu(DynamicNavigationMenu menu) {

        if (menu == null) {
            Log.w(TAG, "Menu data is null");
            return;
        }

        if (menu.getGroups() == null) {
            Log.w(TAG, "Menu.groups are null");
            return;
        }

        // Clearing both the map and the menu first makes repeated setMenuData calls replace the
        // previous menu rather than append to it.
        items.clear();

        Menu navigationMenu = getMenu();
        navigationMenu.clear();
        ColorDrawable transparent = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.transparent));

        for (int i = 0; i < menu.getGroups().size(); i++) {

            DynamicNavigationMenuGroup group = menu.getGroups().get(i);

            Menu container = navigationMenu;

            if (group.getTitle() != null && !group.getTitle().trim().isEmpty()) {

                SubMenu subMenu = navigationMenu.addSubMenu(group.getTitle());
                container = subMenu;

                Drawable icon = Utils.getDrawableByName(group.getIcon(), menu.isSpaced() ? transparent : null);

                if (icon != null) {
                    subMenu.setHeaderIcon(icon);
                }
            }

            for (int j = 0; j < group.getItems().size(); j++) {
                DynamicNavigationMenuItem item = group.getItems().get(j);

                // A null id throws here; setMenuData catches and logs it, and the items added so
                // far stay in the menu.
                int itemId = item.getId().hashCode();

                SpannableString title = new SpannableString(Utils.getLocalizedString(item.getTitle()));

                // The font path is looked up from the item's font name, with
                // navigation_drawer_item_font_path passed as the second argument; a new Typeface
                // is loaded for each item.
                Typeface typeface = Typeface.createFromAsset(
                        getContext().getAssets(),
                        Utils.getStringResourceByName(
                                item.getFont(),
                                getResources().getString(R.string.navigation_drawer_item_font_path)
                        )
                );

                // The span covers the whole title, so the entire label is drawn in this typeface.
                title.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The group index i is the group id, which ties each item to the setGroupCheckable
                // call after the inner loop.
                MenuItem menuItem = container.add(i, itemId, 0, title);
                Drawable icon = Utils.getDrawableByName(item.getIcon(), menu.isSpaced() ? transparent : null);
                if (icon != null) {
                    // SRC_IN recolors every opaque pixel of the icon to icon_color and keeps its
                    // shape.
                    icon.setColorFilter(getResources().getColor(R.color.icon_color), PorterDuff.Mode.SRC_IN);
                    menuItem.setIcon(icon);
                }

                menuItem.setChecked(item.isChecked());

                // Both flags are read from the current settings at build time; later changes
                // arrive through updateItems.
                boolean enabled = getPropertyValue(item.getEnabled());

                menuItem.setVisible(getPropertyValue(item.getVisible()));
                menuItem.setEnabled(enabled);

                items.put(menuItem, item);
            }

            // Exclusive is passed as true, so a checkable group behaves like radio buttons, with
            // at most one item checked.
            navigationMenu.setGroupCheckable(i, group.isCheckable(), true);
        }
    }

    /**
     * Android calls onFinishInflate only when the view is inflated from XML, so a view built by a
     * constructor in code gets no selection listener.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setNavigationItemSelectedListener((MenuItem menuItem) -> handleMenuItemSelected(DynamicNavigationView.this, menuItem));
    }

    /**
     * Returns true for "true" and false for "false". For subscribed(42) the result is true only
     * when the active subscriptions map contains the key "42". For signedIn the parameter,
     * converted by Utils.getBooleanValue, must equal the current signed-in value. Any other string
     * keeps the default true.
     */
    private boolean getPropertyValue(DependingProperty parameter) {

        boolean result = true;

        if (parameter.isTrue()) {
            return true;
        }

        if (parameter.isFalse()) {
            return false;
        }

        if (parameter.dependsOn()) {
            String dependentValue = parameter.getDependsOnValue();
            switch (dependentValue) {
                case SUBSCRIBED:
                    String sub = parameter.getDependsOnValueParameter();
                    // The key looked up is the raw parameter text, so subscribed(true) looks up
                    // the key "true".
                    HashMap<String, HashMap<String, Object>> subscriptionMap = NitroApplication.getInstance().getSettingsManager().activeSubscriptions.value();

                    result = subscriptionMap != null && subscriptionMap.containsKey(sub);
                    break;
                case SIGNED_IN:
                    String dependencyValue = parameter.getDependsOnValueParameter();
                    boolean parameterValue = Utils.getBooleanValue(dependencyValue, true);
                    Boolean signedIn = NitroApplication.getInstance().getSettingsManager().signedIn.value();
                    result = parameterValue == signedIn;
                    break;
            }
        }
        return result;
    }

    /**
     * These static bridges take the view explicitly; the lambdas this class registers route
     * through them to the private handlers.
     */
    static public boolean handleMenuItemSelected(DynamicNavigationView menuView, MenuItem item) {
        return menuView.handleMenuItemClick(item);
    }

    static public void handleHeaderClick(DynamicNavigationView menuView, String clickEvent, JsonObject clickProperties, View view) {
        menuView.handleHeaderClickEvent(clickEvent, clickProperties, view);
    }

    static public void onSubscriptionsChanged(DynamicNavigationView view, HashMap subscriptions) {
        view.onSubscriptionsUpdated(subscriptions);
    }

    static public void onSignedInChanged(DynamicNavigationView view, Boolean signedIn) {
        view.onSignedInUpdated(signedIn);
    }

    /**
     * The new value is unused, because getPropertyValue reads the current one from the settings
     * manager.
     */
    private void onSignedInUpdated(Boolean signedIn) {
        updateItems(SIGNED_IN);
    }

    private void onSubscriptionsUpdated(HashMap subscriptions) {
        updateItems(SUBSCRIBED);
    }

    /**
     * Walks the whole map, so every item of the last built menu is checked against the changed
     * setting.
     */
    private void updateItems(String eventName) {

        for (Map.Entry<MenuItem, DynamicNavigationMenuItem> entry : items.entrySet()) {
            updateMenuItem(entry.getKey(), entry.getValue(), eventName);
        }
    }

    private void updateMenuItem(MenuItem menuItem, DynamicNavigationMenuItem item, String eventName) {

        DependingProperty visibleParameter = item.getVisible();

        // Only properties that depend on the setting named by eventName are touched, so literal
        // true or false values set at build time stay as they are.
        if (visibleParameter.dependsOn()) {

            if (eventName.equalsIgnoreCase(visibleParameter.getDependsOnValue())) {
                menuItem.setVisible(getPropertyValue(visibleParameter));
            }
        }

        DependingProperty enabledParameter = item.getEnabled();

        if (enabledParameter.dependsOn()) {

            if (eventName.equalsIgnoreCase(enabledParameter.getDependsOnValue())) {
                menuItem.setEnabled(getPropertyValue(enabledParameter));
            }
        }
    }

    private boolean handleMenuItemClick(MenuItem menuItem) {

        // A MenuItem with no config returns false, leaving the selection unchanged and the drawer
        // open.
        DynamicNavigationMenuItem item = items.get(menuItem);

        if (item == null) {
            return false;
        }

        String event = item.getOnClickEvent();
        HashMap<String, String> trackingConfig = item.getTrackingConfig();

        // onClickEvent wins over id; only an item with neither just logs a warning.
        if (event != null) {
            handleClickEvent(item, event);
        } else {

            if (item.getId() != null) {
                Utils.postToEventBus(new NavigationEvent(item.getId()), this);
            } else {
                Log.w(TAG, "No handler for Drawer item click.");
            }
        }

        // Tracking is published for every handled click, whichever branch ran.
        com.quaravex.nitro.interfaces.RenderableExtensionsKt.publishEvent((HashMap) trackingConfig);
        // The parent must be a DrawerLayout, or this cast throws ClassCastException.
        DrawerLayout drawerLayout = (DrawerLayout) getParent();
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true lets NavigationView show the clicked item as selected.
        return true;
    }

    private void handleHeaderClickEvent(String clickEvent, JsonObject clickProperties, View view) {

        Uri clickUri = Uri.parse(clickEvent);
        String scheme = clickUri.getScheme();

        // "close" is matched case-insensitively before the scheme check; it has no scheme and
        // would otherwise go to Library.handleClick as a plain event.
        if (clickEvent.equalsIgnoreCase("close")) {
            DrawerLayout drawerLayout = (DrawerLayout) getParent();
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        if (scheme == null) {
            Library.handleClick(getContext(), clickEvent, null, null);
        } else {
            Library.handleClick(getContext(), null, "clickUrl", new HashMap<String, Object>() {
                {
                    putAll(com.quaravex.nitro.tools.Utils.toMap(clickProperties));
                    // Put after putAll, so clickUrl replaces any clickUrl key in the click
                    // properties.
                    put("clickUrl", clickEvent);
                }
            });
        }
    }

    private void handleClickEvent(DynamicNavigationMenuItem menuItem, String eventUrl) {
        // Uses the same dispatch rule as header clicks: with a scheme, the URL and the item's data
        // map go to Library.handleClick; without one, the string is passed as an event name.
        String scheme = Uri.parse(eventUrl).getScheme();

        if (scheme != null) {
            Library.handleClick(getContext(), null, "clickUrl", new HashMap<String, Object>() {
                {
                    if (menuItem.getData() != null) {
                        putAll(menuItem.getData());
                    }
                    // Added last, so it replaces any clickUrl entry in the item's data.
                    put("clickUrl", eventUrl);
                }
            });
        } else {
            Library.handleClick(getContext(), eventUrl, null, null);
        }
    }

    /**
     * Content for this view comes through setMenuData and setHeaderData; this DynamicView entry
     * point ignores its argument.
     */
    @Override
    public void setContent(Object data) {
    }

    //-------------------------------------
    // Helper Methods
    //-------------------------------------

    private LinearLayout.LayoutParams createLayoutParams(JsonElement width, JsonElement height) {
        // Both default to -1, which LinearLayout reads as MATCH_PARENT when width or height is
        // absent. Positive values are taken as dp, so "48" becomes Utils.dpToPx(48). Zero and
        // negatives pass through unchanged, so "-2" gives WRAP_CONTENT. A non-numeric value throws
        // NumberFormatException, which setHeaderData logs.
        int w = -1;
        int h = -1;

        if (width != null) {
            w = Integer.parseInt(width.getAsString());
            if (w > 0) {
                w = Utils.dpToPx(w);
            }
        }

        if (height != null) {
            h = Integer.parseInt(height.getAsString());
            if (h > 0) {
                h = Utils.dpToPx(h);
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        params.gravity = Gravity.START;

        return params;
    }


    /**
     * Delivered on the main thread, so menu state can be changed directly; any NavigationEvent on
     * the bus checks the item with that id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationEvent(NavigationEvent event) {

        MenuItem menuItem = findMenuItem(event.getId());

        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    /**
     * Scans the current items linearly; a null or unknown id returns null, and onNavigationEvent
     * then does nothing.
     */
    private MenuItem findMenuItem(String id) {

        if (id == null) {
            return null;
        }

        for (Map.Entry<MenuItem, DynamicNavigationMenuItem> entry : items.entrySet()) {
            if (id.equals(entry.getValue().getId())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void setHeaderData(Object data) {

        try {
            // data.toString() must yield JSON text, so a Gson JsonObject or a JSON string both
            // work; null data or any build error is caught and logged below.
            DynamicNavigationMenuHeader header = Utils.getGson().fromJson(data.toString(), DynamicNavigationMenuHeader.class);
            buildHeader(header);
        } catch (Exception e) {
            Log.e(TAG, "Error while building menu:", e);
        }
    }

    public void setMenuData(Object data) {

        try {
            // Parsing works as in setHeaderData; on failure the menu keeps whatever buildMenu
            // added before the exception.
            DynamicNavigationMenu menu = Utils.getGson().fromJson(data.toString(), DynamicNavigationMenu.class);
            buildMenu(menu);
        } catch (Exception e) {
            Log.e(TAG, "Error while building menu:", e);
        }
    }

    private void setupHeaderViewData(View view, JsonObject headerData) {

        // Renderable views get the raw JsonElement. A DynamicView gets it converted: a primitive
        // to a String, an array to a list, an object to a map, and absent data to null.
        JsonElement content = headerData.get("data");

        if (view instanceof Renderable) {
            ((Renderable) view).setJson(content);

        } else if (view instanceof DynamicView) {
            Object rawData = (content == null) ? null : (content instanceof JsonPrimitive) ? content.getAsString() : (content instanceof JsonArray) ? Utils.toArrayList(content.getAsJsonArray()) : Utils.toMap(content.getAsJsonObject());
            ((DynamicView) view).setContent(rawData);

        } else {
            // This also fires when createHeaderView returned null, since null matches neither
            // instanceof; setHeaderData logs it.
            throw new IllegalArgumentException("Unsupported view type. View must be one of Renderable or DynamicView");
        }
    }

    private void setupHeaderViewProperties(View view, JsonObject headerData) {

        JsonObject viewProperties = headerData.getAsJsonObject("viewProperties");

        if (viewProperties == null || view == null) {
            return;
        }

        // Layout params are set first, then the remaining properties from the same object are
        // applied through reflection.
        view.setLayoutParams(createLayoutParams(viewProperties.get("width"), viewProperties.get("height")));
        Utils.setPropertiesWithReflection(view, viewProperties);
    }

    private void setupHeaderViewClick(View view, JsonObject content) {

        // The listener captures clickProperties, so the whole object, not just onClickEvent,
        // reaches Library.handleClick for URL events.
        JsonObject clickProperties = content.getAsJsonObject("clickProperties");

        if (clickProperties == null || view == null) {
            return;
        }

        JsonPrimitive onClickEventString = clickProperties.getAsJsonPrimitive("onClickEvent");

        if (onClickEventString == null) {
            return;
        }

        String onClickEvent = onClickEventString.getAsString();

        // An empty event string leaves the view without a click listener.
        if (TextUtils.isEmpty(onClickEvent)) {
            return;
        }

        view.setOnClickListener((View clickedView) -> handleHeaderClick(DynamicNavigationView.this, onClickEvent, clickProperties, clickedView));
    }
}
