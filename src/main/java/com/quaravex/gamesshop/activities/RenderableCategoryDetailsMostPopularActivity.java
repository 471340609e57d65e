/*
 * Category details screen for the most popular list: both the structure id list and the structure
 * URL point at the same most-popular resource id, the URL through its structureref form.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableCategoryDetailsActivity;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;

public class RenderableCategoryDetailsMostPopularActivity extends RenderableCategoryDetailsActivity {

    @Override
    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add( Utils.getStructureId( R.string.structure_category_details_most_popular_id ) );
        }};
    }

    @Override
    public String getStructureUrl() {
        return Utils.getStructureUrl( "structureref", getString( R.string.structure_category_details_most_popular_id ) );
    }
}
