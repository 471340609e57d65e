/*
 * Hosts a Material bottom navigation bar whose menu is built from the JSON "substructure" array,
 * and swaps one lazily created RenderableFragment per tab into the tab container. Every selection
 * first runs the tab's "prerequisites" action and only commits the fragment once that action
 * reports completion. Connectivity, restricted-access settings and an offline tab index decide
 * which menu items stay enabled. EventBus events drive tab switching, refreshes and an overlay
 * banner whose visibility follows the selected tab's container. onFinishInflate must run before
 * setJson, and setJson before any selection, because both the bar and the menu configuration are
 * null until then.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Action;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tutorial.EnableTutorialEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableBottomNavigationView extends RenderableConstraintLayout {
    /**
     * Looked up by R.id.tab_bar in onFinishInflate, so every method that touches the menu requires
     * inflation first.
     */
    private BottomNavigationView mBottomNavigationView = null;
    private FrameLayout mContainer = null;
    /**
     * Fragments keyed by tab index, filled lazily in selectTabWithIndex; its size counts created
     * tabs, not configured ones.
     */
    private HashMap<Integer,RenderableFragment> mTabs = new HashMap<Integer, RenderableFragment>();
    /**
     * One-shot gate set by the prerequisite callback and cleared after the next selection that
     * reaches the end of selectTabWithIndex.
     */
    private boolean isPrerequisitesSatisfied = false;
    private static final String BANNER_OVERLAY_TAG = "overlayBanner";
    private RenderableOverlayBanner mBannerView;

    /**
     * Shared by every tab fragment created in selectTabWithIndex, sized by setMenu to the number
     * of configured tabs.
     */
    public FragmentRenderCallback tabRenderedCallback = null;
    /**
     * The "substructure" array from setJson; its size is the upper bound checked by
     * setSelectedIndex.
     */
    public JsonArray mMenuItemConfigurations = null;

    /**
     * Changes only after a fragment transaction is committed, so it stays on the previous tab
     * while a prerequisite action is pending.
     */
    private int mSelectedIndex = 0;
    /**
     * Kept as a string and parsed with Integer.parseInt each time it is used; the methods that
     * parse it need it set first, since parsing null throws NumberFormatException.
     */
    private String mOfflineTabIndex;

    private List<Integer> mRestrictedTabsIndexes; // This is null by default , it only becomes defined when we set restriction on some tabs

    public RenderableBottomNavigationView(Context context) {
        super(context);
        _init();
    }

    public RenderableBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableBottomNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {}

    /**
     * Unregisters from the event bus even if the view was never detached.
     */
    public void finalize() throws Throwable {
        super.finalize();
        Utils.unRegisterForEventBus(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.registerForEventBus(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the superclass detaches so no event is delivered to a detached view.
        Utils.unRegisterForEventBus(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Runs before the child lookups below.
        this.initDynamicRenderer();

        mBottomNavigationView = findViewById(R.id.tab_bar);
        mBottomNavigationView.setOnNavigationItemSelectedListener(this::handleMenuItemSelection);
        mContainer = findViewById(R.id.tab_container);

        // Returns without action when no fragment exists yet for the selected index.
        handleBannerOverlay(mTabs.get(mSelectedIndex));
        Utils.registerForEventBus(this);
    }

    @Override
    public void render(String url, Renderable.RenderCallback callback) {
        // The url becomes the root structure name later passed to RenderableFragment.newInstance;
        // the callback argument is not used here.
        setRootStructureName(url);
        setStructureName((getRenderDelegate().getJson().has("name")) ? getRenderDelegate().getJson().get("name").getAsString() : null);
        getRenderDelegate().setValuesFromJson(getRenderDelegate().getJson());
    }

    @Override
    public void setJson(Object json) {
        // The menu is built before the delegate stores the JSON; a non-JsonObject argument fails
        // this cast.
        setMenu((JsonObject) json);
        mRenderDelegate.setJson(json);
    }

    public void setMenu(JsonObject json) {
        // The bar must already be inflated.
        Menu menu = mBottomNavigationView.getMenu();
        // Save menu items configuration to be used when you select one of them
        mMenuItemConfigurations = json.get("substructure").getAsJsonArray();
        // Set render callback for rendering fragments for each menu item until render finish
        tabRenderedCallback = new FragmentRenderCallback(mMenuItemConfigurations.size());

        // Each item gets the array position as its item id, which is why selection handlers can
        // use getItemId directly as a tab index; three entries yield ids 0, 1 and 2.
        for (int i = 0; i < mMenuItemConfigurations.size(); i++) {
            JsonObject menuItem = mMenuItemConfigurations.get(i).getAsJsonObject();
            // Every entry needs data.customProperties with "title" and "image", otherwise the
            // getAs calls throw.
            JsonObject properties = menuItem.get("data").getAsJsonObject().get("customProperties").getAsJsonObject();

            String title = properties.get("title").getAsString();
            String imageName = properties.get("image").getAsString();

            int imageId = Utils.getDrawableResByName(imageName);

            menu.add(0, i, 0, Utils.getLocalizedString(title))
                    .setIcon(imageId);
        }
    }

    public void setOfflineSelectedIndex(String offlineSelectedIndex) {
        mOfflineTabIndex = offlineSelectedIndex;

        // Online, the index is only stored for later offline use.
        if (Utils.isOnline())
            return;

        setSelectedIndex(mOfflineTabIndex);
        // Selecting the item fires the bar's listener, which runs selectTabWithIndex for the
        // offline tab.
        mBottomNavigationView.setSelectedItemId(mBottomNavigationView.getMenu().getItem(Integer.parseInt(offlineSelectedIndex)).getItemId());
        // Disables every tab except the offline one.
        updateTabsClickState(false);
    }

    /**
     * Defines which tabs should be disabled when app is in RESTRICTED mode.
     *
     * @param restrictedTabsIndexes a string with indexes of tabs that should be restricted in RESTRICTED mode
     */
    public void setRestrictedTabsIndexes(String restrictedTabsIndexes) {
        // Each element must print as a plain integer for Integer.valueOf below, otherwise
        // NumberFormatException is thrown.
        List<Object> restrictedTabsObjList = Utils.toList(Utils.toJsonArray(restrictedTabsIndexes));

        mRestrictedTabsIndexes = new ArrayList<>();
        for (Object indexObj : restrictedTabsObjList) {
            mRestrictedTabsIndexes.add(Integer.valueOf(String.valueOf(indexObj)));
        }

        // Applies the new restriction right away.
        checkRestrictedAccess();
    }

    private void checkRestrictedAccess() {
        // Enables all tabs when online and disables them when offline; the offline tab is never
        // touched.
        updateTabsClickState(Utils.isOnline());

        if (!Utils.isOnline()) {
            // Offline, the offline tab is forced as the selection.
            setSelectedIndex(mOfflineTabIndex);
            return;
        }

        // Online with restricted access on, the listed tabs are disabled again after the blanket
        // enable above.
        if (NitroApplication.getInstance().getSettingsManager().isRestrictedAccessEnabled() && mRestrictedTabsIndexes != null) {
            updateTabsClickState(false, mRestrictedTabsIndexes);
        }
    }

    private void updateTabsClickState(boolean enabled) {
        for (int i = 0; i < mBottomNavigationView.getMenu().size(); i++) {
            // Skips the offline tab, so it stays usable in both states.
            if (i == Integer.parseInt(mOfflineTabIndex))
                continue;

            mBottomNavigationView.getMenu().getItem(i).setEnabled(enabled);
        }
    }

    private void updateTabsClickState(boolean enabled, List<Integer> tabsIndexes) {
        for (Integer tabIndex : tabsIndexes) {
            // Indexes are menu positions; an index outside the menu throws.
            mBottomNavigationView.getMenu().getItem(tabIndex).setEnabled(enabled);
        }
    }

    private boolean handleMenuItemSelection(MenuItem menuItem) {
        // Disable tutorial
        EventBus.getDefault().post(new EnableTutorialEvent(false));
        // Counts every user tap on a tab before the selection is attempted.
        NitroApplication.getInstance().getSettingsManager().incrementUserAction(true);

        // Returning false tells the bar not to show the item as selected, which happens while a
        // prerequisite action is pending.
        return selectTabWithIndex(menuItem.getItemId());
    }

    public RenderableFragment setSelectedIndex(String selectedIndex) {
        return setSelectedIndex(Integer.parseInt(selectedIndex));
    }

    public RenderableFragment setSelectedIndex(int index) {
        // Out-of-range indexes are ignored; both paths return null.
        if (index < 0 || index >= mMenuItemConfigurations.size()) {
            return null;
        }

        // Changing the selected id fires the bar's listener, which does the actual fragment
        // switch.
        mBottomNavigationView.setSelectedItemId(mBottomNavigationView.getMenu().getItem(index).getItemId());
        if (isInFocus())
            this.onCapturedFocus();

        return null;
    }

    @Override
    public void onCapturedFocus() {
        // Marks this view focused before passing focus on to the selected tab.
        super.setInFocus(true);

        int selectedTabIndex = getSelectedIndex();
        if (selectedTabIndex < 0)
            return;

        RenderableFragment fragment = mTabs.get(selectedTabIndex);
        if (fragment != null && fragment.getRenderDelegate() != null) {
            // A tab that handles focus receives it; otherwise null is passed so no fragment gets
            // focus.
            if (!fragment.isFocusHandlingEnabled()) {
                this.onNewFocusCaptured(null);
            } else {
                this.onNewFocusCaptured(fragment);
            }
        }
    }

    private Boolean selectTabWithIndex(int index) {
        RenderableFragment fragment = mTabs.get(index);
        if (fragment == null) {
            String fragmentName = null;
            // Reads the entry from the delegate's JSON, at the same position as the menu item id.
            JsonObject substructureObject = mRenderDelegate.getJson().get("substructure").getAsJsonArray().get(index).getAsJsonObject();
            if (substructureObject.has("name")) {
                fragmentName = substructureObject.get("name").getAsString();
            }

            JsonObject substructureData = (JsonObject) Utils.getObjectForKeyPath(substructureObject, String.format("%s.%s", "data", "customProperties"));
            // renderRequestQueryParam holds JSON as a string, parsed here and turned into a map of
            // query parameters for the fragment.
            JsonObject renderRequestJson = substructureData != null && substructureData.has("renderRequestQueryParam") ? JsonParser.parseString(substructureData.get("renderRequestQueryParam").getAsString()).getAsJsonObject() : null;
            fragment = RenderableFragment.newInstance(getRootStructureName(), fragmentName, null, renderRequestJson == null ? null : (HashMap) Utils.toMap(renderRequestJson));
            // The render callback is attached only when a fragment is first created, so each
            // fragment is counted once.
            if (tabRenderedCallback != null) {
                fragment.setFragmentRenderedCallback(tabRenderedCallback);
            }
            // Cached before any prerequisite check, so a later retry reuses the same fragment.
            mTabs.put(index, fragment);
        }

        // Fragment transactions are skipped once the activity is finishing.
        if (!isActivityFinished()) {
            int containerViewId = R.id.tab_container;
            if(findViewById(containerViewId) != null) {

                // First tap: the gate is false, the action starts and false is returned; when it
                // completes, the gate is set and the item reselected, re-entering here, passing
                // the check and committing.
                if (handleTabPrerequisites(index) == false) {
                    return false;
                }

                // The view's context must be a FragmentActivity, or this cast throws.
                FragmentManager fm = ((FragmentActivity) this.getContext()).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // replace keeps only one tab fragment in the container at a time.
                ft.replace(containerViewId, fragment);
                ft.commit();
                mSelectedIndex = index;

                // Tabs marked always-reload fetch their content again on every selection.
                refreshTab(fragment);
                handleBannerOverlay(fragment);

                if (isInFocus())
                    this.onCapturedFocus();
            }
        }

        // Reset on paths that reach here, so each selection runs its prerequisite action again.
        isPrerequisitesSatisfied = false;
        return true;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    private boolean handleTabPrerequisites(int index) {
        // Reads the tab's customProperties; its "prerequisites" string names the action to run.
        HashMap<String, Object> customProperties = Utils.toMap(mRenderDelegate.getJson().get("substructure").getAsJsonArray().get(index).getAsJsonObject().get("data").getAsJsonObject().get("customProperties").getAsJsonObject());

        if (!isPrerequisitesSatisfied) {
            // The tab stays disabled while its action runs, blocking repeated taps.
            mBottomNavigationView.getMenu().getItem(index).setEnabled(false);
            Library.processActions(Action.valueOfIfKnown((String) customProperties.get("prerequisites")), this.mBottomNavigationView, customProperties, (isCompleted) -> {
                // Re-enable the tab unless the app is offline and this is not the offline tab
                if (mOfflineTabIndex == null || Utils.isOnline() || index == Integer.parseInt(mOfflineTabIndex)) {
                    mBottomNavigationView.getMenu().getItem(index).setEnabled(true);
                }
                if (isCompleted) {
                    // The flag is set before reselecting so the re-entered selectTabWithIndex
                    // passes the check.
                    isPrerequisitesSatisfied = true;
                    mBottomNavigationView.setSelectedItemId(mBottomNavigationView.getMenu().getItem(index).getItemId());
                }
            });

            return false;
        }

        return true;
    }

    @Override
    public View getEmptyView() {
        return findViewById(android.R.id.empty);
    }

    public View getRefreshView() {
        // This view itself is the refresh target.
        return this;
    }

    @Override
    public void onResumeActivity() {
        // Re-applies the connectivity and restricted-access state each time the activity resumes.
        checkRestrictedAccess();
    }

    /**
     * Counts finished tab renders and re-applies focus after each one.
     */
    public class FragmentRenderCallback implements RenderableFragment.FragmentRenderedCallback {

        private int numOfFragments;
        private int numOfRenderedFragments;

        public FragmentRenderCallback(int numOfFragments) {
            this.numOfRenderedFragments = 0;
            this.numOfFragments = numOfFragments;
        }

        @Override
        public void onRenderingFinished(RenderableFragment fragment) {
            // Detaching the callback keeps one fragment from being counted twice.
            fragment.setFragmentRenderedCallback(null);
            this.numOfRenderedFragments++;

            if (isInFocus()) {
                // Focus is re-applied after the next layout pass, once the rendered fragment's
                // views exist.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onCapturedFocus();

                        // Remove listener so it runs only once
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNitroEventReceived(NitroEvent event) {
        switch (event.getEventType()) {
            case "header_tab_navigation":
                if (Utils.isOnline()) {
                    // With extra data true, the index is the count of created tabs, e.g. two
                    // created of three configured selects tab 2; otherwise tab 0.
                    setSelectedIndex(event.getExtraData() != null && ((Boolean) event.getExtraData()) ? mTabs.size() : 0);
                }
                break;
            case "connectivity_change":
                // Connectivity changes re-run the enable/disable logic and may force the offline
                // tab.
                checkRestrictedAccess();
                break;
            case "download_finish":
            case "download_cancel":
            case "article_delete":
                // Download and delete events refresh only the offline tab, and only when it is an
                // always-reload tab.
                refreshTab(Integer.parseInt(mOfflineTabIndex));
                break;
        }
    }

    private void refreshTab(int index) {
        // Skipped when the tab was never created or has no render delegate.
        if (mTabs.get(index) != null && mTabs.get(index).getRenderDelegate() != null && mTabs.get(index).isAlwaysReload()) {
            mTabs.get(index).refreshWithURL();
        }
    }

    private void refreshTab(RenderableFragment fragment) {
        if (fragment != null && fragment.getRenderDelegate() != null && fragment.isAlwaysReload()) {
            fragment.refreshWithURL();
        }
    }

    /**
     * Also an EventBus handler, so a posted RenderableFrameLayout re-evaluates the banner too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBannerOverlay(RenderableFrameLayout container) {
        // Subscribe if not already subscribed for visibility property
        subscribeForVisibilityProperty();

        RenderableFragment selectedFragment = this.mTabs.get(getSelectedIndex());
        if (selectedFragment == null || selectedFragment.getContainer() == null)
            return;

        // Only the selected tab's container, matched by structure name, may change the banner.
        if (!((RenderableFrameLayout) selectedFragment.getContainer()).getStructureName().equals(container.getStructureName()))
            return;

        // A container without an overlay hides the banner if one was found.
        if (!container.isShowOverlay()) {
            if (getBannerView() != null) {
                getBannerView().setVisibility(View.GONE);
            }

            return;
        }

        showBannerOverlay();
    }

    private RenderableOverlayBanner getBannerView() {
        // Cached once found; while no banner exists, each call searches again.
        if (mBannerView != null)
            return mBannerView;

        Activity activeActivity = getActivity(this);
        if (activeActivity instanceof RenderableActivity) {
            RenderableActivity nitroActivity = ((RenderableActivity) activeActivity);

            // The banner is found by tag inside the activity's refresh view, only for a
            // RenderableActivity.
            View view = nitroActivity.getRefreshView().findViewWithTag(BANNER_OVERLAY_TAG);
            if (view instanceof RenderableOverlayBanner) {
                mBannerView = (RenderableOverlayBanner) view;
            }
        }

        return mBannerView;
    }

    private void handleBannerOverlay(RenderableFragment fragment) {
        // Non-frame-layout containers are ignored, since the overload needs a
        // RenderableFrameLayout.
        if (fragment == null || fragment.getContainer() == null || !(fragment.getContainer() instanceof RenderableFrameLayout))
            return;

        handleBannerOverlay((RenderableFrameLayout) fragment.getContainer());
    }

    private void showBannerOverlay() {
        if (getBannerView() == null)
            return;

        // The banner decides its own visibility.
        getBannerView().handleVisibility();
    }

    private void subscribeForVisibilityProperty() {
        if (getBannerView() == null || getBannerView().getVisibilityProperty() == null)
            return;

        // Each entry is a map whose "property" key holds a Property to watch.
        List<HashMap> properties = (List<HashMap>) (List) getBannerView().getVisibilityProperty();
        for (HashMap map : properties) {
            Property property = (Property) map.get("property");
            // Registers once per property, so repeated calls don't stack listeners.
            if (property != null && !property.isRegistered(this)) {
                // Changes are posted to the view's queue and re-evaluate the banner for the
                // selected tab.
                property.onChanged(this, updated -> post(() -> handleBannerOverlay(mTabs.get(mSelectedIndex))));
            }
        }
    }
}
