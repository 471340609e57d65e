/*
 * Shows the recommendation structure for one article. After setting up the frame layout and
 * dynamic renderer, it builds root query params from mData. It then requests the structure with
 * the article id, a page-size limit from the default column count, and any structure query params.
 */
package com.quaravex.nitro.templates;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderableRecommendationDetailsActivity extends RenderableActivity {

    public ArrayList<String> getStructureIds() {
        return  new ArrayList<String>() {{
            add(Utils.getStructureId(R.string.structure_recommendation_id));
        }};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        RenderableFrameLayout mainView = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutIdByName("renderable_frame_layout"), null, false);
        setContentView(mainView);
        initDynamicRenderer();
        // mData is read here and again below for the article id.
        setRootQueryParams(getStructureQueryParams(mData));
        HashMap<String, String> customParam = APIManager.getCustomParamsForService(
                "structure", new HashMap<String, String>() {{
                    // String.valueOf turns a missing id into the text "null" rather than throwing.
                    put("articleId", String.valueOf(mData.get("id")));
                    put("limit",
                            String.valueOf(Utils.getPageSize(NitroApplication.getInstance().getSettingsManager().getDefaultColumnCount())));
                    if (getStructureQueryParams() != null) {
                        // Added last, so these entries replace articleId or limit when the keys
                        // match.
                        putAll(getStructureQueryParams());
                    }}});
        refreshWithURL(Utils.getStructureUrl("structureref", getString(R.string.structure_recommendation_id)),
                true,
                data -> { },
                customParam);

    }
    @Override
    public String getTrackingPageTitleKeyInData(){
        // Tracking reads the page title from the "id" entry of the screen data.
        return "id";
    }


    @Override
    public void renderURL(String url, HashMap data) {
        // No op
    }
}
