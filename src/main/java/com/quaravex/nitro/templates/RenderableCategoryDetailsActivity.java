package com.quaravex.nitro.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail screen for a category or genre. The structure URL and request parameters come from mData.
 */
public class RenderableCategoryDetailsActivity extends RenderableActivity {

    /**
     * The same data key serves both the tracking event value and the tracking page title.
     */
    private static final String CATEGORY_TITLE_KEY = "title";

    /*
    | Refresh the structure
     */

    private void fetchStructure(final HashMap<String,String> params, final String url) {
        // Refreshes in parallel, passing params as extra data. updateTitle is called back once the
        // structure has been rendered.
        refreshWithURL(url, true, this::updateTitle, params);
    }

    /*
    | Updates the title once the structure has been rendered
     */

    private void updateTitle(Object title) {
        // The callback argument is ignored. The title is recomputed from mData each time.
        setTitle(getScreenTitle());
    }

    /*
     | Return the title
     */
    @Override
    public String getScreenTitle() {
        // With no data the parent title is used. Otherwise the keys "title" and "name" are
        // requested from mData.
        if (this.mData == null) {
            return super.getScreenTitle();
        } else {
            return this.getScreenTitle(new String[]{"title", "name"});
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         | Display the back button
         */

        this.showBackButton();

        /*
         | Layout content
         | Create the renderable frame layout instance
         | Render it into the current view
         */

        RenderableFrameLayout renderableFrameLayout = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutIdByName("renderable_frame_layout"), null, false);
        // The content view is set before the renderer is initialised.
        this.setContentView(renderableFrameLayout);

        /*
        | Initialize renderer
         */

        this.initDynamicRenderer();

        /*
        | Set root stored parameters
        | Retrieve structure parameters with this instance as context and pass them into our query parameter bag
         */

        this.setRootQueryParams(this.getStructureQueryParams(this.mData));

        /*
        | No data
         */

        if (this.mData == null) return;

        /*
        | Reconfigure and refetch
         */

        this.fetchStructure(APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {
            {
                // String.valueOf turns a missing id into the text "null".
                put("id", String.valueOf(mData.get("id")));
                // Requests always start from the first item.
                put("offset", "0");
                put("limit", String.valueOf(Utils.getPageSize(NitroApplication.getInstance().getSettingsManager().getDefaultColumnCount())));
                // The check uses the no-argument form, but the merge uses the mData form. putAll
                // overwrites id, offset or limit when the merged map contains those keys.
                if (getStructureQueryParams() != null) {
                    putAll(getStructureQueryParams(mData));
                }
            }
        }), this.getStructureUrl());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onNewIntent(Intent intent) {
        // A new intent finishes this instance and starts a fresh one, so the screen is rebuilt
        // rather than updated in place.
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void renderURL(String url, HashMap params) {}

    /*
     | Retrieve and receive structure IDs list
     */

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getStructureId(R.string.structure_category_details_id));
            add(Utils.getStructureId(R.string.structure_genre_id));
        }};
    }

    /*
     | Build the structure URL
     | If data contains a fixed Structure reference then use that,
     | a numeric id uses the category details structure, anything else the genre structure
     */

    public String getStructureUrl() {

        // mData must be non-null here. onCreate calls this only after its null check. isInteger is
        // evaluated even when structureref is present.
        boolean isCategory = Utils.isInteger(this.mData.get("id"));

        // An explicit structureref in the data takes precedence over the id.
        if (this.mData.containsKey("structureref")) {
            return Utils.getStructureUrl("structureref", String.valueOf(this.mData.get("structureref")));
        } else if (isCategory) {
            return Utils.getStructureUrl("structureref", this.getString(R.string.structure_category_details_id));
        } else {
            return Utils.getStructureUrl("structureref", this.getString(R.string.structure_genre_id));
        }
    }

    /*
     | Key in data for the tracking event value
     */

    @Override
    public String getTrackingEventValueKeyInData() {
        return CATEGORY_TITLE_KEY;
    }

    /*
     | Key in data for the tracking page title
     */

    @Override
    public String getTrackingPageTitleKeyInData() {
        return CATEGORY_TITLE_KEY;
    }
}
