/*
 * A grid card that shows a video thumbnail, a title and a duration or episode-count label, and
 * opens the article's clickUrl when tapped. onFinishInflate looks up the views and rounds all
 * thumbnail corners, so it must run before setData fills them from the article map.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.PlayerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCellGridVideoDetails extends RenderableCellConstraintLayout {

  public DynamicTextView mVideoDurationTextView;
  public DynamicTextView mVideoTitleTextView;
  public DynamicImageView mThumbnail;


  private void _init() {
  }

  public RenderableCellGridVideoDetails(Context context) {
    super(context);
  }

  public RenderableCellGridVideoDetails(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellGridVideoDetails(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    mThumbnail = findViewById(R.id.videoThumbnail);
    mVideoDurationTextView = findViewById(R.id.videoDurationTextView);
    mVideoTitleTextView = findViewById(R.id.videoTitleTextView);
    // The radius is an integer dp value from resources, converted to pixels and applied to all
    // four corners.
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(Utils.dpToPx(getContext().getResources().getInteger(R.integer.video_recommendations_card_radius)));
    mThumbnail.getHierarchy().setRoundingParams(roundingParams);
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    super.setData(data);
    // BANNER artwork is preferred over SCREENSHOT; if neither lookup returns a URL, the thumbnail
    // content is null.
    String[] artworkTypes = new String[]{"BANNER", "SCREENSHOT"};
    String artwork = null;
    for (String artworkType : artworkTypes) {
      artwork = ArticleUtils.getAdditionalArtworkUrl(data, artworkType, 1.7f, 2.1f, 768);
      if (artwork != null) {
        break;
      }
    }
    mThumbnail.setContent(artwork);

    // The episode label is used only for collections that also carry entryCount, which must be a
    // numeric string; a collection without it falls through to the duration branch.
    if (PlayerManager.ContentType.VIDEOCOLLECTION.name().equals(data.get("contentType")) && data.containsKey("entryCount")) {
      String quantityLabelString = getResources().getQuantityString(R.plurals.episodes_number_label, Integer.valueOf((String) data.get("entryCount")));
      String quantityLabelStringTranslated = NitroApplication.getInstance().getLocalizationManager().getTranslatedStringByName(quantityLabelString);
      String episodesNumberLabel = String.format(quantityLabelStringTranslated,String.valueOf(data.get("entryCount")));
      mVideoDurationTextView.setContent(episodesNumberLabel);
    } else {
      if (data.containsKey("duration")) {
        mVideoDurationTextView.setContent(Utils.formatDuration(Long.valueOf(String.valueOf(data.get("duration")))));
        // For full-length videos the label text is set and then the label is hidden.
        if (PlayerManager.ContentType.FULL_LENGTH_VIDEO.name().equals(data.get("contentType"))) {
          mVideoDurationTextView.setVisibility(View.GONE);
        }
      }
    }
    // A missing title is shown as the text "null", because String.valueOf is applied to the lookup
    // result.
    mVideoTitleTextView.setContent(String.valueOf(data.get("title")));
    setOnClickListener(view -> onItemClick(data, view));
  }

  private void onItemClick(HashMap data, View caller) {
    // Taps on data without a clickUrl entry do nothing.
    if (data.containsKey("clickUrl")) {
      Library.handleClick(getContext(), this, "clickUrl", data);
    }
  }
}
