/*
 * Builds a header with a tab strip bound to a ViewPager from a JSON structure whose "substructure"
 * array holds one configuration per tab, plus optional left and right action buttons. setJson
 * reads the configurations and creates one RenderableFragment per tab, caching them in mTabs and
 * their navigation ids in ids, both keyed by configuration index. In right-to-left layouts,
 * getTabPosition mirrors between tab position and configuration index. While attached to a window,
 * the view listens on the event bus: navigation events select tabs, and connectivity or access
 * events enable, disable or reselect them. onFinishInflate must run before setJson, and setJson
 * before the offline and restricted-tab setters, which read the tab strip.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.model.NavigationEvent;
import com.quaravex.nitro.model.NitroEvent;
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

public class RenderableTabsHeaderView extends RenderableConstraintLayout {
    /**
     * The header's views and adapter stay null until onFinishInflate looks them up.
     */
    private CustomViewPager mViewPager = null;
    /**
     * Fragment cache keyed by configuration index, not by tab position; selectTabWithIndex fills
     * it lazily.
     */
    private SparseArray<RenderableFragment> mTabs = new SparseArray<>();
    private DynamicTabLayout mTabLayoutView = null;
    private DynamicImageButton mDynamicButtonLeft;
    private DynamicImageButton mDynamicButtonRight;
    private List<RenderableFragment> mFragments = new ArrayList<>();
    private CustomFragmentPagerAdapter mCustomFragmentPagerAdapter = null;
    /**
     * Navigation id per configuration index; tabs without an "id" property have no entry.
     */
    private SparseArray<String> ids = new SparseArray<>();
    /**
     * In right-to-left layouts this array is reversed at the end of setTabsFragments, so after
     * that its entry i describes tab position i.
     */
    private JsonArray mTabItemsConfigurations = null;
    private String mOfflineTabIndex;
    private List<Integer> mRestrictedTabsIndexes;

    public RenderableTabsHeaderView(Context context) {
        super(context);
    }

    public RenderableTabsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableTabsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * add tab icons
     */
    private void addTabsIcons(String selectedColor, JsonArray arrayImages) {
        // arrayImages must be in tab-position order, so the icon, the title from mTabNames and the
        // tab at position i all describe the same tab.
        for (int i = 0; i < arrayImages.size(); i++) {
            String imageUrl = Utils.getObjectForKeyPath(arrayImages.get(i).getAsJsonObject(), "data.customProperties.image").getAsString();
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.renderable_custom_tab_item, null);
            DynamicImageView icon = customView.findViewById(R.id.tab_image);
            icon.setContent(imageUrl);
            DynamicTextView title = customView.findViewById(R.id.tab_title);
            title.setContent(mCustomFragmentPagerAdapter.mTabNames.get(i));
            title.setTextColor(Utils.createColorSelector(selectedColor));
            mTabLayoutView.getTabAt(i)
                    .setCustomView(customView);
        }
    }

    /**
     * index is a configuration index; missing customProperties, title or id leave the matching
     * value null rather than failing.
     */
    private void addTabsToViewPager(int index) {
        String tabTitle;
        String tabNavigationId;
        JsonElement customProperties = Utils.getObjectForKeyPath(mTabItemsConfigurations.get(index).getAsJsonObject(), "data.customProperties");
        JsonElement title;
        JsonElement navigationId;

        if (customProperties != null) {
            title = customProperties.getAsJsonObject().get("title");
            navigationId = customProperties.getAsJsonObject().get("id");
        } else {
            title = null;
            navigationId = null;
        }

        if (title != null) {
            tabTitle = title.getAsString();
        } else {
            tabTitle = null;
        }
        if (navigationId != null) {
            tabNavigationId = navigationId.getAsString();
        } else {
            tabNavigationId = null;
        }


        // setupWithViewPager later repopulates the strip from the adapter's page titles, so the
        // adapter's title list is what finally shows.
        TabLayout.Tab tab = mTabLayoutView.newTab();
        tab.setText(tabTitle);
        mTabLayoutView.addTab(tab);
        mCustomFragmentPagerAdapter.addFragment(selectTabWithIndex(index), tabTitle);
        if (tabNavigationId != null) {
            // Keyed by configuration index so onTabSelected can map a tab back through
            // getTabPosition.
            ids.put(index, tabNavigationId);
        }
    }

    private void changeTabsClickState(boolean state, List<Integer> restrictedTabsIndexes) {
        // Child 0 of a TabLayout is its strip of tab views; each restricted configuration index is
        // mirrored to the view at that tab position.
        LinearLayout vg = (LinearLayout) mTabLayoutView.getChildAt(0);
        for (Integer index : restrictedTabsIndexes) {
            vg.getChildAt(getTabPosition(index))
                    .setEnabled(state);
        }
    }

    private void checkRestrictedAccess() {
        // First enables or disables every tab to match connectivity, so tabs disabled earlier are
        // re-enabled once back online.
        updateTabsClickState(Utils.isOnline());

        if (!Utils.isOnline()) {
            selectOfflineTab();
            return;
        }
        final boolean isRestrictedAccessEnabled =
                NitroApplication.getInstance().getSettingsManager().isRestrictedAccessEnabled();

        // Restricted indexes are configuration indexes, so the selected tab position is mirrored
        // before the contains check; if the current tab is restricted, the selection moves to the
        // offline tab, which requires mOfflineTabIndex to hold a numeric string.
        if (isRestrictedAccessEnabled && mRestrictedTabsIndexes != null) {
            changeTabsClickState(false, mRestrictedTabsIndexes);
            if (mRestrictedTabsIndexes.contains(getTabPosition(mTabLayoutView.getSelectedTabPosition()))) {
                setSelectedIndex(getTabPosition(Integer.valueOf(mOfflineTabIndex)));
            }
        }
    }

    private HashMap<String, Object> getButtonClickUrl(HashMap customProperties, String clickUrl) {
        // An instance initializer fills the map, which stays empty when the given key is absent;
        // for "leftButtonClickUrl", its value is copied under the key "buttonClickUrl" that the
        // click handler reads.
        return new HashMap<String, Object>() {
            {
                if (customProperties != null && customProperties.containsKey(clickUrl)) {
                    put("buttonClickUrl", customProperties.get(clickUrl));
                }
            }
        };
    }

    /**
     * Maps in both directions, since mirroring is its own inverse: with 4 tabs in right-to-left, 0
     * becomes 3 and 3 becomes 0; left-to-right returns the input unchanged.
     */
    private int getTabPosition(int position) {
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return mTabItemsConfigurations.size() - position - 1;
        }
        return position;
    }

    private void onLeftButtonClick(HashMap customProperties, View view) {
        // Publishes the tracking event before handling the click.
        RenderableExtensionsKt.publishEventFromKey(customProperties, "leftButtonClickTrackingConfig");
        Library.handleClick(getContext(), this, "buttonClickUrl", getButtonClickUrl(customProperties, "leftButtonClickUrl"));
    }

    private void onRightButtonClick(HashMap customProperties, View view) {
        RenderableExtensionsKt.publishEventFromKey(customProperties, "rightButtonClickTrackingConfig");
        Library.handleClick(getContext(), this, "buttonClickUrl", getButtonClickUrl(customProperties, "rightButtonClickUrl"));
    }

    private void refreshTab(TabLayout.Tab tab) {
        refreshTab(tab.getPosition());
    }

    /**
     * index is a tab position; the fragment reloads only if it exists, has a render delegate and
     * is marked always-reload.
     */
    private void refreshTab(int index) {
        if (mTabs.get(getTabPosition(index)) != null && mTabs.get(getTabPosition(index)).getRenderDelegate() != null &&
                mTabs.get(getTabPosition(index)).isAlwaysReload())
            mTabs.get(getTabPosition(index)).refreshWithURL();
    }

    private RenderableFragment selectTabWithIndex(int index) {
        // Returns the cached fragment or builds one from substructure entry index; with no cached
        // fragment and an index past the end, the result is null.
        RenderableFragment fragment = mTabs.get(index);
        JsonArray substructure = mRenderDelegate.getJson().get("substructure").getAsJsonArray();
        if (fragment == null && substructure.size() > index) {
            JsonObject items = mRenderDelegate.getJson().get("substructure").getAsJsonArray().get(index).getAsJsonObject();
            String title = null;
            if (items.has("name")) {
                title = items.get("name").getAsString();
            }
            HashMap<String, Object> queryParams = null;
            JsonObject customProperties = (JsonObject) Utils.getObjectForKeyPath(items, String.format("%s.%s", "data", "customProperties"));
            JsonObject parametersJson = null;
            if (customProperties != null) {
                if (customProperties.has("renderRequestQueryParam")) {
                    JsonElement renderRequestQueryParam = customProperties.get("renderRequestQueryParam");
                    // renderRequestQueryParam holds JSON text, so it is parsed into an object and
                    // then turned into the map passed as the fragment's query parameters.
                    parametersJson = JsonParser.parseString(renderRequestQueryParam.getAsString()).getAsJsonObject();
                }
            }
            if (parametersJson != null) {
                queryParams = Utils.toMap(parametersJson);
            }
            fragment = RenderableFragment.newInstance(getRootStructureName(), title, items, (HashMap) queryParams);
            mTabs.put(index, fragment);
        }
        return fragment;
    }

    private void setHeaderIcons(JsonObject json) {
        HashMap customProperties;
        // The click listeners capture this map, so later changes to the JSON do not affect an
        // already-set button.
        customProperties = Utils.toMap((JsonObject) Utils.getObjectForKeyPath(json, "data.customProperties"));
        if (customProperties.containsKey("leftImage")) {
            mDynamicButtonLeft.setContent(customProperties.get("leftImage"));
        }
        if (customProperties.containsKey("rightImage")) {
            mDynamicButtonRight.setContent(customProperties.get("rightImage"));
        }
        if (customProperties.containsKey("leftButtonClickUrl")) {
            mDynamicButtonLeft.setOnClickListener(view -> onLeftButtonClick(customProperties, view));
        }
        if (customProperties.containsKey("rightButtonClickUrl")) {
            mDynamicButtonRight.setOnClickListener(view -> onRightButtonClick(customProperties, view));
        }
    }

    private void setSelectedIndex(int index) {
        TabLayout.Tab tabLayout = mTabLayoutView.getTabAt(index);
        if (mTabLayoutView != null) {
            // The listener is detached while selecting, so a programmatic selection does not post
            // another NavigationEvent, publish tracking or refresh the tab; this also keeps
            // onNavigationEvent from feeding back into itself.
            mTabLayoutView.removeOnTabSelectedListener(onTabSelectedListener);
            if (tabLayout != null) {
                tabLayout.select();
            }
            mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);
        }

    }

    private void setSelectedTabIndex(String offlineIndex) {
        try {
            // Uses the number as a raw tab position, with no right-to-left mirroring.
            setSelectedIndex(Integer.parseInt(offlineIndex));
        } catch (NumberFormatException e) {
            LoggerManager.warn("setSelectedIndex: failed to parse number");
        }
    }

    /**
     * Selects the offline tab through the right-to-left mirror, as the online path selects its tab.
     * A value that fails to parse is logged and leaves the selection unchanged.
     */
    private void selectOfflineTab() {
        try {
            setSelectedIndex(getTabPosition(Integer.parseInt(mOfflineTabIndex)));
        } catch (NumberFormatException e) {
            LoggerManager.warn("setSelectedIndex: failed to parse number");
        }
    }

    private void setTabsFragments(JsonObject json) {
        // The loop walks tab positions and mirrors each to a configuration index: with 3 tabs in
        // right-to-left it adds configurations 2, 1, 0, so adapter page 0 shows configuration 2.
        mTabItemsConfigurations = json.get("substructure").getAsJsonArray();
        for (int i = 0; i < mTabItemsConfigurations.size(); i++) {
            addTabsToViewPager(getTabPosition(i));
        }

        mViewPager.setAdapter(mCustomFragmentPagerAdapter);
        mTabLayoutView.setupWithViewPager(mViewPager);

        // data.customProperties.selectedTabTextColor is read without a null check, so the
        // structure needs it.
        String selectedTabColor = Utils.getObjectForKeyPath(json, "data.customProperties.selectedTabTextColor").getAsString();
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // The strip is forced left-to-right because the page order is already reversed; moving
            // the pager to its end shows configuration 0 first.
            mTabLayoutView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mViewPager.setCurrentItem(mCustomFragmentPagerAdapter.getCount());
            mTabItemsConfigurations = Utils.reverseJsonArray(mTabItemsConfigurations);
        }
        addTabsIcons(selectedTabColor, mTabItemsConfigurations);
    }

    private void updateTabsClickState(boolean state) {
        LinearLayout vg = (LinearLayout) mTabLayoutView.getChildAt(0);
        // Every tab receives the same state, so mirroring the index changes nothing.
        for (int j = 0; j < vg.getChildCount(); j++) {
            vg.getChildAt(getTabPosition(j))
                    .setEnabled(state);
        }
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Event bus subscriptions last only while the view is attached, matching the register in
        // onAttachedToWindow with the unregister in onDetachedFromWindow.
        Utils.registerForEventBus(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Utils.unRegisterForEventBus(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // initDynamicRenderer runs before any lookup so mRenderDelegate is ready for setJson.
        initDynamicRenderer();

        mDynamicButtonLeft = findViewById(R.id.button_action_left);
        mDynamicButtonRight = findViewById(R.id.button_action_right);
        mTabLayoutView = findViewById(R.id.tab_layout_container);
        mViewPager = findViewById(R.id.pager);
        // The context must be a FragmentActivity. The adapter is given this view's mFragments
        // list, so adding through the adapter also fills that list.
        mCustomFragmentPagerAdapter = new CustomFragmentPagerAdapter(((FragmentActivity) getContext())
                .getSupportFragmentManager(), mFragments);
    }

    @Override
    public View getRefreshView() {
        return this;
    }

    @Override
    public void render(String rootStructureName, Renderable.RenderCallback callback) {
        setRootStructureName(rootStructureName);
        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
    }

    @Override
    public void setJson(Object json) {
        // The JSON is stored first because selectTabWithIndex reads the substructure back from
        // mRenderDelegate.
        mRenderDelegate.setJson(json);
        JsonObject jsonObject = (JsonObject) json;
        setHeaderIcons(jsonObject);
        setTabsFragments(jsonObject);
        // The listener is added only after the tabs are built, so building them fires no selection
        // events.
        mTabLayoutView.addOnTabSelectedListener(onTabSelectedListener);
        Object swipableValue = Utils.getObjectForKeyPath(
                Utils.toMap(jsonObject),
                String.format(
                        "%s.%s.swipable",
                        "data",
                        "customProperties")
        );

        // Swiping defaults to on. Only the exact strings "true" or "false" change it, so a value
        // such as "yes" is logged and swiping stays on.
        mViewPager.setSwipeable(true);
        if (swipableValue != null) {
            if (swipableValue.toString().equals("true") || swipableValue.toString().equals("false")) {
                mViewPager.setSwipeable(Boolean.parseBoolean(swipableValue.toString()));
            } else {
                LoggerManager.error("RenderableTabsNavigation",
                        "Argument \"swipable\" must be \"true\" or \"false\". Received " +
                                swipableValue.toString() + ". Setting to true by default"
                );
            }
        }
    }

    /**
     * @params offlineIndex tells what tab is shown by default in the offline mode
     **/
    public void setOfflineSelectedIndex(String offlineIndex) {
        // Online, the index is only stored for later use by checkRestrictedAccess and the download
        // events; offline, that tab is selected and every tab is disabled.
        mOfflineTabIndex = offlineIndex;
        if (!Utils.isOnline()) {
            selectOfflineTab();
            updateTabsClickState(false);
        }
    }

    public void setOffscreenPageLimit(String offscreenPageLimit) {
        try {
            // A non-numeric limit is logged at debug level and the pager keeps its current limit.
            mViewPager.setOffscreenPageLimit(Integer.parseInt(offscreenPageLimit));
        } catch (NumberFormatException e) {
            LoggerManager.debug("setOffscreenPageLimit %s", e);
        }
    }

    public void setRestrictedTabsIndexes(String indexes) {
        // indexes is JSON array text; each element's string form must parse as an integer, and the
        // new list replaces any earlier one before access is re-checked.
        List<Object> list = Utils.toList(Utils.toJsonArray(indexes));
        mRestrictedTabsIndexes = new ArrayList<>();
        for (Object obj : list) {
            mRestrictedTabsIndexes.add(Integer.valueOf(String.valueOf(obj)));
        }

        checkRestrictedAccess();
    }

    public void setSelectedIndex(String index) {
        // Ignored while offline, where the offline tab takes priority.
        if (Utils.isOnline()) {
            setSelectedTabIndex(index);
        }
    }

    /**
     * Keeps fragments and tab names in two parallel lists that addFragment keeps the same length;
     * getCount follows the fragment list.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<RenderableFragment> mFragments;
        private List<String> mTabNames;

        public CustomFragmentPagerAdapter(FragmentManager fm, List<RenderableFragment> fragments) {
            super(fm);
            this.mFragments = fragments;
            this.mTabNames = new ArrayList<>();
        }

        public void addFragment(RenderableFragment fragment, String name) {
            this.mFragments.add(fragment);
            this.mTabNames.add(name);
        }

        @Override
        public int getCount() {
            return this.mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Names are stored as keys and localized only when the strip asks for a title.
            return Utils.getLocalizedString(this.mTabNames.get(position));
        }
    }

    public TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab position is mirrored to a configuration index, so the right id is posted in
            // right-to-left layouts.
            String curTabId = ids.get(getTabPosition(tab.getPosition()));
            if (curTabId != null) {
                Utils.postToEventBus(new NavigationEvent(curTabId), RenderableTabsHeaderView.this);
            } else {
                LoggerManager.debug("onTabSelected: Id is null");
            }

            // ids and mTabs are both looked up through the mirrored
            // position.
            RenderableFragment renderableFragment = mTabs.get(getTabPosition(tab.getPosition()));
            if (renderableFragment != null && renderableFragment.getRenderDelegate() != null) {
                JsonObject customProperties = (JsonObject) Utils.getObjectForKeyPath(renderableFragment.getJson(), String.format("%s.%s", "data", "customProperties"));
                // The selected fragment's own customProperties supply its tracking event.
                RenderableExtensionsKt.publishEventFromKey(Utils.toMap(customProperties), "trackingConfig");
            }
            refreshTab(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting a tab refreshes it the same way as selecting it.
            refreshTab(tab);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationEvent(NavigationEvent navigationEvent) {
        // The id is looked up by configuration index and mirrored to a tab position before
        // selection.
        setSelectedIndex(getTabPosition(Utils.keyOfValue(ids, navigationEvent.getId())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent nitroEvent) {
        switch (nitroEvent.getEventType()) {
            case "download_cancel":
            case "download_finish":
            case "article_delete":
                // refreshTab mirrors its argument again, so the two mirrors cancel and the
                // fragment at configuration index mOfflineTabIndex is refreshed.
                refreshTab(getTabPosition(Integer.valueOf(mOfflineTabIndex)));
                break;
            case "connectivity_change":
            case "restricted_access":
                checkRestrictedAccess();
                break;
            case "header_tab_navigation":
                if (Utils.isOnline()) {
                    // The extra data is a boolean: true moves the pager to its end, and false
                    // moves it to the first page.
                    int itemPosition = (boolean) nitroEvent.getExtraData() ? mCustomFragmentPagerAdapter.getCount() : 0;
                    mViewPager.setCurrentItem(itemPosition);
                }
                break;
            default:
        }
    }
}
