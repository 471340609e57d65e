/*
 * A grid cell for a video or video collection that shows a thumbnail, a duration or episode-count
 * label, a download action, an optional badge and a favourite toggle. setData fills these views
 * from the article map and keeps that map in mData, so onFinishInflate must have run first to look
 * the views up. The cell listens on the event bus only while attached, and onFavouriteEvent
 * compares ids with mData to sync the toggle. Tapping the toggle first goes through login when the
 * user is not signed in, then adds or removes the favourite based on the toggle's checked state.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatToggleButton;

import com.facebook.drawee.generic.RoundingParams;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.PlayerManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableCellGridVideo extends RenderableCellConstraintLayout {

  public DynamicImageView mThumbnail;
  public DynamicTextView mVideoDurationTextView;
  public DynamicVideoAction mVideoDownloadView;
  public DynamicTextView mBadge;
  /**
   * Holds the last map passed to setData; it starts empty so the event handler can compare ids
   * before any data arrives.
   */
  public HashMap<String, Object> mData = new HashMap<>();
  public AppCompatToggleButton mFavourite;

  private void _init() {
  }

  public RenderableCellGridVideo(Context context) {
    super(context);
  }

  public RenderableCellGridVideo(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RenderableCellGridVideo(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Subscribing here and unsubscribing in onDetachedFromWindow limits favourite updates to cells
    // that are attached to a window.
    Utils.registerForEventBus(this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Utils.unRegisterForEventBus(this);
  }

  @Override
  public void onDestroyActivity() {
    super.onDetachedFromWindow();
    Utils.unRegisterForEventBus(this);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    mThumbnail = findViewById(R.id.videoThumbnail);
    mVideoDurationTextView = findViewById(R.id.videoDurationTextView);
    mVideoDownloadView = findViewById(R.id.download);
    mBadge = findViewById(R.id.videoBadge);
    mFavourite = findViewById(R.id.favourite);
    RoundingParams roundingParams = new RoundingParams();
    // In portrait only the top-left and top-right corners get a 5 dp radius, since Fresco's order
    // is top-left, top-right, bottom-right, bottom-left; in landscape all four corners are
    // rounded.
    if (Utils.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      roundingParams.setCornersRadii(Utils.dpToPx(5), Utils.dpToPx(5), 0, 0);
    } else {
      roundingParams.setCornersRadius(Utils.dpToPx(5));
    }
    mThumbnail.getHierarchy().setRoundingParams(roundingParams);
  }

  @Override
  public void setData(HashMap<String, Object> data) {
    super.setData(data);
    Utils.attributesArrayToHashMap(data);
    // mData is the caller's own map, not a copy, so adding articleState below also changes the
    // caller's map.
    mData = data;
    mData.put("articleState", Library.getStateManager().getArticleState(mData));
    // The download action receives the map with articleState already in it, so it must be set
    // after the put above.
    mVideoDownloadView.setContent(mData);
    // Tries BANNER first and falls back to SCREENSHOT; the first non-null URL wins, and if both
    // lookups return null the thumbnail is given null.
    String[] artworkTypes = new String[]{"BANNER", "SCREENSHOT"};
    String artwork = null;
    for (String artworkType : artworkTypes) {
      artwork = ArticleUtils.getAdditionalArtworkUrl(data, artworkType, 1.7f, 2.1f, 768);
      if (artwork != null) {
        break;
      }
    }
    mThumbnail.setContent(artwork);

    // Collections hide the download action; other content types leave its visibility as it already
    // was and show a formatted duration when one is given.
    if (PlayerManager.ContentType.VIDEOCOLLECTION.name().equals(data.get("contentType"))) {
      mVideoDownloadView.setVisibility(GONE);
      // Collections show an episode count instead of a duration, when entryCount is given. It must
      // be a numeric string: "12" picks the plural form and also fills the format argument.
      if (data.containsKey("entryCount")) {
        String quantityLabelString = getResources().getQuantityString(R.plurals.episodes_number_label, Integer.valueOf((String) data.get("entryCount")));
        // The plural resource yields a string name that is looked up in the localization manager,
        // and the translated text is then used as a format pattern with the raw count.
        String quantityLabelStringTranslated = NitroApplication.getInstance().getLocalizationManager().getTranslatedStringByName(quantityLabelString);
        String episodesNumberLabel = String.format(quantityLabelStringTranslated,String.valueOf(data.get("entryCount")));
        mVideoDurationTextView.setContent(episodesNumberLabel);
      }
    } else {
      if (data.containsKey("duration")) {
        // duration is parsed from its text form, so any value whose text is a whole number works,
        // while text such as "12.5" throws NumberFormatException.
        mVideoDurationTextView.setContent(Utils.formatDuration(Long.valueOf(String.valueOf(data.get("duration")))));
      }
    }

    // The toggle is set from the favourite manager's current state, and the listener captures this
    // call's map, so a later setData replaces both.
    boolean isFavourite = Library.getFavouriteManager().isFavourite(data.get("id"));
    mFavourite.setChecked(isFavourite);
    mFavourite.setOnClickListener(view -> onFavouriteClick(data, view));
    if (data.containsKey("badgeText")) {
      // The badge is looked up under app.badge.<badgeText>, for example app.badge.NEW; an empty
      // result, or one still starting with app.badge, counts as untranslated, and the raw
      // badgeText is shown instead.
      String localizedText = String.format("%s.%s", "app.badge", data.get("badgeText"));
      String transletedText = LocalizationManager.getInstance().getTranslatedStringByName(localizedText);
      if (TextUtils.isEmpty(transletedText) || transletedText.startsWith("app.badge")) {
        transletedText = (String) data.get("badgeText");
      }
      mBadge.setText(transletedText);
      mBadge.setVisibility(VISIBLE);
    } else {
      mBadge.setVisibility(GONE);
    }
  }

  // Events //
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFavouriteEvent(NitroEvent event) {
    // Only favourite events whose extra data carry the same id as the shown article change the
    // toggle; isLiked is read with false as its default.
    if (event != null && "favourite".equals(event.getEventType())) {
      HashMap<String, Object> data = (HashMap<String, Object>) event.getExtraData();
      if (data.get("id").equals(mData.get("id"))) {
        boolean isFavourite = Utils.getBooleanValue(data.get("isLiked"), false);
        mFavourite.setChecked(isFavourite);
      }
    }
  }

  // Click handlers //

  private void onFavouriteClick(final HashMap data, View caller) {
    // Signed in counts as true only when the setting exists and its value is true.
    boolean signedIn = NitroApplication.getInstance().getSettingsManager().signedIn != null && NitroApplication.getInstance().getSettingsManager().signedIn.value();
    if(!signedIn){
      // When the user is not signed in, the favourite change waits for login; authMode comes from
      // the client config, with AUTO as its default.
      NitroApplication.getInstance().getUserManager().userLogin(getActivity(caller), new UserManager.LoginCallback() {
        @Override
        public void onLoginSucceeded(String userId, String accessToken) {
          // The interface's default handler runs before the favourite is applied.
          UserManager.LoginCallback.super.onLoginSucceeded(userId, accessToken);
          favouriteArticle(data);
        }

        @Override
        public void onLoginFailed(String error) {
          // A failed login unchecks the toggle, whichever direction the tap went.
          mFavourite.setChecked(false);
        }
      }, NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("authMode", "AUTO"));
    }else {
      favouriteArticle(data);
    }
  }



  private void favouriteArticle(HashMap<String, Object> data) {
    // A toggle button flips its checked state before its click listener runs, so isChecked is the
    // state the user asked for. Checked adds the favourite and unchecked removes it, each after
    // publishing an article event.
    if (mFavourite.isChecked()) {
      RenderableExtensionsKt.publishArticleEvent(data, "Add to Favorites button Tapped");
      Library.getFavouriteManager().addArticle(data);
    } else {
      RenderableExtensionsKt.publishArticleEvent(data, "Remove from Favorites button Tapped");
      Library.getFavouriteManager().removeArticle(data);
    }
  }
}
