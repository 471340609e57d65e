/*
 * Screen for one category. onCreate inflates a frame layout, sets up the dynamic renderer and,
 * when mData is present, requests the category structure with paging parameters. The title comes
 * from the id and name fields of mData when data exists. A new intent replaces the whole screen,
 * and renderURL is left empty because loading goes through fetchStructure.
 */
package com.quaravex.gamesshop.templates;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCategoryActivity extends RenderableActivity {
  private static final String CATEGORY_TITLE_KEY = "title";

  private void fetchStructure(final HashMap<String, String> customParams, String url) {
    // The completion callback ignores its result. The fetched structure is passed only to
    // refreshWithURL.
    refreshWithURL(url, true, result -> { }, customParams);
  }

  @Override
  public String getScreenTitle() {
    if (mData == null) {
      return super.getScreenTitle();
    }
    return super.getScreenTitle(new String[]{"id", "name"});
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    showBackButton();

    RenderableFrameLayout layout = (RenderableFrameLayout) LayoutInflater.from(this)
        .inflate(this.getResources().getIdentifier("renderable_frame_layout", "layout", this.getPackageName()), null, false);
    setContentView(layout);
    initDynamicRenderer();

    // Without mData, no request is made after the renderer is set up.
    if (mData == null) {
      return;
    }

    final HashMap<String, String> customParams = new HashMap<String, String>() {{
      // Strips double quotes from the id, so a stored "\"42\"" becomes 42. A missing id becomes
      // the text null.
      put("id", String.valueOf(mData.get("id")).replaceAll("\"",""));
      // Requests the first page. The limit comes from getPageSize applied to the configured
      // default column count.
      put("offset", "0");
      put("limit", String.valueOf(Utils.getPageSize(
          NitroApplication.getInstance().getSettingsManager().getDefaultColumnCount())));
    }};
    final String url = Utils.getStructureUrl("structureref",
        Utils.getStringResourceByName("structure_category"));
    fetchStructure(APIManager.getCustomParamsForService("structure", customParams), url);
  }

  @Override
  public String getTrackingPageTitleKeyInData() {
    return CATEGORY_TITLE_KEY;
  }

  /**
   * Finishes this instance and starts the intent again, so onCreate runs afresh with the new data
   * instead of reusing the current screen.
   */
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    this.finish();
    this.startActivity(intent);
  }

  // Structure results need no extra handling on this screen.
  public static void handleStructure(Object handlerData) {
  }

  // Content is loaded through fetchStructure instead.
  @Override
  public void renderURL(String url, HashMap data) {
  }
}
