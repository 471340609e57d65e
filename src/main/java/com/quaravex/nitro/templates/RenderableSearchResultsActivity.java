/*
 * Shows search results by requesting the search structure from the API and rendering the returned
 * JSON into a container. It runs either as a standalone search screen with its own search view and
 * back button, or as an embedded results list. An incoming intent goes first to launchDetails,
 * which handles ACTION_VIEW suggestion clicks; otherwise handleIntent reads the keyword, stores it
 * as a recent suggestion and calls refreshSearchResultsView. That method builds the query
 * parameters, shows a loading indicator and issues the call whose callback, handleStructureResult,
 * hides the indicator, saves the query, retries empty standalone searches and renders the data.
 * mSearchKeyword is shared by these steps and survives through instance state.
 */
package com.quaravex.nitro.templates;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.db.contentprovider.SearchSuggestionsProvider;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.DialogUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableSearchResultsActivity extends RenderableActivity {
    /**
     * Query sent when there is no keyword, and the fallback when a standalone search comes back
     * empty; it is never saved to search history.
     */
    public static final String ALL_VALUES_SEARCH_QUERY = "*";
    /**
     * Used both as a key inside the JSON extra of an ACTION_VIEW intent and as the key in the
     * saved instance state Bundle.
     */
    public static final String SEARCH_QUERY_KEY = "SearchQuery";

    private CustomSearchView mSearchView;
    private String mSearchKeyword;
    private Dialog mProgressDialog;
    private RenderableFrameLayout mContainer;
    /**
     * Read from a boolean resource in onCreate; it decides between the progress dialog and the
     * inline loading indicator, whether the search view and back button are visible, and whether
     * onNewIntent handles an intent here or restarts the activity.
     */
    private boolean mIsStandAloneSearchActivity = false;
    /**
     * Remaining automatic re-queries after an empty standalone result. For example, starting at 2,
     * two empty responses trigger two retries (2 to 1 to 0); a third empty response triggers none
     * and resets the count to 2.
     */
    private int mMaxNumberOfRetries = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout and toolbar are put in place before super.onCreate runs.
        setContentView(R.layout.renderable_search_result_layout);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        super.onCreate(savedInstanceState);
        Utils.registerForEventBus(this);

        mIsStandAloneSearchActivity = getResources().getBoolean(R.bool.standalone_search_activity);

        ViewGroup rootView = findViewById(R.id.parent_layout);
        mContainer = findViewById(R.id.container);

        mSearchView = findViewById(R.id.search_view);
        ImageButton backButton = findViewById(R.id.button_back);
        backButton.setOnClickListener(this::handleBackClick);

        // A touch anywhere in the root layout while a view has focus clears the search view's
        // focus and posts keyboard_dismiss with false, which onKeyboaredDismissed answers by
        // hiding the keyboard and showing the container. Returning false leaves the touch
        // unconsumed.
        rootView.setOnTouchListener((view, event) -> {
            if (RenderableSearchResultsActivity.this.getCurrentFocus() != null) {
                RenderableSearchResultsActivity.this.mSearchView.clearFocus();
                EventBus.getDefault().post(new NitroEvent("keyboard_dismiss", false));
            }
            return false;
        });

        mSearchView.setVisibility(Utils.getVisibilityValue(mIsStandAloneSearchActivity));
        backButton.setVisibility(Utils.getVisibilityValue(mIsStandAloneSearchActivity));

        // The dialog is used only in standalone mode: refreshSearchResultsView shows it and
        // handleStructureResult dismisses it.
        mProgressDialog = DialogUtils.getLoadingDialog(RenderableSearchResultsActivity
                .this, LocalizationManager.getInstance().getTranslatedStringById(R.string.loading), false);

        initDynamicRenderer();

        // When launchDetails consumes the intent, handleIntent is skipped.
        if (launchDetails(getIntent()))
            return;

        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Outside standalone mode the activity finishes and starts again with the new intent, so
        // onCreate processes it from scratch instead of reusing this instance.
        if(!mIsStandAloneSearchActivity){
            finish();
            startActivity(intent);
            return;
        }
        if (launchDetails(intent))
            return;

        handleIntent(intent);
    }

    /**
     * Returns true for every ACTION_VIEW intent, whether or not a search ran, so callers skip
     * handleIntent. The EXTRA_DATA_KEY JSON either carries SearchQuery, which starts a search and
     * fills the search view without submitting, or is passed to Library.handleClick as a click
     * target, after which an embedded activity closes. For example, {"SearchQuery":"jazz"}
     * refreshes the results for jazz.
     */
    private boolean launchDetails(Intent intent) {
        boolean isDetailsLauncher = Intent.ACTION_VIEW.equals(intent.getAction());
        if (isDetailsLauncher) {
            String dataStr = intent.getStringExtra(SearchManager.EXTRA_DATA_KEY);
            HashMap<String, Object> data = Utils.toMap(Utils.getGson().fromJson(dataStr, JsonObject.class));
            if (data.containsKey(SEARCH_QUERY_KEY)) {
                refreshSearchResultsView((String) data.get(SEARCH_QUERY_KEY));
                mSearchView.setQuery((String) data.get(SEARCH_QUERY_KEY), false);

                return true;
            } else {
                Library.handleClick(this, null, "clickUrl", data);
                if (!mIsStandAloneSearchActivity) {
                    finish();
                }
            }
        }

        return isDetailsLauncher;
    }

    /**
     * Searches only for ACTION_SEARCH intents or, in embedded mode, for any intent. A standalone
     * screen opened with another action only shows the back button.
     */
    private void handleIntent(Intent intent) {

        showBackButton();
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) || !mIsStandAloneSearchActivity) {

            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // The keyword comes from SearchManager.QUERY, with the id extra as a fallback.
                mSearchKeyword = intent.getStringExtra(SearchManager.QUERY);
                if (mSearchKeyword == null) {
                    mSearchKeyword = intent.getStringExtra("id");
                }

                SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionsProvider
                        .getAuthority(), 3);
                suggestions.saveRecentQuery(mSearchKeyword, null);
            }

            if (findViewById(R.id.search_query) != null && !TextUtils.isEmpty(mSearchKeyword)) {
                ((DynamicTextView) findViewById(R.id.search_query)).setContent(mSearchKeyword);
            }
            // A missing or empty keyword becomes the all-values query, so a non-search intent in
            // embedded mode lists everything.
            if (TextUtils.isEmpty(mSearchKeyword))
                mSearchKeyword = ALL_VALUES_SEARCH_QUERY;
            refreshSearchResultsView(mSearchKeyword);

            setRootQueryParams(new HashMap<String, String>() {
                {
                    put("q", mSearchKeyword);
                    putAll(getStructureQueryParams(mData));
                }
            });
        }
    }

    /**
     * Reacts only to keyword keyboard_dismiss events, whose extra data is a Boolean. True makes
     * the container INVISIBLE, so it keeps its layout space. False shows it again, and in
     * standalone mode an empty container is filled with the all-values query.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboaredDismissed(NitroEvent event) {
        if (event.getEventType().equals("keyboard_dismiss")) {

            Utils.hideKeyboard(this);

            boolean shouldHide = (boolean) event.getExtraData();
            if (shouldHide) {
                mContainer.setVisibility(View.INVISIBLE);
            } else {
                mContainer.setVisibility(View.VISIBLE);
                if (mIsStandAloneSearchActivity && mContainer.getChildCount() == 0) {
                    refreshSearchResultsView(ALL_VALUES_SEARCH_QUERY);
                }
            }
        }
    }

    @Override
    public String getScreenTitle() {
        // For a search intent, the title is the query extra, and this call also overwrites
        // mSearchKeyword with it.
        if (getIntent() == null)
            return super.getScreenTitle();
        boolean isSearchIntent = Intent.ACTION_SEARCH.equals(getIntent().getAction());
        if (isSearchIntent) {
            mSearchKeyword = getIntent().getStringExtra(SearchManager.QUERY);
            return mSearchKeyword;
        } else
            return super.getScreenTitle();
    }

    @Override
    public void renderURL(String url, HashMap extraData) {
        // Nothing to render from a URL here
    }

    /**
     * Single-element list holding the search structure id.
     */
    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getStructureId(R.string.structure_search_id));
        }};
    }

    private void handleBackClick(View view) {
        onBackPressed();
    }

    /**
     * Callback for the structure request; the loading UI is removed first on every path. A
     * non-success status or null data publishes a failure page view and shows the generic error
     * dialog. On success the results are tracked, the query is saved unless it is the all-values
     * one, and the JSON is rendered into the container.
     */
    private void handleStructureResult(final String searchQuery, HashMap callingRequest, retrofit2.Call callingResponse,
                                       HashMap progressInfo, Object data, final Object error, final int
                                               statusCode) {

        if (mIsStandAloneSearchActivity)
            mProgressDialog.dismiss();
        else
            DynamicRenderer.removeLoadingIndicator(mContainer);

        if (!HttpStatusUtils.isSuccessStatus(statusCode) || data == null) {
            RenderableExtensionsKt.publishPageView("Content List Failed to Load with reason", "Search", "");
            showErrorDialog(R.string.generic_error_title, R.string.generic_error_message);
            hideProgressIndicator();
            return;
        }
        RenderableExtensionsKt.publishPageView("Content List Loaded", "Search", "");
        if (!searchQuery.equals(ALL_VALUES_SEARCH_QUERY))
            saveSearchQuery(searchQuery);

        getRenderDelegate().setJson(data);

        HashMap<String, Object> dataMap = Utils.toMap((JsonObject) data);

        // Entries are read from the first substructure of the first substructure; when this is
        // null, the search_query label is hidden and the retry logic below is skipped.
        ArrayList<HashMap<String, Object>> resultsArray = (ArrayList<HashMap<String, Object>>) Utils
                .getObjectForKeyPath(dataMap, "substructure.0.substructure.0.data.entries");

        NitroApplication.getInstance().getFlavorDelegate().trackSearchResults(mSearchKeyword, dataMap, (ArrayList) resultsArray);

        if (findViewById(R.id.search_query) != null) {
            findViewById(R.id.search_query).setVisibility(Utils.getVisibilityValue(resultsArray != null && resultsArray.size() > 0));
        }
        if (resultsArray != null) {
            // An empty standalone result re-queries with the all-values query while retries
            // remain; the new request's callback runs this method again.
            if (resultsArray.size() == 0 && mIsStandAloneSearchActivity && mMaxNumberOfRetries > 0) {
                refreshSearchResultsView(RenderableSearchResultsActivity.ALL_VALUES_SEARCH_QUERY);
                mMaxNumberOfRetries--;
            } else {
                mMaxNumberOfRetries = 2;
            }
        }

        // callingRequest is the searchParams map built by refreshSearchResultsView.
        setQueryParameters(callingRequest);

        mContainer.setJson(data);
        // The render result is discarded through ignoreResult.
        mContainer.render(Utils.getStructureUrl(getString(R.string.structure_search_id)), 
                mIsStandAloneSearchActivity, RenderableSearchResultsActivity::ignoreResult);

        mSearchView.clearFocus();
        hideProgressIndicator();
    }

    /**
     * Builds q, offset 0, the structure params from mData and a page-size limit from the default
     * column count, then adds any clickUrlParams last, so those override earlier keys of the same
     * name. The map from getCustomParamsForService is used both for the call and for the callback.
     */
    private void refreshSearchResultsView(final String searchKeyword) {

        final HashMap<String, String> searchParams = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            put("q", searchKeyword);
            put("offset", "0");
            putAll(getStructureQueryParams(mData));
            put("limit", String.valueOf(Utils.getPageSize(NitroApplication.getInstance().getSettingsManager().getDefaultColumnCount())));

            final HashMap<String, Object> viewData = mData;
            if (viewData != null && viewData.containsKey("clickUrlParams")) {
                // clickUrlParams is stored as a JSON string whose values are cast to String; for
                // example {"genre":"rock"} adds genre=rock.
                HashMap clickUrlParams = Utils.toMap(JsonParser.parseString(String.valueOf(viewData.get("clickUrlParams"))).getAsJsonObject());

                if (clickUrlParams != null)
                    for (String key : (Set<String>) clickUrlParams.keySet()) {
                        put(key, (String) clickUrlParams.get(key));
                    }
            }
        }});

        if (mIsStandAloneSearchActivity)
            mProgressDialog.show();
        else
            DynamicRenderer.showLoadingIndicator(mContainer);

        // The callback captures searchKeyword, so handleStructureResult gets this request's
        // keyword even if mSearchKeyword has changed since.
        APIManager.getInstance().performCall("structure", "structure", (response, map, data, extra, code) -> handleStructureResult(searchKeyword, searchParams, response, map, data, extra, code), Utils.getStructureUrl(getString(R.string.structure_search_id)), true, searchParams);
    }

    private static void ignoreResult(Object result) {
    }

    /**
     * Sends the keyword to the saveSearchQuery endpoint only when the support_search_history
     * resource is true and the user is signed in; the response is only logged.
     */
    private void saveSearchQuery(String searchKeyword) {

        if (!Utils.getBooleanResourceByName("support_search_history", false) ||
                !(Boolean) Utils.getPropertyValue(NitroApplication.getInstance().getSettingsManager().signedIn, false)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("searchQuery", searchKeyword);

        APIManager.ApiManagerCallback responseHandler = (response, map, data, extra, code) -> logSearchQueryResult(searchKeyword, response, map, data, extra, code);
        APIManager.getInstance().performCall("gatewayUserData", "saveSearchQuery", responseHandler, params);
    }

    private static void logSearchQueryResult(String query, retrofit2.Call callingRequest, HashMap callingResponse,
                                             Object progressInfo, Object data, final int statusCode) {
        if(HttpStatusUtils.isSuccessStatus(statusCode)) {
            LoggerManager.debug("Search query '%s' saved successfully", query);
        } else {
            // Error detail prefers the response data, then progressInfo, then an empty string.
            LoggerManager.debug("Failed to save query '%s' with error %s", query, data != null ? data.toString() : progressInfo != null ? progressInfo.toString() : "");
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A saved non-empty keyword triggers a fresh request to fill the results again.
        mSearchKeyword = savedInstanceState.getString(SEARCH_QUERY_KEY);
        if (!TextUtils.isEmpty(mSearchKeyword)){
            refreshSearchResultsView(mSearchKeyword);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SEARCH_QUERY_KEY, mSearchKeyword);
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.unRegisterForEventBus(this);
    }

    /**
     * Takes a View so it can serve as a click handler, and routes to onBackPressed so the
     * analytics event is also published.
     */
    public void onBackPressed(View view) {
        onBackPressed();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getBackFromSearchClickedEvent());
    }
}
