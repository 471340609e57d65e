/*
 * Builds a tab bar over a view pager from a JSON structure, with one RenderableFragment per entry
 * of its "substructure" array. setJson stores the JSON, picks a fragment manager and builds the
 * pager adapter, then setTabsFragments adds a tab and a fragment for each entry and binds the
 * pager to the tab layout. User tab selection, event-bus NavigationEvents and the action bar logo
 * event all lead to tab selection and a delayed fragment refresh. The String setters parse style
 * values and apply them to the tab layout or pager, so onFinishInflate must have found those views
 * first. Focus goes to the selected fragment through onCapturedFocus, and again once every
 * fragment reports that its rendering finished.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableTabsNavigationView extends RenderableLinearLayout {

    private static final String TAG = RenderableTabsNavigationView.class.getSimpleName();

    /**
     * Key path that createCustomFragmentPagerAdapter reads to find the RenderableFragment whose
     * child fragment manager should host the tab fragments.
     */
    private static final String FRAGMENT_STRUCTURE_NAME_PATH = "data.customProperties.fragmentStructureName";

    /**
     * Maps tab position to the id in that entry's data.customProperties.id. Positions without an
     * id have no entry, so onTabSelected logs a warning for them and posts no NavigationEvent.
     */
    private SparseArray<String> ids = new SparseArray<>();
    /**
     * Position selected on ActionBarLogoClickEvent. It stays null unless setHomeTabIndex received
     * an integer string, and while null, logo clicks do nothing.
     */
    private Integer mHomeTabIndex = null;

    private DynamicTabLayout mTabLayoutView = null;
    private CustomViewPager mViewPager = null;

    private View mTabsUnderline = null;
    /**
     * Fragments by tab position, filled lazily by selectTabWithIndex so each position builds its
     * fragment only once.
     */
    private SparseArray<RenderableFragment> mTabs = new SparseArray<>();
    /**
     * The adapter receives this same list and keeps it as its own mFragments, so
     * CustomFragmentPagerAdapter.addFragment appends here.
     */
    public List<RenderableFragment> mFragments = new ArrayList<>();
    /**
     * The data.customProperties object of each built tab, stored even when null, and read by
     * trackTabClick.
     */
    private HashMap<Integer, Object> tabCustomProperties = new HashMap<>();

    /**
     * Either the activity's support manager or the child manager of a referenced fragment, as
     * chosen by createCustomFragmentPagerAdapter.
     */
    public FragmentManager fragmentManager;
    private CustomFragmentPagerAdapter mCustomFragmentPagerAdapter = null;

    private JsonArray mTabItemsConfigurations = null;

    public RenderableTabsNavigationView(Context context) {
        super(context);
    }

    public RenderableTabsNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableTabsNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. When the JSON
     * names a fragment structure and a RenderableFragment with that structure name exists, its
     * child manager hosts the pages. Otherwise the activity's manager does. Both paths build the
     * adapter over the shared mFragments list.
     */
    private CustomFragmentPagerAdapter createCustomFragmentPagerAdapter(JsonObject jsonObject) {
        fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();

        JsonElement fragmentStructureName = Utils.getObjectForKeyPath(jsonObject,
                FRAGMENT_STRUCTURE_NAME_PATH);

        if (fragmentStructureName != null) {
            // Look for the fragment with the given structure name, starting from the most recently added one
            RenderableFragment referencedFragment = null;
            for (int i = fragmentManager.getFragments().size() - 1; i >= 0; i--) {
                if (fragmentManager.getFragments().get(i) instanceof RenderableFragment) {
                    RenderableFragment candidateFragment = (RenderableFragment) fragmentManager.getFragments().get(i);
                    // equals is called on the configured name, so a candidate whose structure name
                    // is null never matches.
                    if (fragmentStructureName.getAsString().equals(
                            candidateFragment.getStructureName())) {
                        referencedFragment = candidateFragment;
                        break;
                    }
                }
            }

            if (referencedFragment != null) {
                // With a child manager, the lifecycle of the pager's fragments follows the
                // referenced fragment instead of the activity.
                fragmentManager = referencedFragment.getChildFragmentManager();
                return new CustomFragmentPagerAdapter(fragmentManager, mFragments);
            }
        }

        return new CustomFragmentPagerAdapter(fragmentManager, mFragments);
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    /**
     * Delivered on the main thread. It selects the home tab through setSelectedIndex, so the
     * tab-selected listener does not fire and no NavigationEvent is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionBarLogoClickEvent(ActionBarLogoClickEvent actionBarLogoClickEvent) {
        if (mHomeTabIndex != null) {
            setSelectedIndex(mHomeTabIndex);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events arrive only while the view
        // is attached.
        Utils.registerForEventBus(this);
    }

    /**
     * Marks the view as focused before anything else, so isInFocus stays true even when no tab is
     * selected and getSelectedTabPosition returns -1. Focus goes to the selected fragment only
     * when it exists and allows focus handling. Otherwise null is passed on.
     */
    @Override
    public void onCapturedFocus() {
        setInFocus(true);
        int index = mTabLayoutView.getSelectedTabPosition();
        if (index < 0) {
            return;
        }
        RenderableFragment selectedFragment = mTabs.get(index);
        if (selectedFragment != null && selectedFragment.isFocusHandlingEnabled()) {
            onNewFocusCaptured(selectedFragment);
        } else {
            onNewFocusCaptured(null);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unRegisterForEventBus(this);
    }

    /**
     * Every setter and setJson uses the views looked up here, so none of them may run before
     * inflation finishes. Swiping starts disabled, and setSwipable can turn it back on.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initDynamicRenderer();

        mTabLayoutView = findViewById(R.id.tab_layout_container);
        mViewPager = findViewById(R.id.pager);

        mTabsUnderline = findViewById(R.id.tabs_underline);

        mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);

        mViewPager.setSwipeable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationEvent(NavigationEvent navigationEvent) {
        // Looks up the tab position whose configured id equals the event's id.
        int atIndex = Utils.keyOfValue(ids, navigationEvent.getId());

        // Selecting through setSelectedIndex skips the listener, so this handler does not post
        // another NavigationEvent. That is why it schedules the refresh itself on the next line.
        setSelectedIndex(atIndex);

        renderTab(atIndex);
    }

    /**
     * Fires for user taps and for any selection made while the listener is attached. It records
     * tracking, refreshes the tab, tells other subscribers which tab id was chosen, and
     * re-captures focus so focus follows the new tab.
     */
    public TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            String tabId = ids.get(tab.getPosition());

            trackTabClick(tab.getPosition());

            if (tabId != null) {
                RenderableTabsNavigationView.this.renderTab(tab.getPosition());
                Utils.postToEventBus(new NavigationEvent(tabId),
                        RenderableTabsNavigationView.this);
            } else {
                Log.w(TAG, "onTabSelected: Id is null");
            }

            if (isInFocus()) {
                RenderableTabsNavigationView.this.onCapturedFocus();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Top-level "name" and "id" become null when absent. The font comes from the CUSTOM_TAB_FONT
     * string resource.
     */
    @Override
    public void render(String rootStructureName, Renderable.RenderCallback renderCallback) {

        setRootStructureName(rootStructureName);

        // set StructureName
        String structureName = getRenderDelegate().getJson().has("name") ?
                getRenderDelegate().getJson().get("name").getAsString() : null;
        setStructureName(structureName);

        // set structureID
        String structureId = getRenderDelegate().getJson().has("id") ?
                getRenderDelegate().getJson().get("id").getAsString() : null;
        setStructureId(structureId);

        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
        Utils.applyFont(mTabLayoutView, getResources().getString(R.string.CUSTOM_TAB_FONT));
    }

    /***** Fragments Handling ****/
    private void renderTab(int index) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. For example, selecting position 2 refreshes
        // mTabs.get(2) 200 ms later.
        new Handler().postDelayed(() -> refreshTab(index), 200);
    }

    private void refreshTab(int index) {

        // A position that has no built fragment is skipped silently.
        RenderableFragment fragment = mTabs.get(index);
        if (fragment != null) {
            fragment.refreshCurrentTab();
        }
    }

    /**
     * Returns the cached fragment for the position. A new one is built only when nothing is cached
     * and the index lies inside "substructure". Otherwise the result is null.
     * renderRequestQueryParam and propertyQueryParams hold JSON text: each is parsed, must be a
     * JSON object (otherwise getAsJsonObject throws IllegalStateException), and is converted to a
     * map by Utils.toMap. When either is missing, null is passed to newInstance.
     */
    private RenderableFragment selectTabWithIndex(int index) {

        RenderableFragment currentFragment = mTabs.get(index);

        JsonArray jsonArray = mRenderDelegate.getJson().get("substructure").getAsJsonArray();

        if (currentFragment == null && jsonArray.size() > index) {

            JsonObject jsonObject = mRenderDelegate.getJson()
                    .get("substructure").getAsJsonArray().get(index).getAsJsonObject();
            String name = null;
            String id = null;
            if (jsonObject.has("name")) {
                name = jsonObject.get("name").getAsString();
            }
            if (jsonObject.has("id")) {
                id = jsonObject.get("id").getAsString();
            }

            JsonObject tabCustomProperties = (JsonObject) Utils.getObjectForKeyPath(jsonObject
                    , String.format("%s.%s", "data", "customProperties"));

            // This is stored before the null checks, so trackTabClick can tell a tab without
            // custom properties by its null entry.
            this.tabCustomProperties.put(index, tabCustomProperties);
            JsonObject renderParamsObject = null;
            if (tabCustomProperties != null && tabCustomProperties.has("renderRequestQueryParam")) {
                renderParamsObject = JsonParser.parseString(tabCustomProperties
                        .get("renderRequestQueryParam").getAsString()).getAsJsonObject();
            }

            JsonObject propertyParams = null;
            if (tabCustomProperties != null && tabCustomProperties.has("propertyQueryParams")) {
                propertyParams = JsonParser.parseString(tabCustomProperties
                        .get("propertyQueryParams").getAsString()).getAsJsonObject();
            }

            currentFragment = RenderableFragment.newInstance(getRootStructureName(), name, id,
                    jsonObject, renderParamsObject == null ? null :
                            (HashMap) Utils.toMap(renderParamsObject),
                    propertyParams == null ? null : (HashMap) Utils.toMap(propertyParams));

            mTabs.put(index, currentFragment);
        }

        return currentFragment;
    }

    /**
     * Detaches the listener around tab.select(), so a programmatic selection does no click
     * tracking, no refresh and no NavigationEvent. An out-of-range index yields a null tab and
     * selects nothing, but focus is still re-captured when the view is in focus.
     */
    private void setSelectedIndex(int index) {

        TabLayout.Tab tab = mTabLayoutView.getTabAt(index);
        TabLayout tabLayout = this.mTabLayoutView;

        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(onTabSelectedListener);
            if (tab != null) {
                tab.select();
            }
            tabLayout.addOnTabSelectedListener(onTabSelectedListener);

            if (isInFocus()) {
                onCapturedFocus();
            }
        }
    }

    /**
     * One FragmentRenderCallback, sized to the entry count, counts render completions across all
     * tabs. For each entry, the title and id come from data.customProperties and may be null. Then
     * a tab is added, the fragment is built and registered with the adapter, and the id is
     * recorded. The adapter must already exist, so setJson creates it first.
     */
    private void setTabsFragments(JsonObject jsonObject) {

        mTabItemsConfigurations = jsonObject.get(
                "substructure").getAsJsonArray();

        FragmentRenderCallback fragmentRenderCallback =
                new FragmentRenderCallback(mTabItemsConfigurations.size());

        for (int i = 0; i < mTabItemsConfigurations.size(); i++) {

            JsonElement customProperties = Utils.getObjectForKeyPath(mTabItemsConfigurations
                            .get(i).getAsJsonObject(),
                    String.format("%s.%s", "data", "customProperties"));

            JsonElement titleElement = null;
            JsonElement fragmentIdElement = null;

            if (customProperties != null) {

                titleElement = customProperties.getAsJsonObject().get("title");
                fragmentIdElement = customProperties.getAsJsonObject().get("id");
            }

            String tabTitle = titleElement != null ?
                    titleElement.getAsString() : null;
            String selectedTabIndexId = fragmentIdElement != null ?
                    fragmentIdElement.getAsString() : null;

            TabLayout tabLayout = mTabLayoutView;
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(tabTitle);

            tabLayout.addTab(newTab);

            // i is always below the array size here, so a fragment is either cached or built, and
            // the callback call does not get null.
            RenderableFragment renderableFragment = selectTabWithIndex(i);

            renderableFragment
                    .setFragmentRenderedCallback(fragmentRenderCallback);

            mCustomFragmentPagerAdapter.addFragment(renderableFragment, tabTitle);

            if (selectedTabIndexId != null) {
                ids.put(i, selectedTabIndexId);
            }
        }

        mViewPager.setAdapter(mCustomFragmentPagerAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter, titling them with getPageTitle.
        // The tabs shown are these rebuilt ones, with localized titles.
        mTabLayoutView.setupWithViewPager(mViewPager);

        // Custom tab views are used only when selectedTabTextColor is set. In that case, every
        // entry is expected to carry data.customProperties.image, because the value is read
        // without a null check.
        if (Utils.getObjectForKeyPath(jsonObject,
                String.format("%s.%s", "data",
                        "customProperties.selectedTabTextColor")) != null) {

            String selectedTabTextColor = Utils.getObjectForKeyPath(jsonObject,
                    String.format("%s.%s", "data",
                            "customProperties.selectedTabTextColor")).getAsString();

            for (int i = 0; i < mTabItemsConfigurations.size(); i++) {

                String imageName = Utils.getObjectForKeyPath(mTabItemsConfigurations
                        .get(i).getAsJsonObject(), String.format("%s.%s", "data",
                        "customProperties.image")).getAsString();

                View customView = LayoutInflater.from(getContext()).
                        inflate(R.layout.renderable_custom_tab_item, null);

                DynamicImageView imageView = customView.findViewById(R.id.tab_image);
                imageView.setContent(imageName);

                DynamicTextView titleView = customView.findViewById(R.id.tab_title);
                // Uses the raw title stored by addFragment, not the localized title from
                // getPageTitle.
                titleView.setContent(mCustomFragmentPagerAdapter.mTabNames.get(i));
                titleView.setTextColor(Utils.createColorSelector(selectedTabTextColor));

                // Position i refers to the tabs created by setupWithViewPager above.
                TabLayout.Tab tab = mTabLayoutView.getTabAt(i);

                tab.setCustomView(customView);
            }
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
     * RESUMED, and the others stop at STARTED. Because getItemPosition returns POSITION_NONE, the
     * ViewPager treats every page as changed on notifyDataSetChanged and instantiates it again.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept in step with mFragments by addFragment, so index i holds the title of page i.
         */
        private List<String> mTabNames;

        private List<RenderableFragment> mFragments;

        public CustomFragmentPagerAdapter(FragmentManager fm,
                                          List<RenderableFragment> fragments) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mFragments = fragments;
            mTabNames = new ArrayList<>();
        }

        public void addFragment(RenderableFragment fragment, String name) {
            mFragments.add(fragment);
            mTabNames.add(name);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The stored title passes through Utils.getLocalizedString, and the result is the text
            // the rebuilt tabs show.
            return Utils.getLocalizedString(mTabNames.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }

    /**
     * The JSON must be a JsonObject. The adapter has to be created before setTabsFragments, which
     * adds fragments to it.
     */
    @Override
    public void setJson(Object json) {
        mRenderDelegate.setJson(json);

        JsonObject jsonObject = (JsonObject) json;

        mCustomFragmentPagerAdapter = createCustomFragmentPagerAdapter(jsonObject);
        setTabsFragments(jsonObject);
    }

    /**
     * Empty or non-integer input leaves mHomeTabIndex unchanged.
     */
    public void setHomeTabIndex(String homeTabIndex) {
        if (!TextUtils.isEmpty(homeTabIndex) && Utils.isInteger(homeTabIndex))

            mHomeTabIndex = Integer.parseInt(homeTabIndex);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". Other strings throw
     * IllegalArgumentException, which is logged and leaves the color unchanged.
     */
    public void setIndicatorColor(String color) {
        try {
            mTabLayoutView.setSelectedTabIndicatorColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            LoggerManager.warn(e, "Invalid Tab background color value");
        }
    }

    public void setIndicatorDrawable(String drawableName) {
        int drawableRes = Utils.getDrawableResByName(drawableName);
        mTabLayoutView.setSelectedTabIndicator(drawableRes);
    }

    /**
     * The value is in dp, for example "4" goes through Utils.dpToPx(4). A non-numeric string
     * throws NumberFormatException, which is not caught here.
     */
    public void setIndicatorHeight(String height) {

        if (TextUtils.isEmpty(height)) {
            return;
        }

        int heightAsDp = Integer.parseInt(height);
        int tabIndicatorHeight = Utils.dpToPx(heightAsDp);
        mTabLayoutView.setSelectedTabIndicatorHeight(tabIndicatorHeight);
    }

    /**
     * Non-numeric input is logged and ignored. ViewPager itself raises values below 1 to 1.
     */
    public void setOffscreenPageLimit(String offscreenPageLimitString) {
        try {
            int offscreenPageLimit = Integer.parseInt(offscreenPageLimitString);
            mViewPager.setOffscreenPageLimit(offscreenPageLimit);
        } catch (NumberFormatException e) {
            LoggerManager.warn(e, "offscreenPageLimit is not a valid int");
        }
    }

    /**
     * Input that Utils.getBooleanValue cannot read falls back to false, so swiping stays off.
     */
    public void setSwipable(String isSwipable) {
        mViewPager.setSwipeable(Utils.getBooleanValue(isSwipable, false));
    }

    public void setTabBackgroundColor(String color) {
        try {
            mTabLayoutView.setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException e) {
            LoggerManager.warn(e, "Invalid Tab background color value");
        }
    }

    public void setTabBackgroundDrawable(String drawableResName) {
        int drawableRes = Utils.getDrawableResByName(drawableResName);
        mTabLayoutView.setBackground(getResources().getDrawable(drawableRes));
    }

    /**
     * The string is resolved as the name of a TabLayout static field. Only a non-null result is
     * cast to int and applied.
     */
    public void setTabGravity(String gravityString) {
        if (!TextUtils.isEmpty(gravityString)) {
            Object value = Utils.getClassStaticFieldValue(TabLayout.class, gravityString);

            if (value != null) {
                int gravity = (int) value;
                mTabLayoutView.setTabGravity(gravity);
            }
        }
    }

    /**
     * Empty input keeps the current setting. Other unreadable input falls back to true, meaning
     * full width.
     */
    public void setTabIndicatorFullWidth(String fullWidth) {

        if (TextUtils.isEmpty(fullWidth)) {
            return;
        }

        boolean value = Utils.getBooleanValue(fullWidth, true);
        mTabLayoutView.setTabIndicatorFullWidth(value);
    }

    /**
     * Resolved reflectively the same way as in setTabGravity.
     */
    public void setTabMode(String tabModeString) {

        if (!TextUtils.isEmpty(tabModeString)) {
            Object value = Utils.getClassStaticFieldValue(TabLayout.class, tabModeString);

            if (value != null) {
                int tabMode = (int) value;
                mTabLayoutView.setTabMode(tabMode);
            }
        }
    }

    /**
     * Applied to the start side as a raw int, with no dp conversion. A non-numeric string throws
     * NumberFormatException.
     */
    public void setTabPaddingLeft(String padding) {

        if (!TextUtils.isEmpty(padding)) {
            int paddingLeft = Integer.parseInt(padding);
            Utils.setPaddingStart(mTabLayoutView, paddingLeft);
        }
    }

    public void setTabPaddingRight(String padding) {

        if (!TextUtils.isEmpty(padding)) {
            int paddingRight = Integer.parseInt(padding);
            Utils.setPaddingEnd(mTabLayoutView, paddingRight);
        }
    }

    /**
     * ColorStateList.valueOf gives the same ripple color in every state.
     */
    public void setTabRippleColor(String color) {

        try {
            mTabLayoutView.setTabRippleColor(ColorStateList.valueOf(
                    Color.parseColor(color)));
        } catch (IllegalArgumentException e) {
            LoggerManager.warn(e, "Invalid Tab tabRippleColor color value");
        }
    }

    public void setTabsUnderlineVisibility(String isVisible) {
        // Input that cannot be read counts as false before Utils.getVisibilityValue maps it to a
        // visibility.
        mTabsUnderline.setVisibility(Utils.getVisibilityValue(Utils.getBooleanValue(isVisible,
                false)));
    }

    /**
     * The whole tabs view serves as the refresh target.
     */
    @Override
    public View getRefreshView() {
        return this;
    }

    /**
     * Counts finished fragments. Each fragment clears its callback on its first report, so it is
     * counted only once.
     */
    public class FragmentRenderCallback implements
            RenderableFragment.FragmentRenderedCallback {

        private int numOfFragments;
        private int numOfRenderedFragments;

        public FragmentRenderCallback(int numOfFragments) {
            this.numOfFragments = numOfFragments;
        }

        @Override
        public void onRenderingFinished(RenderableFragment cachedFragment) {
            cachedFragment.setFragmentRenderedCallback(null);
            numOfRenderedFragments++;

            // For example, with three tabs the check passes on the third report. If the view is
            // not in focus at that moment, focus is not re-captured from here. The global layout
            // listener runs once and removes itself, so focus is captured after layout completes.
            if (numOfFragments == numOfRenderedFragments && isInFocus()) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                        .OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onCapturedFocus();
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Uses the custom properties stored by selectTabWithIndex. It returns early when no properties
     * or no trackingConfig exist for the position.
     */
    public void trackTabClick(int position) {

        JsonObject customData = (JsonObject) tabCustomProperties.get(position);
        if (customData == null) {
            return;
        }

        JsonElement trackingConfig = customData.get("trackingConfig");
        if (trackingConfig == null) {
            return;
        }

        // trackingConfig is a string holding JSON, which Utils.toMap converts before it is
        // published.
        RenderableExtensionsKt.publishViewTracking(this, Utils.toMap(trackingConfig.getAsString()));
    }

    /**
     * Text form of setSelectedIndex. A non-numeric value is logged and no tab is selected.
     */
    public void setSelectedIndex(String selectedIndexString) {
        try {
            int index = Integer.parseInt(selectedIndexString);
            setSelectedIndex(index);
        } catch (NumberFormatException e) {
            Log.w(TAG, "setSelectedIndex: failed to parse number");
        }
    }
}
