/*
 * Activity screen that renders a wallet page from a server structure. onCreate shows the back
 * button, inflates a frame layout looked up by name and installs it as content. It then creates
 * the renderer and requests the structure with an omitCache parameter set to true. The title comes
 * from LocalizationManager, and getStructureIds lists the single structure id used.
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

public class RenderableMyWalletActivity extends RenderableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackButton();
        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(this);
        // Inflated with no parent, so root layout attributes in the XML are not applied;
        // setContentView then gives it match-parent size.
        RenderableFrameLayout renderableLayout = (RenderableFrameLayout) inflater.inflate(
                Utils.getLayoutIdByName("renderable_frame_layout"), null, false);
        setContentView(renderableLayout);
        initDynamicRenderer();

        String url = Utils.getStructureUrl("structureref", getString(R.string.structure_my_wallet_id));
        // The result callback ignores its argument.
        refreshWithURL(url, true, result -> { },
                APIManager.getCustomParamsForService("structure",
                        new HashMap<String, String>() {{ put("omitCache", "true"); }}));

    }

    @Override
    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById(R.string.my_wallet_activity_title);
    }

    @Override
    public void renderURL(String serviceURL, HashMap insets) {

    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add(Utils.getStructureId(R.string.structure_my_wallet_id));
        }};
    }
}
