/*
 * Serves search suggestions as a MatrixCursor. A query first gets history rows from the user data
 * gateway when that feature is enabled and the user is signed in. Queries that pass the length
 * check then call the structure service. Each returned entry gets the shared clickUrl and its
 * content type's click settings merged in, and becomes one row with a type-based icon. A failing
 * structure call is logged, and whatever history rows were already added are still returned.
 */
package com.quaravex.nitro.db.contentprovider;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.model.SearchSuggestionContentType;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.gson.reflect.TypeToken;

public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

    /**
     * Key read under data.customProperties in the structure response.
     */
    public final static String CLICK_CONFIGURATION = "clickConfiguration";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;
    /**
     * Base columns; the application manager expands them into the cursor's actual column set.
     */
    private String[] columns = new String[] {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_ICON_1,
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA
    };

    public SearchSuggestionsProvider() {
        String authority = getAuthority();
        // Runs in the constructor because the base provider needs its authority and mode set
        // before it handles any request.
        setupSuggestions(authority, MODE);
    }

    public static String getAuthority() {
        String authority = NitroApplication.getInstance().getApplicationContext().getString(R.string.search_content_provider_authorities);

        return authority;
    }

    /**
     * A blank query fetches the whole history, otherwise only matches. Each string becomes a row
     * with no id or subtitle, icon -1, and extra data {"SearchQuery": str}. Only IOException is
     * caught here.
     */
    private void getSearchHistory(String query, MatrixCursor cursor, JsonParser parser) {
        if (Utils.getBooleanResourceByName("support_search_history", false) &&
                (Boolean) Utils.getPropertyValue(NitroApplication.getInstance().getSettingsManager().signedIn, false)) {
            try {
                String response;
                if (! TextUtils.isEmpty(query.trim()))
                    response = ((ResponseBody) APIManager.getInstance().performCall("gatewayUserData", "getSearchHistory", query).body()).string();
                else
                    response = ((ResponseBody) APIManager.getInstance().performCall("gatewayUserData", "getAllSearchHistory").body()).string();

                List<String> searchHistory = Utils.toStringsArrayList((JsonArray) parser.parse(response));

                for (String str : searchHistory) {
                    HashMap<String, Object> searchHistoryResultRaw = new HashMap<String, Object>();
                    searchHistoryResultRaw.put("SearchQuery", str);

                    NitroApplication.getInstance().getApplicationManager().addSearchSuggestionsCursorRow(cursor, null, str, null, -1, Utils.mapToJson(searchHistoryResultRaw));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The typed text arrives as the first selection argument and must be non-null.
        String query = selectionArgs[0];

        MatrixCursor cursor = new MatrixCursor(NitroApplication.getInstance().getApplicationManager().getSearchSuggestionsItemColumns(columns));

        JsonParser parser = new JsonParser();
        getSearchHistory(query, cursor, parser);

        // History rows are already added, so a short query gets only those. Length is checked
        // untrimmed: "a" stops here, but " a" passes with length 2.
        if (TextUtils.isEmpty(query.trim()) || query.length() < 2) {
            return cursor;
        }

        List<HashMap<String, Object>> list;
        HashMap<String, HashMap<String, Object>> clickConfiguration = null;
        final String CLICK_URL = "clickUrl";
        String clickUrl = null;

        try {

            // Requests at most 25 entries from offset 0.
            HashMap<String, String> params = APIManager.getCustomParamsForService("structure", new HashMap() {{
                put("q", query);
                put("offset", "0");
                put("limit", "25");
            }});

            String searchSuggestionsStructureId = getContext().getString(R.string.structure_search_results_id);
            // The structure URL comes from the SAYT structure id, with its fragment parameter set
            // to the search results structure id.
            String structureId = Utils.getUniqueStructureUrl(Utils.getStructureUrl(getContext().getString(R.string.structure_sayt_id)),
                    "fragment",  searchSuggestionsStructureId);

            String response = ((ResponseBody) APIManager.getInstance().performCall("structure", "structure", structureId, true, params).body()).string();

            JsonObject json = ((JsonObject) JsonParser.parseString(response));

            // Entries sit at data.entries; if the path is absent the list may be null, which the
            // check below allows for.
            list = Utils.toArrayList((JsonArray) Utils.getObjectForKeyPath(json, String.format("%s.%s", "data", "entries")));
            JsonElement clickConfigurationElement = Utils.getObjectForKeyPath(json, String.format("%s.%s.%s", "data", "customProperties", CLICK_CONFIGURATION));
            if (clickConfigurationElement != null) {
                // The configuration arrives as a JSON string and is parsed into a map from content
                // type to extra entry fields.
                clickConfiguration = Utils.getGson().fromJson(clickConfigurationElement.getAsString(), new TypeToken<HashMap<String, HashMap<String, Object>>>() {
                }.getType());
            }

            JsonElement clickUrlElement = Utils.getObjectForKeyPath(json, String.format("%s.%s.%s", "data", "customProperties", CLICK_URL));
            if (clickUrlElement != null) {
                clickUrl = clickUrlElement.getAsString();
            }

        } catch (Throwable e) {
            LoggerManager.error(e, "Failed to get search suggestions for " + query + " " + e.getMessage());

            // Any failure in the call or parsing ends suggestions here, keeping only history rows.
            return cursor;
        }

        if (list != null && list.size() > 0) {
            for (HashMap<String, Object> entry: list) {
                int icon = -1;
                // A missing contentType becomes the string "null" and so matches no configuration
                // key unless one is literally named that.
                String contentType = String.valueOf(entry.get("contentType"));


                SearchSuggestionContentType enumSearchSuggestionContentType = SearchSuggestionContentType.valueFor(contentType);
                if(enumSearchSuggestionContentType != null) {
                    // The drawable name is the enum name in lower case after the prefix; unknown
                    // types keep icon -1.
                    icon = Utils.getDrawableResByName("ic_search_suggestions_" + enumSearchSuggestionContentType.name().toLowerCase());
                }

                if (clickUrl != null) {
                    // The same clickUrl is stamped onto every entry.
                    entry.put(CLICK_URL, clickUrl);
                }

                if (clickConfiguration != null) {
                    if (clickConfiguration.containsKey(contentType)) {
                        HashMap<String, Object> params_clickConfiguration = clickConfiguration.get(contentType);
                        // putAll lets configuration values overwrite same-named fields already in
                        // the entry.
                        if (params_clickConfiguration != null)
                            entry.putAll(params_clickConfiguration);
                    }
                }

                String jsonData = Utils.mapToJson(entry);

                boolean addSubtitle = Utils.getBooleanResourceByName("add_subtitle_to_search_results", false);

                // Missing id, title or subTitle become the string "null". The subtitle column is
                // null unless the resource flag is set.
                NitroApplication.getInstance().getApplicationManager().addSearchSuggestionsCursorRow(cursor, String.valueOf(entry.get("id")), String.valueOf(entry.get("title")),
                        addSubtitle ? String.valueOf(entry.get("subTitle")) : null, icon, jsonData);

            }

        }

        return cursor;
    }

}
