/*
 * Shows a developer's page. onCreate inflates the renderable frame layout, sets the root query
 * params and the title from the incoming mData, then, when data is present, requests the developer
 * structure. That request carries the article id, genre and paging parameters, merged with any
 * structure query params. The title and the tracking values read the developer name from the same
 * data, and a new intent restarts the screen.
 */
package com.quaravex.gamesshop.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderableDeveloperDetailsActivity extends RenderableActivity {
    private static void handleDeveloperDetailsResult(Object param1Object) {}

    /**
     * Static entry point that developerDetailsCallback in RenderCallbackDispatcher uses to reach
     * the private handler.
     */
    public static void onDeveloperDetailsResult(Object param1Object) {
        handleDeveloperDetailsResult(param1Object);
    }

    /**
     * Returns a one-element list holding the developer-details structure id, built through an
     * anonymous ArrayList subclass.
     */
    public ArrayList<String> getStructureIds() {
        return new ArrayList() {
            {
                add(Utils.getStructureId(R.string.structure_developer_details_id));
            }
        };
    }

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        showBackButton();
        setContentView((RenderableFrameLayout)LayoutInflater.from(this).inflate(Utils.getLayoutIdByName("renderable_frame_layout"), null, false));
        initDynamicRenderer();
        setRootQueryParams(getStructureQueryParams(this.mData));
        setTitle(getScreenTitle());
        // Without data, the screen keeps its layout and default title and makes no structure
        // request, because the parameter map below reads mData.
        if (this.mData == null)
            return;
        HashMap<String, String> customParamsForService = APIManager.getCustomParamsForService("structure", new HashMap() {
            {
                // String.valueOf turns a missing id into "null". Quote characters are removed, so
                // a stored value printed as "\"42\"" becomes 42.
                put("articleId", String.valueOf(RenderableDeveloperDetailsActivity.this.mData.get("id")).replaceAll("\"", ""));
                put("genre", String.valueOf(RenderableDeveloperDetailsActivity.this.mData.get("genre")));
                put("offset", "0");
                // The page size is derived from the default column count held by the games
                // settings manager.
                put("limit", String.valueOf(Utils.getPageSize(GamesSettingsManager.getInstance().getDefaultColumnCount())));
                // These entries are added last, so any key they share with articleId, genre,
                // offset or limit replaces the value set above.
                if (RenderableDeveloperDetailsActivity.this.getStructureQueryParams() != null)
                    putAll(RenderableDeveloperDetailsActivity.this.getStructureQueryParams());
            }
        });
        // An intent that carries data uses the flavor delegate's developer structure. Otherwise
        // the structure id from the string resource is used. Passing true and
        // handleDeveloperDetailsResult completes the render request.
        refreshWithURL(Utils.getStructureUrl("structureref", getIntent().getData() != null ? NitroApplication.getInstance().getFlavorDelegate().getDeveloperStructure() : getString(R.string.structure_developer_details_id)), Boolean.valueOf(true),RenderableDeveloperDetailsActivity::handleDeveloperDetailsResult, customParamsForService);
    }

    public String getScreenTitle() {
        // With data, the base-class lookup is given the keys name and developerName. Without data,
        // the base title is used.
        return (this.mData == null) ? super.getScreenTitle() : getScreenTitle(new String[] { "name", "developerName" });
    }

    public String getTrackingEventValueKeyInData() {
        return "developerName";
    }

    public String getTrackingPageTitleKeyInData() {
        return "developerName";
    }

    public void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Finishing and then restarting with the new intent makes each new intent rebuild the
        // screen through onCreate.
        finish();
        startActivity(paramIntent);
    }

    public void renderURL(String paramString, HashMap paramHashMap) {}
}
