package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.db.contentprovider.SearchSuggestionsProvider;
import com.quaravex.nitro.templates.RenderableCellGridGame;
import com.quaravex.nitro.templates.RenderableSearchResultsActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: search — a submitted query opens the results from the server, saved to the signed-in user's history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** One backend for the class: the app's singletons keep the session that it issued across the tests. */
    private static BackendServer server;
    private static Activity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        home = AppRun.runUntil(MainActivity.class, 20000);
        assertTrue("reached " + home.getClass().getSimpleName(), home instanceof MainActivity);
        AppRun.settle(1000);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /**
     * Types the query into the search view of the home toolbar's search item and submits it the way the system's
     * search manager does (Robolectric's has no searchable info): ACTION_SEARCH to the app's searchable activity.
     */
    private static Activity search(String query) throws Exception {
        AppRun.tapMenuItem(home, R.id.navigation_menu_item_search);
        SearchView view = AppRun.find(home.getWindow().getDecorView(), SearchView.class);
        view.setQuery(query, false);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_SEARCH).setPackage(context.getPackageName())
                .putExtra(SearchManager.QUERY, view.getQuery().toString());
        ResolveInfo searchable = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(RenderableSearchResultsActivity.class.getName(), searchable.activityInfo.name);
        Activity results = AppRun.start(intent.setClassName(context, searchable.activityInfo.name));
        AppRun.settle(2000);
        return results;
    }

    private static int cells(View view) {
        int count = view instanceof RenderableCellGridGame ? 1 : 0;
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += cells(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void aSubmittedQueryListsTheMatchingGames() throws Exception {
        Activity results = search("space");
        List<String> texts = AppRun.texts(results);
        // the server's two games about space (Space Rally, Asteroid Miner) as game cells, no empty view
        assertEquals(2, cells(results.getWindow().getDecorView()));
        assertFalse(texts.toString(), texts.contains("No games found for \"space\""));
    }

    @Test
    public void aQueryWithoutMatchShowsTheEmptyView() throws Exception {
        Activity results = search("zzzz");
        List<String> texts = AppRun.texts(results);
        assertTrue(texts.toString(), texts.contains("No games found for \"zzzz\""));
        assertEquals(0, cells(results.getWindow().getDecorView()));
    }

    @Test
    public void theSuggestionsOfferTheSignedInUsersHistoryFromTheServer() throws Exception {
        search("karts");
        // the server's history, newest first
        assertEquals("karts", suggestions("").get(0));
        // a tap on it opens the results of that query
        Activity results = AppRun.start(tapOnSuggestion(""));
        AppRun.settle(2000);
        assertEquals(1, cells(results.getWindow().getDecorView()));
        assertTrue(AppRun.texts(results).contains("Turbo Karts"));
    }

    @Test
    public void liveSuggestionsStartFromTheSecondCharacter() {
        assertTrue(suggestions("sp").contains("Space Rally"));
        assertFalse(suggestions("s").contains("Space Rally"));
    }

    /** The rows that the search view gets from the app's suggestions provider for what the user typed. */
    private static List<String> suggestions(String typed) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = suggestionsCursor(typed)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
        }
        return rows;
    }

    /** What the system's search view sends for a tap on the first suggestion: the row's action and extra data, to the searchable activity. */
    private static Intent tapOnSuggestion(String typed) {
        try (Cursor cursor = suggestionsCursor(typed)) {
            cursor.moveToFirst();
            return new Intent(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)))
                    .setClassName(RuntimeEnvironment.getApplication(), RenderableSearchResultsActivity.class.getName())
                    .putExtra(SearchManager.EXTRA_DATA_KEY, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA)));
        }
    }

    private static Cursor suggestionsCursor(String typed) {
        Uri uri = Uri.parse("content://" + SearchSuggestionsProvider.getAuthority() + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[]{typed}, null);
    }
}
