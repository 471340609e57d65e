/*
 * Sets up a renderable frame layout as this screen's content and starts the dynamic renderer. It
 * then loads the purchase history structure, named by a string resource, through refreshWithURL,
 * sending an omitCache value of "true" with the structure service params.
 */
package com.quaravex.nitro.templates;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RenderablePurchaseHistoryActivity extends RenderableActivity {



    @Override
    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById(R.string.purchase_history_activity_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBackButton();
        RenderableFrameLayout mainView = (RenderableFrameLayout) LayoutInflater.from(this).inflate(Utils.getLayoutIdByName("renderable_frame_layout"), null, false);
        setContentView(mainView);
        // Runs after the content view is set and before the structure is requested.
        initDynamicRenderer();
        String structureUrl = Utils.getStructureUrl("structureref", getString(R.string.structure_purchase_history_id));
        // The result callback does nothing with the returned data.
        refreshWithURL(structureUrl,
                true,
                data -> { },
                APIManager.getCustomParamsForService(
                        "structure",
                        new HashMap<String, String>() {{put("omitCache", "true");}}));
    }

    /**
     * Left empty, so any URL passed here is ignored.
     */
    @Override
    public void renderURL(String url, HashMap data) {
        // No op
    }

    public ArrayList<String> getStructureIds() {
        // Each call builds a new one-entry list holding the purchase history structure id.
        return new ArrayList<String>() {{
            add(Utils.getStructureId(R.string.structure_purchase_history_id));
        }};
    }
}
