/*
 * List cell for an article. setData adds the article's current state to a copy of the data, stores
 * that copy under "data", and schedules the header update. The header's end guidelines are set
 * from the width of the action view container, so title and category text stop before it. For a
 * game article whose title wraps past one line, the category guideline uses the header's end
 * margin instead.
 */
package com.quaravex.gamesshop.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.uk.infomedia.humley.orangejuegos.R;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.templates.RenderableCellConstraintLayout;

import java.util.HashMap;

import gametype.GameTypeUtils;

public class RenderableCellListGame extends RenderableCellConstraintLayout {
  private GameHeaderView gameHeaderView;

  public RenderableCellListGame(Context context, AttributeSet as) {
    super(context, as);
    this._init();
  }

  public RenderableCellListGame(Context context) {
    super(context);
    this._init();
  }

  public RenderableCellListGame(Context context, AttributeSet as, int defStyleAttr) {
    super(context, as, defStyleAttr);
    this._init();
  }

  private void _init() {
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    // Copying before the put below keeps the map from containing itself, and it leaves the
    // caller's original keys unchanged inside the nested entry.
    HashMap<String, Object> dataToSet =  new HashMap<>(data);
    dataToSet.put("articleState", Library.getStateManager().getArticleState(data));
    data.put("data", dataToSet);
    // The header is looked up on every call. Layouts without it skip the header update, but the
    // rest of setData still runs.
    gameHeaderView = ((GameHeaderView) findViewById(co.uk.infomedia.humley.orangejuegos.R.id.game_header_view));
    if (gameHeaderView != null) {
      updateHeader(RenderableCellListGame.this, data);
    }
    super.setData(data);
  }

  private static void updateHeader(RenderableCellListGame listGame, HashMap<String, Object> data) {
    // post runs the update on a later UI-thread turn, so widths and line counts are read from
    // views that have already been measured rather than from zeroes.
    listGame.gameHeaderView.post(() -> listGame.applyHeaderData(data));
  }

  private void applyHeaderData(HashMap<String, Object> data) {
    gameHeaderView.setEndGuidelineForTitle(getTitleOverlappingWidth());
    gameHeaderView.setEndGuidelineForCategory(getCategoryOverlappingWidth(data));
    gameHeaderView.setData(data);
  }

  public int getTitleOverlappingWidth() {
    return getContentOverlappingWidth();
  }

  public int getCategoryOverlappingWidth(HashMap<String, Object> data) {
    final int boundaryForExpansionHeightExceedingTwoLinesOfAction = 1;
    // With a threshold of 1, a non-game article or a one-line title uses the action view width. A
    // game article whose title spans two lines uses the header's end margin instead.
    if (!GameTypeUtils.isGameArticle(data) ||
        ((TextView) findViewById(R.id.title)).getLineCount() <= boundaryForExpansionHeightExceedingTwoLinesOfAction) {
      return getContentOverlappingWidth();
    }
    ViewGroup.MarginLayoutParams headerLayoutParams = (ViewGroup.MarginLayoutParams) gameHeaderView.getLayoutParams();
    return headerLayoutParams.getMarginEnd();
  }

  public int getContentOverlappingWidth() {
    // Returns 0 when the container is absent, so the guidelines reserve no space at the end.
    View gameActionView = findViewById(co.uk.infomedia.humley.orangejuegos.R.id.game_action_view_container);
    if (gameActionView != null) {
      return gameActionView.getWidth();
    }
    return 0;
  }

}
