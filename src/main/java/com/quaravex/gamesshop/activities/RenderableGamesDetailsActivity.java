/*
 * Shows one game's details screen, filled from a server-driven layout description. onCreate binds
 * the views and calls fetchStructure; onStructureResult merges the article data into mData, reads
 * feature switches from customProperties, and fills the header, description, rating, marketing,
 * artwork and related-game sections. onStructureResult also starts the purchase-options,
 * wallet-article, favourite and optional subscription calls. Each call counted in
 * mStartedCallsCounter reports through onParallelCallDone, and when the two counters match, the
 * collected gamesActionsButtonData is handed to the game action view. EventBus subscribers then
 * keep the action, uninstall or cancel button and the rating section in step with article state
 * changes, likes and download progress.
 */
package com.quaravex.gamesshop.activities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import co.uk.infomedia.humley.orangejuegos.R;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity;
import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.gamesshop.receivers.ShareChooserBroadcastReceiver;
import com.quaravex.gamesshop.templates.BaseLargeDynamicVideoView;
import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.gamesshop.templates.GameHeaderView;
import com.quaravex.gamesshop.templates.JsObject;
import com.quaravex.gamesshop.templates.RenderableGamePlayVideoView;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.event.ActivityResultEvent;
import com.quaravex.nitro.event.ArticleFlagChangedEvent;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.BannerVisibilityChanged;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicImageView;
import com.quaravex.nitro.templates.DynamicRatingBar;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableBanner;
import com.quaravex.nitro.templates.RenderableFrameLayout;
import com.quaravex.nitro.templates.RenderableGamesDetailsLayout;
import com.quaravex.nitro.templates.RenderableHeaderList;
import com.quaravex.nitro.templates.RenderableNestedScrollView;
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar;
import com.quaravex.nitro.templates.recyclerview.FocusAwareRecyclerView;
import com.quaravex.nitro.templates.recyclerview.GridSpacingItemDecoration;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.UsedByReflection;
import com.quaravex.nitro.tools.Utils;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import gametype.GameTypeUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.ArticleStateCodes;
import player.PlaybackManager;

/**
 * Screen for one game article. mData holds the article map and is filled in by onStructureResult.
 * Most view fields are bound in onCreate, while the uninstall, share, favourite and header views
 * are bound only once the structure has loaded.
 */
public class RenderableGamesDetailsActivity extends RenderableActivity {

    /**
     * Read by unRegisterFromEventBus. onPause recomputes it from the article state and the screen
     * flags, and onDestroy forces it back to true.
     */
    private boolean mShouldUnregisterFromEventBus = true;

    /**
     * Counts the calls whose results feed the game action view. Compared with
     * mFinishedCallsCounter to detect when they have all reported back.
     */
    private AtomicInteger mStartedCallsCounter = new AtomicInteger(0);
    /**
     * Incremented once per counted callback, success or failure, in onParallelCallDone.
     */
    private AtomicInteger mFinishedCallsCounter = new AtomicInteger(0);
    /**
     * Set once a wallet lookup succeeds. After that, shouldShowUserRatingSection shows the rating
     * section whatever the article state is.
     */
    private boolean isInTheWallet = false;
    /**
     * Sent with the uninstall click and matched in onActivityResultEvent, which tells the
     * uninstall result apart from other activity results.
     */
    private static final int REQUEST_CODE_UNINSTALL_GAME = 2;
    /**
     * Key in the structure's customProperties that switches on the uninstall and cancel button.
     * Without it, checkButtonState and the moveTo methods do nothing.
     */
    private static final String SHOW_UNINSTALL_BUTTON_PARAM = "showUninstallButton";
    /**
     * customProperties key that decides whether setupShareButton shows the share icon.
     */
    private static final String SHOW_SHARE_BUTTON_PARAM = "showShareButton";
    /**
     * customProperties key for the subscription that onSubscribeClick activates.
     */
    private static final String DEFAULT_SUBSCRIPTION_ID = "defaultSubscriptionId";
    private static final String BANNER_DATA_KEY = "bannerData";

    /**
     * Runs the delayed newsletter banner on the main thread. onDestroy removes the pending
     * runnable from it.
     */
    private final Handler mNewsLetterHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned in the constructor because it refers to mCbFavorite and mData. setFavorite detaches
     * it and reattaches it around changes made by code.
     */
    private CompoundButton.OnCheckedChangeListener likeCheckedChangeListener;

    /**
     * The button is disabled at once so repeated taps send no second request.
     * moveToUninstallButtonState, moveToCancelButtonState and onActivityResultEvent enable it
     * again.
     */
    private View.OnClickListener mUninstallButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            // putAll(mData) runs after the two puts, so any "package" or "requestCode" key in
            // mData replaces the values set here.
            Library.handleClick(RenderableGamesDetailsActivity.this, "uninstallGame", null, new HashMap<String, Object>(){{
                put("package", Utils.getObjectForKeyPath(mData, "item.appIdentifier"));
                put("requestCode", REQUEST_CODE_UNINSTALL_GAME);
                putAll(mData);
            }});
        }

    };

    /**
     * Same disable-on-click rule as the uninstall listener, but it sends a cancelDownload action
     * with the article map.
     */
    private View.OnClickListener mCancelButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            Library.handleClick(RenderableGamesDetailsActivity.this, "cancelDownload", null, mData);
        }
    };

    /**
     * The customProperties keys below are copied into mData in onStructureResult, and later into
     * the artworks screen intent.
     */
    public static final String IMAGE_ARTWORKS_SCALE_ENABLED = "imageArtworksScaleEnabled";
    public static final String IMAGE_ARTWORKS_MAX_SCALE_FACTOR = "imageArtworksMaxScaleFactor";
    private static final String SHARE_KEY = "app.share.message";
    public static final String MORE_BUTTON_NAVIGATION_PARAM = "moreButtonNavigationData";
    public static final String SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN = "showCounterInDetailedScreenshotScreen";
    public static final String IS_PLAYING_VIDEO_ENABLED = "isPlayingVideoEnabled";
    public static final String IMAGE_SCALE_TYPE = "imageScaleType";

    public RenderableGamesDetailsLayout mContentView;
    public DynamicTextView mDescription;
    public DynamicButton mMoreLessButton;
    public DynamicGamesAction mGameDynamicGamesAction;
    public TextView mFreeInAppPurchaseBadgeLabel;
    public TextView mUnlimitedPlayBadgeLabel;
    public GameHeaderView mGameHeaderView;
    public DynamicTextView mUserScoredRatingText;
    public RatingBar mUserRatingBar;
    public RatingBar mUserRatingBarSubmitted;
    public DynamicTextView mUserRatingStatusText;
    public DynamicButton mUserRatingSubmitButton;
    public DynamicTextView mRecommendationTittle;
    public DynamicButton mRecommendationButton;
    public DynamicTextView mMoreByDeveloperTittle;
    public DynamicButton mMoreByDeveloperButton;
    public ImageView mIvShare;
    public CheckBox mCbFavorite;

    /**
     * Null unless customProperties supplies it. onSubscribeClick passes it on as it stands.
     */
    private String defaultSubscriptionId;
    /**
     * Score the user has already submitted for this game, taken from userRating.givenScore. A
     * value of 0 means not rated yet.
     */
    private int mUserRating;
    /**
     * Score currently picked on mUserRatingBar. The bar listener maps 0 to 1, so a user pick is
     * never 0.
     */
    private int mRatingSelection;

    private RenderableNestedScrollView mScrollView;
    /**
     * Inputs for the game action view, keyed articleMap, walletArticle and purchaseOptions.
     * Several API callbacks fill it, and onParallelCallsFinished copies it.
     */
    private ConcurrentHashMap<String, Object> gamesActionsButtonData = new ConcurrentHashMap<>();
    private ArtworkAdapter artworkAdapter;
    private FocusAwareRecyclerView artworksView;
    private ViewTreeObserver.OnGlobalLayoutListener mContentViewGlobalLayoutListener;

    /**
     * Defaults to true. customProperties can turn it off, and then setUpHeaderArtWork falls back
     * to the banner image even when a gameplay video exists.
     */
    private boolean isPlayingVideoEnabled = true;

    /**
     * Video picked by setupArtworks for the first item of the artwork list.
     */
    public HashMap<String, Object> mTrailerVideo;
    /**
     * First square gameplay video. When video is enabled, setUpHeaderArtWork plays it in the
     * header.
     */
    public HashMap<String, Object> mGamePlayVideo;
    /**
     * Screenshots gathered by setupArtworks. setupVideoTrailer may take one out to use as the
     * poster of a portrait trailer.
     */
    public ArrayList<HashMap<String, Object>> mScreenshots;
    public ConstraintLayout mHeaderSection;
    public ConstraintLayout mRatingSection;

    public ViewGroup mUninstallButtonContainer;
    public DynamicButton mUninstallButton;
    private boolean showUninstallButton;
    private boolean showShareButton;
    private boolean newDesign;

    /**
     * The three rating section layouts that setUpRatingSectionState switches between.
     */
    private static final int RATING_SECTION_STATE_EDITING = 1;
    private static final int RATING_SECTION_STATE_ALREADY_RATED = 2;
    private static final int RATING_SECTION_STATE_INITIAL = 0;
    /**
     * Article state seen by the previous updateUserRatingSection call. The cloud-game purchasing
     * case in shouldShowUserRatingSection reads it.
     */
    private int previousArticleState = 1;
    /**
     * Starts at -1, which matches none of the states, so the first setUpRatingSectionState call
     * always builds its layout.
     */
    private int currentRatingSectionState = -1;
    /**
     * Lets onResume arm the focus listener again only after a real pause. On the first resume,
     * onStructureResult arms it instead.
     */
    private boolean wasPaused = false;
    /**
     * Set when the artworks screen opens and cleared in onStart. It keeps the EventBus
     * subscription alive so ArtworkSelectedEvent can scroll the list here.
     */
    private boolean artworksActivityLaunched = false;
    /**
     * Set by setupToolbar and cleared by setupTransparentToolbar. It also keeps the EventBus
     * subscription alive while the banner is on screen.
     */
    private boolean renderableBannerIsShown = false;
    public RenderableBanner renderableBanner;
    /**
     * Navigation value from customProperties, added to the more-by-developer and
     * more-recommendations click data when present.
     */
    private String moreButtonNavigationData;
    /**
     * Kept so onDestroy can cancel a newsletter banner that is still pending.
     */
    private Runnable mNewsLetterRunnable;

    /**
     * Registered in sharePlainText. It handles only the shareChosenPackage action and then
     * unregisters itself, so each share sends at most one analytics event.
     */
    private final BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "shareChosenPackage")) {
                onShareChosen(intent);
                LocalBroadcastManager.getInstance(RenderableGamesDetailsActivity.this)
                        .unregisterReceiver(RenderableGamesDetailsActivity.this.mLocalBroadcastReceiver);
            }
        }
    };

    /**
     * The like listener undoes the user's toggle straight away and only sends the like request.
     * The box changes only when onArticleFlagChanged reports the new flag through setFavorite.
     */
    public RenderableGamesDetailsActivity() {
        likeCheckedChangeListener =  (button, isChecked) -> {
            // CompoundButton does not notify listeners again while it is already notifying, so
            // this reset does not call back into the listener.
            mCbFavorite.setChecked(!isChecked);
            // flag_like and showConfirmationPopup are put after putAll(mData), so they override
            // any keys of the same name in mData.
            Library.handleClick(this, "clickChangeLikeArticleFlag", mCbFavorite, new HashMap<String, Object>() {{
                putAll(mData);
                put("flag_like", isChecked);
                put("showConfirmationPopup", Boolean.FALSE);
            }});
        };
    }

    /**
     * Replaces the empty and progress views with the delegate's failure view, whose retry action
     * calls fetchStructure again. Nothing is added when the delegate returns no view.
     */
    private void addFailedView() {
        showEmptyView(false);
        hideProgressIndicator();
        View failedView = NitroApplication.getInstance().getFlavorDelegate()
                .getDefaultFailedView(this, () -> retryFetch());
        if (failedView != null) {
            ((ViewGroup) getRefreshView()).addView(failedView);
        }
    }

    /**
     * Equal counts mean every call started so far has reported. Both counters are zero before any
     * call, so this is also true then.
     */
    private boolean areParallelCallsFinished() {
        return mStartedCallsCounter.get() == mFinishedCallsCounter.get();
    }

    /**
     * Animates the layout changes that the moveTo button-state methods make to the content view.
     */
    private void beginTransition() {
        TransitionManager.beginDelayedTransition(mContentView, new AutoTransition() {
            {
                // Ordering 0 is TransitionSet ORDERING_TOGETHER, so the fades and the bounds
                // changes run at the same time instead of one after another.
                setOrdering(0);
            }
        });
    }

    private void buildShareContent() {
        // The share URL comes back through a callback from the flavour delegate. shareText runs
        // only when that callback fires.
        NitroApplication.getInstance().getFlavorDelegate().buildGameDetailsUrl(this, (String) mData.get("id"), url -> shareText(url));
        // Counts the share tap as a user action, as the like, more/less and flag handlers also do.
        NitroApplication.getInstance().getSettingsManager().incrementUserAction(true);
    }

    private void checkAreParallelCallsFinished() {
        if (areParallelCallsFinished()) {
            onParallelCallsFinished();
        }
    }

    /**
     * Installed state is checked before downloading, so an installed game shows uninstall even if
     * a download is also flagged. Cancel needs both a download and newDesign. The onStart call
     * does nothing until onStructureResult has set showUninstallButton.
     */
    private void checkButtonState() {
        if (showUninstallButton) {
            if (isGameUninstallable()) {
                moveToUninstallButtonState(false);
            } else if (isGameDownloading() && newDesign) {
                moveToCancelButtonState(false);
            } else {
                moveToRegularButtonState(false);
            }
        }
    }

    /**
     * Reads fixed positions of the structure's substructure array: 1 for recommendations, 3 for
     * new games, 5 for more-by-developer and 6 for the banner. It stops at the first missing one;
     * for example, with size 4 only the recommendations and new-games sections are set up.
     */
    private void checkCustomSubstructures(JsonObject jsonObject) {

        if (!jsonObject.has("substructure")) {
            return;
        }

        JsonArray substructure = jsonObject.get("substructure").getAsJsonArray();

        // recommendations section
        if (substructure.size() > 1) {
            // The section's data is the last filled object found under its own nested
            // substructure. The section's own structure is handed to the renderer.
            JsonObject data = Utils.getLastFilledObjectForKey(substructure.get(1).getAsJsonObject(), "substructure");
            JsonObject dataStructure = substructure.get(1).getAsJsonObject();
            showRecommendationSection(data, dataStructure);
        } else {
            return;
        }

        // new games section
        if (substructure.size() > 3) {
            JsonObject dataStructure = substructure.get(3).getAsJsonObject();
            showNewGamesSection(dataStructure);
        } else {
            return;
        }

        // more by developer section
        if (substructure.size() > 5) {
            JsonObject data = Utils.getLastFilledObjectForKey(substructure.get(5).getAsJsonObject(), "substructure");
            JsonObject dataStructure = substructure.get(5).getAsJsonObject();
            showMoreByDeveloperSection(data, dataStructure);
        } else {
            return;
        }

        // Only arrays with more than 6 entries have a banner entry at index 6, which both
        // setupBanner and onNewsLetterBanner read.
        if (substructure.size() <= 6) {
            return;
        }

        // With enableNewslettersDelay the newsletter banner is shown after a delay, otherwise it is set up right away.
        if (ClientConfigFlags.isClientConfigEnabled("enableNewslettersDelay", "false")) {
            showNewsLetterBanner(substructure);
        } else {
            JsonObject bannerDataStructure = substructure.get(6).getAsJsonObject();
            setupBanner(bannerDataStructure);
        }

    }

    /**
     * Wraps the localized content in the dialog_template.html asset. String.replace swaps every
     * %content% placeholder in the template.
     */
    private String embedHTML(String content) {
        String str = Utils.getLocalizedString(content);
        String styledHtml = (String) Utils.readAssetFile("dialog_template.html", false);
        return styledHtml.replace( "%content%", str);
    }

    private void enableRating(boolean flag) {
        // Only the editable bar is toggled. mUserRatingBarSubmitted is only shown or hidden.
        mUserRatingBar.setEnabled(flag);
    }

    /**
     * Does nothing when no article map was passed in, so neither a progress indicator nor a
     * request appears.
     */
    private void fetchStructure() {
        if (mData == null) {
            return;
        }

        // Hands the game-details navigation configuration to onMessageEvent before the request
        // starts.
        onMessageEvent(GamesSettingsManager.getInstance().getGameDetailsNavigationConfiguration());
        showProgressIndicator();

        // Starts from any custom parameters configured for the structure service and adds the
        // article id, so the details fetched match mData.
        HashMap<String, String> requestParams = APIManager.getCustomParamsForService("structure", new HashMap<String, String>() {{
            put("id", String.valueOf(mData.get("id")));
        }});

        // The response arrives in onStructureResult, which builds the rest of the screen.
        APIManager.getInstance().performCall(
                "structure", "structure",
                (call, params, response, tag, responseCode) -> onStructureResult(call, params, response, tag, responseCode),
                new Object[]{Utils.getStructureUrl(getString(R.string.structure_game_details_id)), Boolean.TRUE, requestParams});

    }

    /**
     * When amount is not an JsonNull value, the discounted line shows a zero price followed by a
     * space, and the original amount is drawn struck through. The badge layout is shown in either
     * case.
     */
    private void fillSaveMoneySection(JsonObject jsonObject, String tag, RelativeLayout imageLayout) {
        // The price and label views are looked up across the whole activity, not inside
        // imageLayout. The label text is set even when no amount is shown.
        JsonObject saveMoney = jsonObject.get(tag).getAsJsonObject();
        TextView discountedPrice = (TextView) findViewById(R.id.gameDetails_marketing_badge_saveMoney_discountedPrice);
        TextView originalPrice = (TextView) findViewById(R.id.gameDetails_marketing_badge_saveMoney_originalPrice);
        TextView label = (TextView) findViewById(R.id.gameDetails_marketing_badge_saveMoney_text);
        label.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.marketing_badge_saveMoney_text));
        if (!(saveMoney.get("amount") instanceof JsonNull)) {
            discountedPrice.setText(String.format("%s ", Utils.composePriceText(new BigDecimal(0), Currency.valueOfSafe(saveMoney.get("currency").getAsString()))));
            originalPrice.setText(Utils.composePriceText(saveMoney.get("amount").getAsBigDecimal(), Currency.valueOfSafe(saveMoney.get("currency").getAsString())));
            // The strike-through flag is ORed into the existing paint flags, so other flags on the
            // view stay as they are.
            originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        imageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called on every scroll while the promo bar wants to be shown. It compares whether the game
     * action button is on screen with the bar's current visibility.
     */
    private void handleSubscriptionPromoBarVisibility(RenderableSubscriptionPromoBar promoBar, NestedScrollView scrollView) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);

        // getLocalVisibleRect overwrites scrollBounds with the visible part of the action button
        // and returns whether any part of it is visible.
        boolean visible = mGameDynamicGamesAction.getLocalVisibleRect(scrollBounds);
        boolean oldVisibility = Utils.isVisible(promoBar);

        // The bar is always told where the action button is. animateVisibility is called only when
        // the two visibilities are equal; for example, a hidden button with a hidden bar calls
        // animateVisibility(false).
        promoBar.setActionButtonIsVisibleInParent(visible);

        if (visible == oldVisibility) {
            promoBar.animateVisibility(visible);
        }
    }

    private boolean hasUserAlreadyRatedThisArticle() {
        // 0 is the "no score" value set by onStructureResult when userRating.givenScore is
        // missing.
        return mUserRating != 0;
    }

    private void hideMarketingSection() {
        findViewById(R.id.marketing_section).setVisibility(View.GONE);
    }

    private void hideUserRatingSection() {
        mRatingSection.setVisibility(View.GONE);
    }

    private void initMarketMessageAsHTML(Object content, DialogWebView dialogWebView) {
        String data = (String) content;
        // JavaScript stays enabled unless the client config's javaScriptEnabled value turns it
        // off.
        dialogWebView.getSettings().setJavaScriptEnabled(Utils.isTrue(Utils.getValueFromClientConfig("javaScriptEnabled", "true")));
        String utf8 = "UTF-8";
        // Pages reach the mDelegate bridge object. Its callbacks run off the main thread, so
        // onMarketMessageLoad hops back with runOnUiThread.
        dialogWebView.addJavascriptInterface(new JsObject((message, url) -> onMarketMessageLoad(dialogWebView, message, url)), "mDelegate");
        // A null base URL and an explicit UTF-8 charset in the MIME type load the HTML built by
        // embedHTML.
        dialogWebView.loadDataWithBaseURL(null, embedHTML(data), "text/html; charset=" + utf8.toLowerCase(), utf8, null);
    }

    private boolean isGameDownloading() {
        int articleState = Library.getStateManager().getArticleState(mData);
        // Cloud games are never treated as downloading, so the cancel button never appears for
        // them.
        return !GameTypeUtils.isCloudGame(mData) && ArticleState.checkCurrentState(articleState, ArticleState.DOWNLOADING);
    }

    private boolean isGameUninstallable() {
        int articleState = Library.getStateManager().getArticleState(mData);
        // Cloud games never count as installed, so they never get the uninstall button.
        return !GameTypeUtils.isCloudGame(mData) && ArticleState.checkCurrentState(articleState, ArticleStateCodes.INSTALLED);
    }

    private boolean isUserEditingRatingScore() {
        // True only when a score exists and the bar now shows a different one. For example,
        // submitted 3 with 5 picked gives true, while submitted 0 gives false whatever is picked.
        return hasUserAlreadyRatedThisArticle() && mRatingSelection != mUserRating;
    }

    /**
     * getCompoundDrawables returns null for empty sides, so those slots are skipped.
     */
    private void iterateThroughDrawables(Drawable[] compoundDrawables, int whiteBackground)
    {
        for (Drawable  drawable : compoundDrawables) {
            if (drawable == null) {
                continue;
            }

            Utils.setColorFilter(drawable, whiteBackground);
        }
    }

    /**
     * Tints every icon in the toolbar: image buttons such as navigation, nested ActionMenuViews by
     * recursion, and the compound drawables of menu item views.
     */
    private void iterateThroughItems(ViewGroup actionBar, int whiteBackground)
    {
        for (int j = 0; j < actionBar.getChildCount(); j++) {
            View childAt = actionBar.getChildAt(j);
            if (childAt instanceof ImageButton) {
                Drawable drawable = ((ImageButton) childAt).getDrawable();
                Utils.setColorFilter(drawable, whiteBackground);
            }
            if (childAt instanceof ActionMenuView) {
                iterateThroughItems((ActionMenuView) childAt, whiteBackground);
            }
            if (childAt instanceof ActionMenuItemView) {
                iterateThroughDrawables(((ActionMenuItemView) childAt).getCompoundDrawables(),
                        whiteBackground);
            }
        }
    }

    /**
     * Retry path from the failure view. It runs the whole load again with the same mData.
     */
    private void retryFetch() {
        fetchStructure();
    }

    private void shareText(String url) {
        String title = (String) mData.get("title");
        // The localized share message is a format string filled with the game title first, then
        // the URL.
        sharePlainText(String.format(Utils.getLocalizedString(SHARE_KEY), title, url));
    }

    /**
     * The callback for each counted call ends here, whether it succeeded or not, so the counters
     * can match even after failures.
     */
    private void onParallelCallDone() {
        mFinishedCallsCounter.incrementAndGet();
        checkAreParallelCallsFinished();
    }

    private void onWalletArticleResult(Call apiCallResult, HashMap params, Object response, Object tag, int responseCode) {
        // Only a successful lookup marks the game as in the wallet and stores the wallet article
        // for the action view. A failure still counts as finished.
        if (HttpStatusUtils.isSuccessStatus(responseCode)) {
            isInTheWallet = true;
            JsonObject walletArticle = (JsonObject) response;
            gamesActionsButtonData.put("walletArticle", Utils.toMap(walletArticle));
        }

        onParallelCallDone();
    }

    private void onFavoriteResult(Call apiCallResult, HashMap params, Object response, Object tag, int responseCode) {
        // Only a Boolean response changes the favourite box. Errors and other responses leave it
        // unchanged. This call is not counted in the parallel counters.
        if (response instanceof Boolean) {
            setFavorite((Boolean) response);
        }
    }

    /**
     * Single entry point after the structure request. On success it merges the data and builds
     * every section. On failure, or when the data carries an errorCode, it shows the failure path.
     */
    private void onStructureResult(Call apiCallResult, HashMap params, Object response, Object tag, int responseCode) {

        if (HttpStatusUtils.isSuccessStatus(responseCode)) {

            // Set on any success status, before the null check below.
            mData.put("multipleViewsPerTag", true);
            if (response == null){
                showErrorDialog(R.string.generic_error_title, R.string.generic_error_message);
                return;
            }
            JsonObject structure = (JsonObject) response;

            // The first substructure entry carries the article details. An errorCode in its data
            // counts as a failure even with a success status. Because that status is not 404, the
            // generic error dialog is shown.
            JsonObject substructure = structure.get("substructure").getAsJsonArray().get(0).getAsJsonObject();
            JsonObject data = substructure.get("data").getAsJsonObject();

            if (data.has("errorCode")) {
                onFailedLoadingArticle(responseCode);
                return;
            }

            JsonObject parentData = structure.get("data").getAsJsonObject();

            // customProperties switch features on or off. A key that is absent leaves the field at
            // its current value, for example showShareButton stays false and isPlayingVideoEnabled
            // stays true.
            if (parentData.has("customProperties")) {
                JsonObject customProps = parentData.get("customProperties").getAsJsonObject();
                if (customProps.has(SHOW_UNINSTALL_BUTTON_PARAM)) {
                    showUninstallButton = customProps.get(SHOW_UNINSTALL_BUTTON_PARAM).getAsBoolean();
                }
                if (customProps.has(SHOW_SHARE_BUTTON_PARAM)) {
                    showShareButton = customProps.get(SHOW_SHARE_BUTTON_PARAM).getAsBoolean();
                }
                if (customProps.has(MORE_BUTTON_NAVIGATION_PARAM)) {
                    moreButtonNavigationData = customProps.get(MORE_BUTTON_NAVIGATION_PARAM).getAsString();
                    mData.put(MORE_BUTTON_NAVIGATION_PARAM, moreButtonNavigationData);
                }
                if (customProps.has(SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN)) {
                    mData.put(SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN, customProps.get(SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN).getAsBoolean());
                }
                if (customProps.has(IMAGE_ARTWORKS_SCALE_ENABLED)) {
                    mData.put(IMAGE_ARTWORKS_SCALE_ENABLED, customProps.get(IMAGE_ARTWORKS_SCALE_ENABLED).getAsBoolean());
                }
                if (customProps.has(IMAGE_ARTWORKS_MAX_SCALE_FACTOR)) {
                    mData.put(IMAGE_ARTWORKS_MAX_SCALE_FACTOR, customProps.get(IMAGE_ARTWORKS_MAX_SCALE_FACTOR).getAsFloat());
                }
                if (customProps.has(DEFAULT_SUBSCRIPTION_ID)) {
                    defaultSubscriptionId = customProps.get(DEFAULT_SUBSCRIPTION_ID).getAsString();
                }
                if (customProps.has(IS_PLAYING_VIDEO_ENABLED)) {
                    isPlayingVideoEnabled = customProps.get(IS_PLAYING_VIDEO_ENABLED).getAsBoolean();
                }
                if (customProps.has(IMAGE_SCALE_TYPE)) {
                    mData.put(IMAGE_SCALE_TYPE, customProps.get(IMAGE_SCALE_TYPE).getAsString());
                }
            }

            // Merged after the customProperties copies, so an article data key with the same name,
            // such as imageScaleType, replaces the value put above.
            mData.putAll(Utils.toMap(data));

            // Fills default icon and image_banner values before the content view receives mData,
            // so the bound views see them.
            setArtworkData();
            if(mContentView != null) {
                mContentView.setData(mData);
            }

            showGameUsageDetails();

            // Stored in mData because shouldShowUserRatingSection parses articleState from the map
            // it is given.
            int articleState =  Library.getStateManager().getArticleState(mData);
            mData.put("articleState", articleState);

            String articleId = data.get("id").getAsString();

            // Cleared first because retryFetch runs this method again. articleMap is the mData
            // object itself, not a copy.
            gamesActionsButtonData.clear();
            gamesActionsButtonData.put("articleMap", mData);

            // The uninstall views are looked up only when the feature is on.
            // moveToCancelButtonState and moveToUninstallButtonState rely on their
            // showUninstallButton guard before using them.
            if (showUninstallButton) {
                mUninstallButtonContainer = findViewById(R.id.uninstall_button_card);
                mUninstallButton = findViewById(R.id.button_uninstall);
            }

            // Read before checkButtonState because the cancel state depends on it.
            newDesign = ClientConfigFlags.isClientConfigEnabled("newDesign", "false");

            checkButtonState();

            boolean isReloadSubscriptionEnabled = Utils.getBooleanValue(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("reloadSubscriptionsOnGameDetails"), false);
            if (isReloadSubscriptionEnabled) {
                // The counter is raised after the fetch is issued. The completion reports through
                // onParallelCallDone like the other counted calls.
                GamesUserManager.getInstance().fetchSubscriptions(() -> onParallelCallDone());
                mStartedCallsCounter.incrementAndGet();
            }

            // Purchase options feed both the marketing badges and gamesActionsButtonData. This
            // call and the wallet call below are counted, but the favourite call is not.
            APIManager.getInstance().performCall("gatewayGames", "purchase",
                    (call, callParams, result, callTag, code) -> onMarketingBadgesResult(data, call, callParams, result, callTag, code),
                    new Object[]{articleId, Boolean.FALSE});
            mStartedCallsCounter.incrementAndGet();
            APIManager.getInstance().performCall("gatewayGames", "walletArticleId",
                    (call, callParams, result, callTag, code) -> onWalletArticleResult(call, callParams, result, callTag, code),
                    new Object[]{articleId});
            mStartedCallsCounter.incrementAndGet();
            APIManager.getInstance().performCall("gatewayGames", "getArticleFlag",
                    (call, callParams, result, callTag, code) -> onFavoriteResult(call, callParams, result, callTag, code),
                    new Object[]{"like", ArticleUtils.getContentType(mData), mData.get("id")});
            // The action view becomes visible now but receives its content only after the counted
            // calls finish.
            mGameDynamicGamesAction.setVisibility(View.VISIBLE);

            Object value = Utils.getObjectForKeyPath(mData, "userRating.givenScore");
            // Both the submitted score and the current pick start from userRating.givenScore, so
            // the submit button stays disabled until the user picks a different score.
            mUserRating = mRatingSelection = value == null ? 0: Integer.parseInt(String.valueOf(value));
            updateUserRatingSection(mData, mUserRating);

            // mIvShare and mCbFavorite must be bound before the posted layoutGameHeader reads
            // their positions.
            mIvShare = findViewById(R.id.share);
            setupShareButton();
            setupFavoriteButton();
            mGameHeaderView = findViewById(R.id.gameHeaderView);
            if (mGameHeaderView != null) {
                // Adjust the header guidelines once the header has been laid out
                mGameHeaderView.post(() -> layoutGameHeader());
            }

            if (data.has("description")) {
                String description = data.get("description").getAsString();
                findViewById(R.id.description_section).setVisibility(View.VISIBLE);
                mDescription.setContent(description);
                // The line count is only valid after layout, so the check is deferred with post.
                mDescription.post(() -> updateDescriptionLines());
            }

            checkCustomSubstructures(structure);

            loadDynamicSections();
            // getScreenTitle is read after the merged data is in place.
            setTitle(getScreenTitle());
            // Built after checkCustomSubstructures and the data merge, because artwork choice
            // reads mData's additionalArtworks and image_banner.
            showArtworks();
            // Arms the one-shot listener that gives the scroll view focus after the next layout.
            notifyWhenFocusGained();
            hideProgressIndicator();
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(app.analytics2.EventType.View, null,
                    "Article Details", "Article Details", String.valueOf(mData.get("contentType")),
                    bundle -> kotlin.Unit.INSTANCE), mData), 17);
        } else {
            onFailedLoadingArticle(responseCode);
        }
    }

    private void layoutGameHeader() {
        // The title guideline reserves the horizontal span from the share icon's left edge to the
        // favourite icon's right edge, plus one default spacing. For example, share left 900,
        // favourite right 1040 and spacing 16 give 156.
        int endGuideline = (int) (mCbFavorite.getRight() - mIvShare.getLeft() + getResources().getDimension(R.dimen.material_defaultSpacing));
        mGameHeaderView.setEndGuidelineForTitle(endGuideline);

        TextView titleTextView = mGameHeaderView.findViewById(R.id.title);
        // A title that wraps past one line no longer shares a row with the icons, so the category
        // line only needs the default spacing.
        if (titleTextView.getLineCount() > 1) {
            mGameHeaderView.setEndGuidelineForCategory((int) getResources().getDimension(R.dimen.material_defaultSpacing));
        } else {
            mGameHeaderView.setEndGuidelineForCategory(endGuideline);
        }
        mGameHeaderView.setData(mData);
    }

    private void onMarketingBadgesResult(JsonObject jsonObject, Call apiCallResult, HashMap params, Object response, Object tag, int responseCode) {

        HashMap data = null;
        // On failure or an empty body, purchaseOptions stays null and the badges are decided from
        // mData and the structure data alone.
        if (HttpStatusUtils.isSuccessStatus(responseCode) && response != null) {
            data = Utils.toMap((JsonObject) response);
            gamesActionsButtonData.put("purchaseOptions", data);
        }
        setupMarketingBadges(jsonObject, data);
        onParallelCallDone();
    }

    private void updateDescriptionLines() {
        // The more/less button is hidden only when the whole description fits within the
        // configured maximum number of lines.
        if (mDescription.getLineCount() <= getResources().getInteger(com.quaravex.nitro.R.integer.game_description_max_lines)) {
            mMoreLessButton.setVisibility(View.GONE);
        }
    }

    private void onMarketMessageClick(String url, DialogWebView dialogWebView) {
        // The URL's query parameters become the click data for a clickUrl action on the web view.
        Library.handleClick(RenderableGamesDetailsActivity.this, dialogWebView, "clickUrl", Utils.getUrlParams(String.valueOf(url)));
    }

    private void onMarketMessageLoad(DialogWebView dialogWebView, String content, String url) {
        // The message argument is not used. Only the URL is forwarded, on the UI thread.
        runOnUiThread(() -> onMarketMessageClick(url, dialogWebView));
    }

    private void onLoadSectionsDone(Object unused) {
        hideProgressIndicator();
    }

    /**
     * Result of the no-argument submitUserRatingClicked. It commits the pick and switches to the
     * already-rated layout on success, or calls showUserRating to restore the old state on
     * failure.
     */
    private void onRatingResult(Call apiCallResult, HashMap params, Object response, Object tag, int responseCode) {
        if (HttpStatusUtils.isSuccessStatus(responseCode)) {
            LoggerManager.debug("Submit game rating succeeded");
            Snackbar.make(mContentView,  LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_submitRatingSucceeded), Snackbar.LENGTH_LONG).show();
            // The pick becomes the submitted score before the layout is rebuilt, because
            // setupAlreadyRatedRatingSectionState prints mUserRating.
            mUserRating  = mRatingSelection;
            setupAlreadyRatedRatingSectionState(mRatingSelection);
        } else {
            LoggerManager.debug("Submit game rating failed");
            // For example, with 3 submitted and 5 picked, editing is still true, and
            // setUpRatingSectionState leaves the editing layout as it is because it is already
            // showing.
            showUserRating(mUserRating);
            Snackbar.make(mContentView,  LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_submitRatingFailed), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Result of the View overload of submitUserRatingClicked. It takes the score from the rating
     * bar instead of mRatingSelection and disables the submit button after success.
     */
    private void onRatingSubmitted(View view, Call apiCallResult, HashMap params, Object response, Object tag, int responseCode) {
        if (HttpStatusUtils.isSuccessStatus(responseCode)) {
            LoggerManager.debug("Submit game rating succeeded");
            Utils.showSnackBarMessage(view, ExtensionsKt.localize(com.quaravex.nitro.R.string.game_submitRatingSucceeded));
            mUserRating = (int) mUserRatingBar.getRating();
            mRatingSelection = (int) mUserRatingBar.getRating();
            mUserRatingSubmitButton.setEnabled(false);
            updateRatingStatus(com.quaravex.nitro.R.string.game_ratingAlreadyDone);
        } else {
            LoggerManager.debug("Submit game rating failed");
            Snackbar.make(mContentView,  LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_submitRatingFailed), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Loads two optional server-rendered sections into their frame layouts, each with the article
     * id in its request parameters.
     */
    private void loadDynamicSections() {
        RenderableFrameLayout moreGenreSection = findViewById(R.id.more_genre_section);
        if (moreGenreSection != null) {
            HashMap<String, String> requestParams = APIManager.getDefaultParamsForService("structure");
            requestParams.put("id", String.valueOf(mData.get("id")));
            final HashMap genre = ArticleUtils.getFirstGenre(mData);
            // The genre section is requested only when the article has a first genre. Once it
            // renders, the header list tagged moreGenre receives the genre name as its category
            // id.
            if (!Utils.isNullOrEmpty(genre)) {
                mData.put("genreTitle", genre.get("localizedName"));
                requestParams.put("loadGenre", "true");
                requestParams.put("genre", String.valueOf(genre.get("name")));
                moreGenreSection.refreshWithURL(Utils.getUniqueStructureUrl("structureref", "android-root-new-design_game-details", "fragment", "MoreGenreSection"), Boolean.TRUE, false,
                        result -> {
                            hideProgressIndicator();
                            RenderableHeaderList moreGenreRenderableHeaderList = (RenderableHeaderList) moreGenreSection.findViewWithTag("moreGenre");
                            if (moreGenreRenderableHeaderList != null) {moreGenreRenderableHeaderList.setCategoryId(String.valueOf(genre.get("name")));}
                        },
                        new Object[]{requestParams});
            }
        }

        final RenderableFrameLayout onlineAndCloudSections = findViewById(R.id.online_and_cloud_sections);
        if (onlineAndCloudSections != null) {
            HashMap<String, String> requestParams = APIManager.getDefaultParamsForService("structure");
            requestParams.put("id", String.valueOf(mData.get("id")));
            if (GameTypeUtils.isOnlineGame(mData)) {
                requestParams.put("type", "online");
            }
            // The cloud check runs after the online check, so an article that is both sends
            // type=cloud.
            if (GameTypeUtils.isCloudGame(mData)) {
                requestParams.put("type", "cloud");
            }
            onlineAndCloudSections.refreshWithURL(Utils.getUniqueStructureUrl("structureref", "android-root-new-design_game-details", "fragment", "CloudAndOnlineGamesSections"), Boolean.TRUE, false,
                    result -> onLoadSectionsDone(result),
                    new Object[]{requestParams});
        }
    }

    /**
     * The uninstall button slot turns into a cancel-download button. The half spacing on the left
     * makes room beside the action view.
     */
    private void moveToCancelButtonState(boolean animate) {
        if (!showUninstallButton) {
            return;
        }
        mUninstallButton.setEnabled(true);
        mUninstallButtonContainer.setVisibility(View.VISIBLE);
        mUninstallButton.setOnClickListener(mCancelButtonClickListener);

        mUninstallButton.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_cancel));
        ((ViewGroup.MarginLayoutParams) mGameDynamicGamesAction.getLayoutParams()).leftMargin = (int) getResources().getDimension(R.dimen.material_defaultSpacing_half);
        if (animate) {
            beginTransition();
        }
    }

    private void moveToRegularButtonState(boolean animate) {
        // The container null check covers calls that come before onStructureResult has bound the
        // uninstall views.
        if (mUninstallButtonContainer == null || !showUninstallButton) {
            return;
        }
        mUninstallButtonContainer.setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) mGameDynamicGamesAction.getLayoutParams()).leftMargin = ((ViewGroup.MarginLayoutParams) mGameDynamicGamesAction.getLayoutParams()).rightMargin;
        if (animate) {
            beginTransition();
        }
    }

    /**
     * Same layout change as the cancel state, but the button uninstalls and shows the uninstall
     * label.
     */
    private void moveToUninstallButtonState(boolean animate) {
        if (!showUninstallButton) {
            return;
        }
        mUninstallButton.setEnabled(true);
        mUninstallButtonContainer.setVisibility(View.VISIBLE);
        mUninstallButton.setOnClickListener(mUninstallButtonClickListener);
        mUninstallButton.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.uninstall_game));
        ((ViewGroup.MarginLayoutParams) mGameDynamicGamesAction.getLayoutParams()).leftMargin = (int) getResources().getDimension(R.dimen.material_defaultSpacing_half);
        if (animate) {
            beginTransition();
        }
    }

    /**
     * Gives the scroll view captured focus after the next layout. The previous listener is removed
     * first so that listeners do not stack across resumes and dialog dismissals.
     */
    private void notifyWhenFocusGained() {
        final View contentView = mContentView;

        if (mContentView != null && mScrollView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener);

            mContentViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mScrollView.onCapturedFocus();
                    // The listener removes itself, so onCapturedFocus fires once per arming.
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            };

            mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mContentViewGlobalLayoutListener);
            // Forces a layout pass so the listener fires even when nothing else has changed.
            mContentView.requestLayout();
        }
    }

    /**
     * Does nothing when the rendered banner has no substructure entries. Otherwise it wires the
     * promo bar scroll listener and colours the toolbar if the banner is visible.
     */
    private void onBannerLoaded(Object data) {
        JsonObject bannerData = (JsonObject) data;
        if (!bannerData.has("substructure") || bannerData.get("substructure").getAsJsonArray().size() <= 0) {
            return;
        }
        setupOnScrollChangeListener();
        renderableBanner = findViewById(com.quaravex.nitro.R.id.banner_root);
        if (renderableBanner != null && renderableBanner.isVisible()) {
            setupToolbar();
        }
    }

    private void onFailedLoadingArticle(int responseCode) {
        // 404 shows the not-available message. Any other code, including a success code with an
        // errorCode payload, shows the generic error.
        if (responseCode == 404) {
            showErrorDialog(com.quaravex.nitro.R.string.game_not_available_message);
        } else {
            showErrorDialog(R.string.generic_error_title, R.string.generic_error_message);
        }
        mGameDynamicGamesAction.setVisibility(View.GONE);
        // Clears the scroll view before the failure view with its retry action is added.
        mScrollView.removeAllViews();
        addFailedView();
    }

    private void onShareClick(View v) {
        buildShareContent();
    }

    private void onSubscribeClick(View v) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", defaultSubscriptionId);
        GamesApplicationManager.getInstance().activateSubscription(this, params, null, defaultSubscriptionId, new HashMap<>());
    }

    private void onParallelCallsFinished() {
        // A shallow copy is passed, so later changes to the shared map, such as clear() on reload,
        // do not change what the view was given.
        mGameDynamicGamesAction.setContent(new HashMap<>(gamesActionsButtonData));
    }

    /**
     * Observer callback for the subscription state. value is not used, because
     * setupMarketingBadges reads the current subscribed value itself.
     */
    void onMarketingBadgesChanged(JsonObject marketingBadges, HashMap purchaseOptions, Boolean value) {
        setupMarketingBadges(marketingBadges, purchaseOptions);
    }

    private void onScrollChange(RenderableSubscriptionPromoBar promoBar, NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (promoBar.getShouldShowPromoBar()) {
            handleSubscriptionPromoBarVisibility(promoBar, scrollView);
        }
    }

    private void onShareChosen(Intent intent) {
        // EXTRA_CHOSEN_COMPONENT is the target the user picked in the chooser, delivered through
        // the callback set up in sharePlainText.
        ComponentName extra = (ComponentName) intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
        if (extra != null) {
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(app.analytics2.EventType.Event, null,
                    "Game", "Click Share Game", extra.getPackageName(), bundle -> kotlin.Unit.INSTANCE), mData), 1);
        }
    }

    private void onInitialRatingClick(View v) {
        submitUserRatingClicked();
    }

    private void onEditingRatingClick(View v) {
        submitUserRatingClicked();
    }

    private void onAlreadyRatedClick(View v) {
        // Tapping Edit in the already-rated layout only unlocks the bar. Nothing is sent until
        // submit.
        setupEditingRatingSectionState();
    }

    private void onArtworkSelected(int position, HashMap data) {
        // The adapter's current items are copied into the intent, so the artworks screen gets the
        // same order and selected position as this list.
        ArrayList screenshots = new ArrayList<>(artworkAdapter.getItems());
        HashMap<String, Object> mData = this.mData;

        Intent intent = new Intent(this, RenderableGameArtworksActivity.class);
        intent.putExtra("artworks", screenshots);
        intent.putExtra("selectedArtworkPosition", position);
        intent.putExtra(SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN, Utils.isTrue(mData.get(SHOW_COUNTER_IN_DETAILED_SCREENSHOT_SCREEN)));
        intent.putExtra(IMAGE_ARTWORKS_SCALE_ENABLED, Utils.isTrue(mData.get(IMAGE_ARTWORKS_SCALE_ENABLED)));

        // A missing factor becomes the string "null" and fails to parse, so the dimension resource
        // default is used. A value of 2.5, for example, passes 2.5f.
        String value = String.valueOf(mData.get(IMAGE_ARTWORKS_MAX_SCALE_FACTOR));
        Float maxScaleFactor = null;
        try {
            maxScaleFactor = Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
            // not a number, the default factor is used
        }
        intent.putExtra(IMAGE_ARTWORKS_MAX_SCALE_FACTOR, maxScaleFactor != null ? maxScaleFactor.floatValue() : Utils.getFloatResource(this, R.dimen.default_image_artworks_max_scale_factor));

        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(app.analytics2.EventType.View, null,
                "Article Details", "Article Details Screenshot", String.valueOf(this.mData.get("contentType")),
                bundle -> kotlin.Unit.INSTANCE), this.mData), 1);
        // Keeps the EventBus subscription in onPause so ArtworkSelectedEvent from the artworks
        // screen still scrolls this list.
        artworksActivityLaunched = true;
        if (mTrailerVideo != null) {
            // Registers the trailer's player view, from list position 0, with the playback
            // manager's holder under the trailer URI before the new screen starts.
            addVideoViewsToPlaybackHolder();
        }
        startActivity(intent);

    }

    private void setArtworkData() {
        if(!mData.containsKey("icon") && mData.containsKey("imageUrl")) {
            String icon = NitroApplication.getInstance().getSettingsManager().getDefaultHttpScheme() + ":" + this.mData.get("imageUrl");
            this.mData.put("icon", Utils.generateImageUrlFromTemplate(icon));
        }
        // A banner artwork URL is added only as a default, so an image_banner already present is
        // kept.
        if (!mData.containsKey("image_banner"))
            this.mData.put("image_banner", ArticleUtils.getAdditionalArtworkUrl(mData, "BANNER", 1.7F, 2.1F, 768));
    }

    private void setFavorite(boolean favorite) {
        if (mCbFavorite != null) {
            // Detaching the like listener means a state change made by code sends no like request.
            mCbFavorite.setOnCheckedChangeListener(null);
            mCbFavorite.setChecked(favorite);
            mCbFavorite.setOnCheckedChangeListener(likeCheckedChangeListener);
        }
    }

    /**
     * Layouts are rebuilt only when the state changes, but the state is recorded on every call.
     * Calling again in the same state with a new rating does not refresh the bars.
     */
    private void setUpRatingSectionState(int state, int rating) {
        switch (state) {
            case RATING_SECTION_STATE_INITIAL:
                if (currentRatingSectionState != RATING_SECTION_STATE_INITIAL) {
                    setupInitialRatingSectionState(rating);
                }
                break;
            case RATING_SECTION_STATE_EDITING:
                if (currentRatingSectionState != RATING_SECTION_STATE_EDITING) {
                    setupEditingRatingSectionState();
                }
                break;
            case RATING_SECTION_STATE_ALREADY_RATED:
                if (currentRatingSectionState != RATING_SECTION_STATE_ALREADY_RATED) {
                    setupAlreadyRatedRatingSectionState(rating);
                }
                break;
        }
        currentRatingSectionState = state;
    }

    /**
     * Puts either the gameplay video or the banner image at the top of the scrolling content. Both
     * paths go through addHeaderArtworkView, which pins the view above header_section.
     */
    private void setUpHeaderArtWork() {

        // Show the gameplay video when it is enabled and available, otherwise the banner image
        if (isPlayingVideoEnabled && mGamePlayVideo != null) {

            // Adds the gameplay banner details to mData and to the video map before the video view
            // receives its data.
            RenderableGamePlayVideoView.addGamePlayBanner(mData, mGamePlayVideo);

            // The view is inflated with the scrolling content as parent for layout parameters but
            // is not attached yet. addHeaderArtworkView attaches it at index 0.
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.base_large_dynamic_video_view,
                            (ViewGroup) findViewById(R.id.rclScrollingContent), false);

            BaseLargeDynamicVideoView dynamicVideoViewContainer = (BaseLargeDynamicVideoView) view;
            addHeaderArtworkView(dynamicVideoViewContainer);
            dynamicVideoViewContainer.setFocusHandlingEnabled(true);
            // The focusable list is rebuilt so the new video view can take focus.
            mScrollView.getFocusableViews().clear();
            mScrollView.findFocusableChildren(mScrollView, 2);
            dynamicVideoViewContainer.setData(mGamePlayVideo);
        } else {
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.rclScrollingContent);
            ConstraintSet constraintSet = new ConstraintSet();

            DynamicImageView dynamicImageView = new DynamicImageView(this);
            addHeaderArtworkView(dynamicImageView);
            // The set is cloned after addHeaderArtworkView has applied its connections, so those
            // are kept while the ratio and match-constraint size are added.
            constraintSet.clone(constraintLayout);
            constraintSet.setDimensionRatio(dynamicImageView.getId(), getString(R.string.gameDetails_posterDimensionRatio));
            constraintSet.constrainWidth(dynamicImageView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            // Both sizes are MATCH_CONSTRAINT, so the width spans start to end and the height
            // follows the ratio from the string resource.
            constraintSet.constrainHeight(dynamicImageView.getId(), ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            constraintSet.applyTo(constraintLayout);
            if(this.mData.containsKey(IMAGE_SCALE_TYPE)) {
                dynamicImageView.setScaleType((String) (Utils.getValueByKey(this.mData, IMAGE_SCALE_TYPE)));
            }
            dynamicImageView.setContent(this.mData.get("image_banner"));
        }
    }

    private void addHeaderArtworkView(View view){
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.rclScrollingContent);
        ConstraintSet constraintSet = new ConstraintSet();
        // ConstraintSet works by view id, so a runtime view needs a generated id before it can be
        // constrained.
        view.setId(View.generateViewId());
        constraintLayout.addView(view, 0);
        constraintSet.clone(constraintLayout);
        constraintSet.connect(view.getId(), ConstraintSet.TOP, constraintLayout.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(view.getId(), ConstraintSet.START, constraintLayout.getId(), ConstraintSet.START, 0);
        constraintSet.connect(view.getId(), ConstraintSet.END, constraintLayout.getId(), ConstraintSet.END, 0);
        // Moves header_section so it starts below the new artwork, with the cut double spacing
        // between them.
        constraintSet.connect(R.id.header_section, ConstraintSet.TOP, view.getId(), ConstraintSet.BOTTOM, (int) getResources().getDimension(com.quaravex.nitro.R.dimen.material_defaultSpacing_double_cut));
        constraintSet.applyTo(constraintLayout);
    }

    private void addVideoViewsToPlaybackHolder() {
        // The trailer is appended before the screenshots, so it sits at adapter position 0.
        // Without a bound holder, for example while it is scrolled off or before layout, nothing
        // is registered.
        RecyclerView.ViewHolder holder = artworksView.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            PlayerView playerView = holder.itemView.findViewById(R.id.playerView);
            String url = (String) mTrailerVideo.get("url");
            if (url != null && playerView != null) {
                PlaybackManager playbackManager = PlaybackManager.INSTANCE;
                Uri uri = playbackManager.toUri(url);
                // A URL that the playback manager cannot turn into a URI is skipped.
                if (uri != null) {
                    playbackManager.getPlayerViewHolder().addPlayerView(uri, playerView);
                }
            }
        }
    }

    /**
     * Sorts additionalArtworks into screenshots, one trailer and one gameplay video, then builds
     * the header, the trailer and the screenshot list in that order.
     */
    private void setupArtworks() {

        if (mData.containsKey("additionalArtworks") && mData.get("additionalArtworks") instanceof ArrayList) {
            ArrayList<HashMap<String, Object>> artworks = (ArrayList<HashMap<String, Object>>) mData.get("additionalArtworks");
            if (Utils.isNullOrEmpty(artworks)) {
                return;
            }

            for (int i = 0; i < artworks.size(); i++) {
                HashMap<String, Object> artwork = artworks.get(i);

                Object artworkClass = artwork.get("artworkClass");

                if (Objects.equals(artworkClass, "SCREENSHOT")) {
                    // Only screenshots accepted by findArtworkInRatioRange with bounds 0.5 to 1.0
                    // are kept. Others are dropped.
                    HashMap<String, Object> screenshot = ArticleUtils.findArtworkInRatioRange(artwork, "SCREENSHOT", 0.5f, 1.0f);
                    if (null != screenshot ) {
                        if (null == mScreenshots) {
                            mScreenshots = new ArrayList<HashMap<String, Object>>();
                        }
                        mScreenshots.add(screenshot);
                    }
                } else if (Objects.equals(artworkClass, "VIDEO_TRAILER")) {
                    // Once a landscape video trailer is chosen, later trailers are ignored. A
                    // portrait trailer, or any gameplay video held as trailer, is replaced by the
                    // next landscape or portrait trailer.
                    if (mTrailerVideo == null || !Objects.equals(mTrailerVideo.get("group"), "Video Trailer Landscape")) {
                        Object group = artwork.get("group");
                        if (Objects.equals(group, "Video Trailer Landscape") || Objects.equals(group, "Video Trailer Portrait")) {
                            mTrailerVideo = artwork;
                        }
                    }
                } else if (Objects.equals(artworkClass, "VIDEO_GAMEPLAY")) {
                    Object group = artwork.get("group");
                    // Only the first square gameplay video becomes the header video.
                    if (mGamePlayVideo == null && Objects.equals(group, "Video Gameplay Square")) {
                        mGamePlayVideo = artwork;
                    }
                    boolean isGroupGamePlay = Objects.equals(artwork.get("group"), "Video Gameplay Portrait") ||
                            Objects.equals(artwork.get("group"), "Video Gameplay Landscape") ||
                            Objects.equals(artwork.get("group"), "Video Gameplay Square");
                    // && binds tighter than ||. A gameplay video becomes the trailer when none is
                    // set, or when it is landscape and replaces a portrait gameplay trailer. For
                    // example, [gameplay portrait, gameplay landscape] ends with the landscape
                    // one.
                    if (mTrailerVideo == null && isGroupGamePlay ||
                            (mTrailerVideo != null && Objects.equals(mTrailerVideo.get("group"), "Video Gameplay Portrait")
                            && Objects.equals(group, "Video Gameplay Landscape"))) {
                        mTrailerVideo = artwork;
                    }
                }
            }

            setUpHeaderArtWork();
            // The trailer must be set up before the screenshots are appended, because a portrait
            // trailer takes a portrait screenshot out of mScreenshots as its poster.
            setupVideoTrailer();
            setupScreenshots();
        }
    }

    private void setupBanner(JsonObject data) {

        RenderableFrameLayout bannerContainer = findViewById(R.id.bannerContainer);
        if (bannerContainer == null) {
            return;
        }

        JsonObject bannerData = data;

        // For an embedded banner, the scroll view gets top padding from the app bar height passed
        // through dpToPx, so content starts below the bar.
        boolean isEmbedded = Utils.getBooleanValue(Utils.getObjectForKeyPath(bannerData, "data.customProperties.embedded"), false);
        if (isEmbedded) {
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            NestedScrollView scrollView = findViewById(R.id.scroll_view);
            scrollView.setPadding(0, Utils.dpToPx(appBarLayout.getHeight()), 0, 0);
        }

        bannerContainer.setJson(bannerData);
        // Rendering is asynchronous. onBannerLoaded decides on the scroll listener and the toolbar
        // colouring once the result is known.
        bannerContainer.render(getRootStructureName(), result -> onBannerLoaded(result));
    }

    /**
     * The submit button keeps its enabled state from the previous layout. The bar listener then
     * enables it only while the pick differs from the submitted score.
     */
    private void setupEditingRatingSectionState() {
        mUserRatingBarSubmitted.setVisibility(View.GONE);
        mUserRatingBar.setVisibility(View.VISIBLE);
        mUserRatingBar.setEnabled(true);
        mUserRatingSubmitButton.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.ratingSubmitButtonText));
        mUserRatingSubmitButton.setOnClickListener(v -> onEditingRatingClick(v));
        mUserRatingStatusText.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.game_ratingEditing));
        mUserScoredRatingText.setVisibility(View.GONE);
    }

    private void setupFavoriteButton() {
        mCbFavorite = findViewById(R.id.cbFavorite);
        // The box is shown for every loaded article. Its checked state arrives later from
        // onFavoriteResult.
        mCbFavorite.setVisibility(View.VISIBLE);
        mCbFavorite.setOnCheckedChangeListener(likeCheckedChangeListener);
    }

    private void setupInitialRatingSectionState(int rating) {
        mUserScoredRatingText.setVisibility(View.GONE);
        mUserRatingBarSubmitted.setVisibility(View.GONE);
        mUserRatingBar.setVisibility(View.VISIBLE);
        mUserRatingBar.setEnabled(true);
        mUserRatingBar.setRating(rating);
        // Disabled until the bar listener sees a pick different from mUserRating.
        mUserRatingSubmitButton.setEnabled(false);
        mUserRatingSubmitButton.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.ratingSubmitButtonText));
        mUserRatingSubmitButton.setOnClickListener(v -> onInitialRatingClick(v));
        mUserRatingStatusText.setContent(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_ratingNotDone));
    }

    private void setupAlreadyRatedRatingSectionState(int rating) {
        // The text shows mUserRating, while both bars use the rating argument. Callers pass the
        // same score in both.
        mUserScoredRatingText.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.game_ratingDone, mUserRating));
        mUserRatingBarSubmitted.setVisibility(View.VISIBLE);
        mUserRatingBarSubmitted.setRating(rating);
        mUserRatingBar.setRating(rating);
        mUserRatingBar.setVisibility(View.GONE);
        mUserRatingSubmitButton.setEnabled(true);
        mUserRatingSubmitButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.ratingEditButtonText));
        mUserRatingSubmitButton.setOnClickListener(v -> onAlreadyRatedClick(v));
        mUserRatingStatusText.setVisibility(View.GONE);
    }

    /**
     * Decides whether the marketing section is shown and which badge set it uses. The checks run
     * in order: badges disabled, free or download-to-own, subscribed user, then the default badges
     * before the structure's marketingBadges.
     */
    private void setupMarketingBadges(JsonObject data, HashMap purchaseOptions) {

        boolean disableMarketingBadges = Utils.getBooleanValue(Utils.getObjectForKeyPath(this.mData, "customProperties.disableBadges"), false);
        if (disableMarketingBadges) {
            hideMarketingSection();
            return;
        }

        if (ArticleUtils.isFreeOrDownloadToOwn(purchaseOptions, this.mData)) {
            hideMarketingSection();
            return;
        }

        boolean disableBadgesForSubscribedUsers = Utils.getBooleanValue((String)Utils.getValueByKey(this.mData, "disableBadgesForSubscribedUsers", HashMap.class), false);
        final Property subscribed = GamesSettingsManager.getInstance().subscribed;
        if (disableBadgesForSubscribedUsers) {
            // Registers the subscription observer once per screen, so a later change to the
            // subscription runs this decision again.
            if (!subscribed.isRegistered(this)) {
                subscribed.onChanged(this, value -> onMarketingBadgesChanged(data, purchaseOptions, (Boolean) value));
            }
            // A subscribed user returns without showing or hiding anything, so the section stays
            // as it was.
            if (subscribed.value() != null && (Boolean) subscribed.value()) {
                return;
            }
        }

        // Default badges from mData take priority over the marketingBadges of the structure data.
        JsonObject defaultBadges = Utils.toJsonObject(Utils.getValueByKey(this.mData, "defaultMarketingBadges"));

        if (defaultBadges != null) {
            showMarketingSection(defaultBadges);
        } else if (data.has("marketingBadges")) {
            showMarketingSection(data.get("marketingBadges").getAsJsonObject());
        }
    }

    private void setupOnScrollChangeListener() {
        RenderableSubscriptionPromoBar promoBar = findViewById(com.quaravex.nitro.R.id.subscription_promo_bar_root);
        if (promoBar != null) {
            // Only attached when the layout contains a promo bar. The scroll listener replaces any
            // earlier one on the scroll view.
            mScrollView.setOnScrollChangeListener((NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) ->
                    onScrollChange(promoBar, scrollView, scrollX, scrollY, oldScrollX, oldScrollY));
        }
    }

    private void setupScreenshots() {
        // Screenshots are appended after the trailer, so they follow it in the list.
        if (!Utils.isNullOrEmpty(mScreenshots)) {
            artworkAdapter.appendData(mScreenshots);
        }
    }

    private void setupShareButton() {
        if (!showShareButton) {
            return;
        }
        mIvShare.setVisibility(View.VISIBLE);
        // Stays hidden unless customProperties turned on showShareButton.
        mIvShare.setOnClickListener(v -> onShareClick(v));
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.game_details_toolbar_background);
        float elevation = getResources().getDimension(com.quaravex.nitro.R.dimen.app_bar_layout_elevation);
        // The toolbar gets the banner background, the app bar elevation and the banner tint colour
        // resource id.
        colouriseToolbar(toolbar, drawable, R.color.gameDetails_banner_toolbar, elevation);
        renderableBannerIsShown = true;
    }

    private void setupTransparentToolbar() {
        NestedScrollView scrollView = findViewById(R.id.scroll_view);
        // Removes the top padding that setupBanner may have added for an embedded banner.
        scrollView.setPadding(0, 0, 0, 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.gradient_semi_transparent_action_bar_background_top);
        colouriseToolbar(toolbar, drawable, R.color.white, 0);
        renderableBannerIsShown = false;
    }

    /**
     * Picks a poster image for the trailer and appends it as the first artwork list item. A
     * landscape trailer uses image_banner, and a portrait trailer uses the first portrait
     * screenshot.
     */
    private void setupVideoTrailer() {
        if (mTrailerVideo == null) {
            return;
        }

        if (ArticleUtils.isLandscapeArtwork(mTrailerVideo)) {
            Object imageBanner = mData.get("image_banner");
            if (imageBanner != null) {
                mTrailerVideo.put("imageUrl", imageBanner);
            }
        } else {
            int index = -1;
            List<HashMap<String, Object>> screenshots = mScreenshots;
            if (!Utils.isNullOrEmpty(screenshots)) {
                // Takes the first screenshot taller than it is wide. For example, with screenshots
                // of 1280x720 and 720x1280, index 1 is used. Entries without numeric sizes are
                // skipped.
                for (int i = 0; i < screenshots.size(); i++) {

                    HashMap<String, Object> screenshot = screenshots.get(i);
                    if (Objects.equals(screenshot.get("artworkClass"), "SCREENSHOT")) {
                        String width = String.valueOf(screenshot.get("width"));
                        String height = String.valueOf(screenshot.get("height"));

                        if (Utils.isInteger(width) && Utils.isInteger(height)) {
                            if (Integer.parseInt(height) > Integer.parseInt(width)) {
                                index = i;
                                break;
                            }
                        }
                    }
                }
            }
            if (index > -1) {
                HashMap<String, Object> screenshot = mScreenshots.get(index);
                // The chosen screenshot is removed so it does not also appear as a separate list
                // item.
                mScreenshots.remove(index);
                int videoViewHeight = getResources().getDimensionPixelSize(R.dimen.game_details_artwork_height);
                // The poster is generated at the artwork list height converted to dp, with width 0
                // passed to the template.
                videoViewHeight = Utils.pxToDp(videoViewHeight);
                String screenshotTemplateUrl = String.valueOf(screenshot.get("templateUrl"));
                String landscapeScreenshotUrl = Utils.generateImageUrlFromTemplate(screenshotTemplateUrl, 0, videoViewHeight);
                mTrailerVideo.put("imageUrl", landscapeScreenshotUrl);
                mTrailerVideo.put("templateUrl", screenshotTemplateUrl);
            }
        }

        artworkAdapter.appendData(mTrailerVideo);
    }

    private void sharePlainText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = Intent.createChooser(intent, LocalizationManager.getInstance().getTranslatedStringById(R.string.gameShare));
        // The chooser callback needs API 22. Older devices get a plain chooser and no share-target
        // analytics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            IntentFilter filter = new IntentFilter("shareChosenPackage");
            // Unregistering first keeps the receiver from being registered twice when sharing is
            // tapped repeatedly.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);

            // FLAG_MUTABLE lets the system add EXTRA_CHOSEN_COMPONENT to the callback intent that
            // goes to ShareChooserBroadcastReceiver.
            PendingIntent chooserCallback = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, ShareChooserBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            chooser = Intent.createChooser(intent, LocalizationManager.getInstance().getTranslatedStringById(R.string.gameShare), chooserCallback.getIntentSender());
        }

        startActivity(chooser);
    }

    /**
     * The rating section is shown for wallet articles, for any purchased, downloading or
     * install-related state, or for a cloud game now purchasing whose previous state was
     * installed. && binds tighter than ||, so that last case is one group.
     */
    private boolean shouldShowUserRatingSection(HashMap<String, Object> data) {
        if (isInTheWallet) {
            return true;
        }
        int articleState = Integer.parseInt(String.valueOf(data.get("articleState")));
        return ArticleState.checkCurrentState(articleState, ArticleState.PURCHASED) ||
                ArticleState.checkCurrentState(articleState, ArticleState.DOWNLOADING) ||
                ArticleState.checkCurrentState(articleState, ArticleState.DOWNLOADED) ||
                ArticleState.checkCurrentState(articleState, ArticleState.INSTALLABLE) ||
                ArticleState.checkCurrentState(articleState, ArticleStateCodes.INSTALLING) ||
                ArticleState.checkCurrentState(articleState, ArticleStateCodes.INSTALLED) ||
                ArticleState.checkCurrentState(articleState, ArticleStateCodes.UPDATABLE) ||
                ArticleState.checkCurrentState(articleState, ArticleStateCodes.UNINSTALLING) ||
                GameTypeUtils.isCloudGame(data)
                        && ArticleState.checkCurrentState(articleState, ArticleState.PURCHASING)
                        && ArticleState.checkCurrentState(previousArticleState, ArticleStateCodes.INSTALLED);
    }

    private void showArticleRating(String averageRating, String count) {
        DynamicRatingBar averageRatingBar = findViewById(R.id.average_rating_detailed);
        DynamicTextView ratingCountTextView = findViewById(R.id.rating_count_detailed);
        DynamicTextView ratingTextLabel = findViewById(R.id.rating_text);
        ImageView ratingCountIcon = findViewById(R.id.rating_count_icon_detailed);
        View rightSeparator = findViewById(R.id.ageSeparator);

        // The average bar gets a value only when one is given. The whole group is hidden only when
        // both the average and the count are empty.
        if (!TextUtils.isEmpty(averageRating)) {
            averageRatingBar.setContent(Double.valueOf(averageRating).floatValue());
        }

        ratingTextLabel.setContent(LocalizationManager.getInstance().getTranslatedStringById(R.string.game_reviewsRating));
        // The count text view keeps its visibility whatever the values are.
        ratingCountTextView.setContent(count);

        int visibility = TextUtils.isEmpty(averageRating) && TextUtils.isEmpty(count) ? View.GONE : View.VISIBLE;
        averageRatingBar.setVisibility(visibility);
        ratingTextLabel.setVisibility(visibility);
        ratingCountIcon.setVisibility(visibility);
        rightSeparator.setVisibility(visibility);
    }

    private void showArtworks() {

        // A fresh adapter is made on every load, so the trailer always lands at position 0.
        artworkAdapter = new ArtworkAdapter();
        setupArtworks();

        // An empty adapter leaves the list hidden and without a layout manager, so
        // onArtworkPageSelectedEvent returns early.
        if (!artworkAdapter.isEmpty()) {
            artworkAdapter.setOnArtworkClickListener((position, data) -> onArtworkSelected(position, data));
            artworksView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            artworksView.setAdapter(artworkAdapter);
            artworksView.setVisibility(View.VISIBLE);
            // the list was gone at the scroll view's first search, so it joins the focusable views now
            mScrollView.getFocusableViews().clear();
            mScrollView.findFocusableChildren(mScrollView, 2);
            int spacing = getResources().getDimensionPixelSize(R.dimen.game_details_artwork_spacing_between);
            // The decoration adds the configured spacing between items in the horizontal list.
            artworksView.addItemDecoration(new GridSpacingItemDecoration(1, 0, spacing, false, 0, 0));
        }
    }

    private void showBytesSize(String size) {
        TextView sizeTextView = findViewById(R.id.size);
        View rightSeparator = findViewById(R.id.sizeSeparator);

        int visibility;
        if (!TextUtils.isEmpty(size)) {
            int gameType = GameTypeUtils.getGameType(mData);
            String values = null;
            // Type 0 shows the localized size label with the byte count formatted from binarySize,
            // type 1 the online-game label and type 2 the cloud-game label. Any other type hides
            // the field.
            switch (gameType) {
                case 0:
                    values = LocalizationManager.getInstance().getTranslatedStringById(R.string.game_binary_size) +
                            Utils.binarySizeToByteCount(Long.parseLong(size), true);
                    break;
                case 1:
                    values = LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_onlineGame);
                    break;
                case 2:
                    values = LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_cloudGame);
                    break;
            }

            if (values != null) {
                sizeTextView.setText(values);
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
        } else {
            visibility = View.GONE;
        }

        sizeTextView.setVisibility(visibility);
        // This separator is shared with showGameAgeRating, which runs later and so sets its final
        // visibility.
        rightSeparator.setVisibility(visibility);
    }

    private void showGameAgeRating(String rating) {
        TextView ageRatingTextView = findViewById(R.id.age_rating);
        View rightSeparator = findViewById(R.id.sizeSeparator);

        boolean ratingExists = !TextUtils.isEmpty(rating);
        String ratingLabel = null;
        if (ratingExists) {
            Integer usk = Integer.valueOf(rating);
            int value = -1;

            if (usk != null) {
                int[] resourceIds = new int[]{
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk0,
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk6,
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk12,
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk16,
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk18,
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk18,
                        com.quaravex.nitro.R.string.gameAgeRatingLabelUsk18};

                // The rating is divided by 10 to index the table. For example, "12" gives index 1
                // and values 0 to 69 give indexes 0 to 6. The last three entries use the same
                // label, and 70 or more leaves the label null, so the field is hidden.
                int intValue = usk / 10;
                if (intValue < resourceIds.length) {
                    value = resourceIds[intValue];
                }
            }

            if (value != -1) {
                ratingLabel = LocalizationManager.getInstance().getTranslatedStringById(value);
            }
        }

        if (ratingLabel != null) {
            ageRatingTextView.setText(ratingLabel);
        }

        int visibility = ratingLabel != null ? View.VISIBLE: View.GONE;
        ageRatingTextView.setVisibility(visibility);
        rightSeparator.setVisibility(visibility);
    }

    private void showGameUsageDetails() {
        String size = Utils.getValueByKey(mData, "binarySize");
        String rating = Utils.getValueByKey(mData, "contentRating");
        String averageRating = Utils.getValueByKey(mData, "ratingAverage");
        String ratingCount = Utils.getValueByKey(mData, "ratingCount");

        // The whole usage row is hidden only when all four values are empty. Otherwise each part
        // decides its own visibility.
        if (TextUtils.isEmpty(size) && TextUtils.isEmpty(rating) && TextUtils.isEmpty(averageRating) && TextUtils.isEmpty(ratingCount)) {
            findViewById(R.id.usage_details_section).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.usage_details_section).setVisibility(View.VISIBLE);

        showBytesSize(size);
        showGameAgeRating(rating);
        showArticleRating(averageRating, ratingCount);
    }

    /**
     * Every key must match a view tag inside the marketing section. Entries that are JsonPrimitive values
     * set their view's visibility from their boolean. For other entries, only SAVE_MONEY is acted
     * on.
     */
    private void showMarketingSection(final JsonObject marketingData) {
        ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.marketing_section);
        constraintLayout.setVisibility(View.VISIBLE);
        boolean showMarketMessage = false;

        for (Map.Entry<String, JsonElement> elem : marketingData.entrySet()) {
            String key = (String) elem.getKey();

            // Each badge key selects the child with the same tag. Non-primitive entries other than
            // SAVE_MONEY are ignored.
            RelativeLayout imageLayout = (RelativeLayout) constraintLayout.findViewWithTag(key);
            if (!(marketingData.get(key) instanceof JsonPrimitive)) {
                if (key.equals("SAVE_MONEY")) {
                    fillSaveMoneySection(marketingData, key, imageLayout);
                }
            } else {
                imageLayout.setVisibility(Utils.getVisibilityValue(marketingData.get(key).getAsBoolean()));
            }
        }

        TextView label = (TextView) findViewById(R.id.gameDetails_marketing_badge_noAds_text);
        // The no-ads label text is set whatever the badges are. Its view's visibility comes from
        // its own badge entry.
        label.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.marketing_badge_noAds_text));

        Object marketMessageTitle = Utils.getValueByKey(this.mData, "marketMessageTitle", HashMap.class);
        if (marketMessageTitle != null) {
            TextView messageTitle = (TextView) findViewById(R.id.gameDetails_marketing_message_title);
            messageTitle.setText(Utils.getLocalizedString(marketMessageTitle));
            messageTitle.setVisibility(View.VISIBLE);
            showMarketMessage = true;
        }

        Object marketMessageContent = Utils.getValueByKey(this.mData, "marketMessage", HashMap.class);
        if (marketMessageContent != null) {
            View messageDescription = findViewById(R.id.gameDetails_marketing_message_description);
            // A text view shows the localized message, while a web view renders it as HTML with
            // link clicks forwarded.
            if (messageDescription instanceof TextView) {
                DynamicTextView dynamicTextView = (DynamicTextView) messageDescription;
                dynamicTextView.setContent(Utils.getLocalizedString(marketMessageContent));
            } else if (messageDescription instanceof WebView) {
                initMarketMessageAsHTML(marketMessageContent, (DialogWebView) messageDescription);
            }
            messageDescription.setVisibility(View.VISIBLE);
            showMarketMessage = true;
        }
        CardView marketSign = (CardView) constraintLayout.findViewWithTag("subscribeCard");
        DynamicTextView marketingTitle = (DynamicTextView) constraintLayout.findViewWithTag("marketingBageTitle");
        if (marketingTitle != null) {
            marketingTitle.setContent(Utils.getLocalizedString(getString(R.string.marketing_title_text)));
        }
        if (marketSign != null) {
            marketSign.setVisibility(View.VISIBLE);
            DynamicButton subscribeButton = (DynamicButton) marketSign.findViewWithTag("btnSubscribe");
            subscribeButton.setContent(Utils.getLocalizedString(getString(R.string.subscribe_button_text)));
            subscribeButton.setOnClickListener(v -> onSubscribeClick(v));
        }
        // The message container is shown only if a title or a body was found.
        findViewById(R.id.gameDetails_marketing_message_container).setVisibility(Utils.getVisibilityValue(showMarketMessage));
    }

    private void showMoreByDeveloperSection(JsonObject data, JsonObject structure) {
        // The section stays hidden unless data.entries holds at least one item.
        JsonArray dataJsonArray = (JsonArray) Utils.getObjectForKeyPath(data, String.format("%s.%s", "data", "entries"));
        if (dataJsonArray == null || dataJsonArray.size() <= 0) {
            // The section is only shown when it has entries
            return;
        }
        findViewById(R.id.moreByDeveloper_section).setVisibility(View.VISIBLE);
        DynamicTextView moreByDeveloperTitle = findViewById(R.id.moreByDeveloper_title);

        // The localized title is a format string filled with mData's developerName.
        moreByDeveloperTitle.setContent(String.format(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.moreByDeveloper_title), mData.get("developerName")));

        RenderableFrameLayout moreByDeveloper = findViewById(R.id.moreByDeveloper);
        moreByDeveloper.setJson(structure);
        moreByDeveloper.render(getRootStructureName(), result -> { });
    }

    private void showNewGamesSection(JsonObject structure) {
        // Unlike the other two sections, new games is shown without checking for entries.
        findViewById(R.id.new_games_section).setVisibility(View.VISIBLE);

        RenderableFrameLayout newGames = findViewById(R.id.new_games);
        newGames.setJson(structure);
        newGames.render(getRootStructureName(), result -> { });

    }


    private void showNewsLetterBanner(JsonArray structure) {

        // The runnable is stored before any early return, so onDestroy can remove it even when it
        // was never posted.
        mNewsLetterRunnable = () -> onNewsLetterBanner(structure);

        HashMap settings = Utils.toMap(NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig("newsletterPopupConfig", ""));
        // The delay defaults to 40 seconds when newsletterPopupConfig has no secondsToShowAfter.
        final long delay = settings.containsKey("secondsToShowAfter") ? Long.parseLong((String) settings.get("secondsToShowAfter")) : 40;

        // Once the user has signed up, the banner is never scheduled again.
        if (Utils.isTrue(SettingsManager.fetchValue("SIGN_UP_WAS_CLICKED"))){
            return;
        }

        if (Utils.isTrue(SettingsManager.fetchValue("BANNER_WAS_CLOSED"))) {
            final long daysAfterCancel = settings.containsKey("daysToShowAfterCancel") ? Long.parseLong((String) settings.get("daysToShowAfterCancel")) :14;
            // A missing closing time gives -1 ms, which rounds to 0 days and so stays inside the
            // wait. For example, closed 20 days ago with the default 14 days clears the closed
            // flag and schedules the banner.
            long millisSinceClose = SettingsManager.fetchValue("BANNER_CLOSING_TIME") == null ? -1 : Utils.getCurrentTimeInMillis() - (Long) SettingsManager.fetchValue("BANNER_CLOSING_TIME");
            long daysSinceClose = TimeUnit.MILLISECONDS.toDays(millisSinceClose);
            if (daysSinceClose < daysAfterCancel) {
                return;
            }
            SettingsManager.storeValue("BANNER_WAS_CLOSED", false);
        }

        mNewsLetterHandler.postDelayed(mNewsLetterRunnable, delay * 1000);
    }

    private void showRecommendationSection(JsonObject data, JsonObject structure) {
        JsonArray dataJsonArray = (JsonArray) Utils.getObjectForKeyPath(data, String.format("%s.%s", "data", "entries"));
        if (dataJsonArray == null || dataJsonArray.size() <= 0) {
            // The section is only shown when it has entries
            return;
        }
        findViewById(R.id.recommendation_section).setVisibility(View.VISIBLE);
        RenderableFrameLayout recommendation = findViewById(R.id.recommendation);
        recommendation.setJson(structure);
        recommendation.render(getRootStructureName(), result -> { });
    }

    /**
     * Picks editing when the pick differs from the submitted score, already-rated when a score
     * exists, and initial otherwise.
     */
    private void showUserRating(int value) {
        showUserRatingSection();
        if (isUserEditingRatingScore()) {
            setUpRatingSectionState(RATING_SECTION_STATE_EDITING, value);
        } else if (hasUserAlreadyRatedThisArticle()) {
            setUpRatingSectionState(RATING_SECTION_STATE_ALREADY_RATED, mUserRating);

        } else {
            setUpRatingSectionState(RATING_SECTION_STATE_INITIAL, value);
        }
    }

    private void showUserRatingSection() {
        mRatingSection.setVisibility(View.VISIBLE);
    }

    private void updateDynamicGameAction(HashMap<String, Object> data) {
        // Events for other articles are ignored. Ids are compared as strings, so numeric and
        // string ids match.
        if (String.valueOf(mData.get("id")).equals(String.valueOf(data.get("id")))) {
            if (Integer.parseInt(String.valueOf(data.get("articleState"))) == ArticleState.PURCHASED) {
                // A purchase sets reloadWalletArticle in the event's own map before the action
                // view is updated. This only happens for an exact PURCHASED value.
                data.put("reloadWalletArticle", true);
            }
            mGameDynamicGamesAction.updateView(Integer.parseInt(String.valueOf(data.get("articleState"))));
        }
    }

    private void updateRatingStatus(int titleId) {
        mUserRatingStatusText.setText(LocalizationManager.getInstance().getTranslatedStringById(titleId));
    }

    private void updateUnregisterFromEventBusFlag(int value) {
        // Keep handling EventBus events while an installation, uninstallation, download or purchase is running,
        // while the artworks screen is open or while the banner is shown
        mShouldUnregisterFromEventBus =
                ArticleStateCodes.INSTALLING != value &&
                ArticleStateCodes.UNINSTALLING != value &&
                ArticleState.DOWNLOADING != value &&
                ArticleState.PURCHASING != value && !artworksActivityLaunched && !renderableBannerIsShown;
    }

    private void updateUnregisterFromEventBusFlag() {
        // The flag is recomputed from the live state manager value, not from mData's articleState.
        int value = Library.getStateManager().getArticleState(mData);
        updateUnregisterFromEventBusFlag(value);
    }

    /**
     * Runs on the main thread. The transparent toolbar is restored after the banner's hide
     * animation has had time to finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void bannerVisibilityChanged(BannerVisibilityChanged event) {
        if (!event.getVisible()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> setupTransparentToolbar(),
                    event.getAnimationDuration());
        }
    }

    /**
     * Sets the app bar elevation and the toolbar background, then tints every toolbar icon with
     * the given colour value.
     */
    public void colouriseToolbar(Toolbar toolbar, Drawable background, int whiteBackground, float elevation) {
        if (toolbar == null) {
            return;
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.setElevation(elevation);
        }

        toolbar.setBackground(background);
        iterateThroughItems(toolbar, whiteBackground);
    }

    public String formatToOneDigitAfterCommaDecimal(Double value) {
        // "##.0" formats zero as ",0" with no integer digit, so zero is special-cased as "0,0".
        if (value == 0) {
            return "0,0";
        } else {
            // Uses a comma separator and the default half-even rounding. For example, 4.25 gives
            // "4,2" and 0.5 gives ",5".
            DecimalFormat decimalFormat = new DecimalFormat("##.0");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator(',');
            decimalFormat.setDecimalFormatSymbols(symbols);
            return decimalFormat.format(value);
        }
    }

    /**
     * Maps an average to a band: [1,2) poor, [2,3) average, [3,4) fairly good, [4,4.4) good and
     * [4.4,5] awesome. For example, 4.3 is good. Anything below 1 or above 5 gives "-".
     */
    public String getAverageRatingDescription(Double value) {
        String rateDescription = "-";
        if (value >= 1 && value < 2) {
            rateDescription = getString(R.string.poor);
        } else if (value >= 2 && value < 3) {
            rateDescription = getString(R.string.average);
        } else if (value >= 3 && value < 4) {
            rateDescription = getString(R.string.fairly_good);
        } else if (value >= 4 && value < 4.4) {
            rateDescription = getString(R.string.good);
        } else if (value >= 4.4 && value <= 5.0) {
            rateDescription = getString(R.string.awesome);
        }

        return rateDescription;
    }

    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            // Only the game details structure id is listed.
            add(Utils.getStructureId(R.string.structure_game_details_id));
        }};
    }

    /**
     * Animates the description's max line count over 100 ms. When expanded it goes from the real
     * line count down to the limit, otherwise from the limit up to the line count. For example,
     * with a limit of 5 and 12 lines, it goes 5 to 12 and the button then reads "show less".
     */
    public void moreLessButtonClicked(View v) {
        final int maxLines = getResources().getInteger(com.quaravex.nitro.R.integer.game_description_max_lines);
        final int stepCount = mDescription.getMaxLines() > maxLines ? mDescription.getLineCount() : maxLines;
        final int maxLines2 = mDescription.getMaxLines() > maxLines ? maxLines : mDescription.getLineCount();
        ValueAnimator linesAnimator = ValueAnimator.ofInt(stepCount, maxLines2).setDuration(100);
        linesAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int lastValue = -1;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Repeated animator values are skipped, so setMaxLines does not re-layout the text
                // for a value it already has.
                if (value == lastValue) {
                    return;
                }
                lastValue = value;
                mDescription.setMaxLines(value);
            }
        });

        linesAnimator.start();
        mMoreLessButton.setText(maxLines2 > maxLines ? LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.showLessText) : LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.showMoreText));
        NitroApplication.getInstance().getSettingsManager().incrementUserAction(true);
    }

    public void notifyFocusLost() {
        // Called when a dialog opens. It drops any pending focus listener and releases focus until
        // onDismiss arms it again.
        if (mContentView != null && mScrollView != null) {
            mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener);
            mScrollView.onLostFocus();
        }
    }

    /**
     * Default EventBus thread mode, so it runs on the posting thread. The action view handles
     * every result first, and then the uninstall result is matched.
     */
    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent event) {
        mGameDynamicGamesAction.onActivityResultEvent(event);

        if (event.getRequestCode() == REQUEST_CODE_UNINSTALL_GAME) {
            mUninstallButton.setEnabled(true);
            // RESULT_OK finishes the uninstalling operation and hides the uninstall button with an
            // animation. Any other result cancels the operation and keeps the current layout.
            if (event.getResultCode() == Activity.RESULT_OK) {
                Library.getStateManager().finishOperation(mData, ArticleStateCodes.UNINSTALLING);
                moveToRegularButtonState(true);
            } else {
                Library.getStateManager().cancelOperation(mData, ArticleStateCodes.UNINSTALLING);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleFlagChanged(ArticleFlagChangedEvent event) {
        // Only the like flag for this article updates the box, but every flag event counts as a
        // user action.
        if ("like".equals(event.getFlag()) && Objects.equals(event.getArticleMap().get("id"), mData.get("id"))) {
            setFavorite((Boolean) event.getValue());
        }

        NitroApplication.getInstance().getSettingsManager().incrementUserAction(true);
    }

    public boolean onArticleStateUpdated(int value) {
        // Rating is enabled for any state value at or above PURCHASED.
        if (value >= ArticleState.PURCHASED) {
            enableRating(true);
            return true;
        }
        enableRating(false);
        return false;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onArtworkPageSelectedEvent(RenderableGameArtworksActivity.ArtworkSelectedEvent event) {
        if (artworksView == null) {
            return;
        }

        RecyclerView.LayoutManager lm = artworksView.getLayoutManager();
        if (lm == null) {
            return;
        }

        // Keeps the horizontal list aligned with the page the user reached on the artworks screen.
        lm.scrollToPosition(event.position);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and support action bar are set before super.onCreate runs.
        setContentView(R.layout.renderable_games_details_layout);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
        }
        super.onCreate(savedInstanceState);
        showBackButton();
        NitroApplication.setCurrentActivity(this);
        initDynamicRenderer();
        mContentView = findViewById(R.id.content_view);
        mDescription = findViewById(R.id.description);
        mMoreLessButton = findViewById(R.id.moreLessButton);
        mGameDynamicGamesAction = findViewById(R.id.game_action_view);
        mHeaderSection = findViewById(R.id.header_section);
        mRatingSection = findViewById(R.id.rating_section);
        mFreeInAppPurchaseBadgeLabel = findViewById(R.id.gameDetails_marketing_badge_freeInAppPurchases_text);
        mFreeInAppPurchaseBadgeLabel.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.marketing_badge_freeInAppPurchases_text));
        mUnlimitedPlayBadgeLabel = findViewById(R.id.gameDetails_marketing_badge_unlimitedPlays_text);
        mUnlimitedPlayBadgeLabel.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.marketing_badge_unlimitedPlays_text));
        mMoreLessButton.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.showMoreText));

        mUserScoredRatingText = findViewById(R.id.userScoredRatingText);
        mUserRatingBar = findViewById(R.id.userRatingBar);
        mUserRatingBarSubmitted = findViewById(R.id.userRatingBarSubmitted);
        mUserRatingStatusText = findViewById(R.id.userRatingStatusText);
        mUserRatingBar.setOnRatingBarChangeListener(
                (ratingBar, rating, fromUser) -> {
                    // A cleared bar, reported as 0, counts as a pick of 1. The submit button is
                    // enabled only while the pick differs from the submitted score.
                    mRatingSelection = (int) (rating == 0f ? 1f : rating);
                    mUserRatingSubmitButton.setEnabled(mRatingSelection != mUserRating);
                });
        mUserRatingSubmitButton = findViewById(R.id.userRatingSubmitButton);

        mRecommendationTittle = findViewById(R.id.recommendation_title);
        mRecommendationTittle.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.recommendation_title));
        mRecommendationButton = findViewById(R.id.recommendation_button);
        mRecommendationButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.moreText));

        mMoreByDeveloperTittle =findViewById(R.id.moreByDeveloper_title);
        mMoreByDeveloperTittle.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.moreByDeveloper_title));
        mMoreByDeveloperButton = findViewById(R.id.moreByDeveloper_button);
        mMoreByDeveloperButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.moreText));

        artworksView = findViewById(R.id.artworks_view);
        artworksView.setFocusHandlingEnabled(true);

        mScrollView = (RenderableNestedScrollView) findViewById(R.id.scroll_view);

        // Called last, because onStructureResult uses the views bound above.
        fetchStructure();
    }

    /**
     * The flag is set before unregistering, so this screen leaves the event bus even while an
     * operation runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering from LocalBroadcastManager ignores a receiver that is not registered, so
        // this is harmless when no share happened.
        mShouldUnregisterFromEventBus = true;
        unRegisterFromEventBus();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
        NitroApplication.getInstance().getSettingsManager().subscribed.removeObserver(this);
        if (mNewsLetterRunnable != null) {
            mNewsLetterHandler.removeCallbacks(mNewsLetterRunnable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A dismissed dialog gives focus back to the scroll view after the next layout.
        notifyWhenFocusGained();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressUpdated(FileDownloadingProgressEvent event) {
        // Progress is forwarded only for article ids that the state manager reports as being
        // downloaded.
        if (mGameHeaderView != null && ArticleState.isBeingDownloaded(event.getArticleId())) {
            mGameHeaderView.onDownloadProgressUpdated(event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen is restarted with the new intent instead of reused, so the new article loads
        // from scratch.
        finish();
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // The flag is refreshed from the current article state before the base class pause runs.
        updateUnregisterFromEventBusFlag();
        super.onPause();
        wasPaused = true;
        mScrollView.onLostFocus();
        // A focus listener that has not fired yet is dropped so it cannot run while the screen is
        // in the background.
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mContentViewGlobalLayoutListener);
        if (renderableBanner != null) {
            renderableBanner.removePropertyObservers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume, onStructureResult arms the focus listener instead.
        if (wasPaused) {
            this.notifyWhenFocusGained();
        }
        if (renderableBanner != null) {
            renderableBanner.setupPropertyObservers();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        super.onShow(dialogInterface);
        notifyFocusLost();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the uninstall or cancel button after returning, for example from the uninstall
        // dialog. The artworks flag is cleared so the next onPause may unregister.
        this.checkButtonState();
        artworksActivityLaunched = false;
    }

    @Override
    public void unRegisterFromEventBus() {
        // Skips unregistering while an operation runs, the artworks screen is open or the banner
        // is shown, so state events keep reaching this screen.
        if(mShouldUnregisterFromEventBus) {
            Utils.unRegisterForEventBus(this);
        }
    }

    public void openGameCategory(View view) {
        // Opens the genre structure for the first genre. Without a genres key, only the structure
        // reference is sent, and an empty list sends empty id and title.
        Library.handleClick(this, view, "clickUrl", new HashMap<String, Object>() {{
            if (mData.containsKey("genres")) {
                ArrayList<HashMap<String, Object>> genres = (ArrayList<HashMap<String, Object>>) mData.get("genres");
                String id = genres.size() > 0 && genres.get(0).containsKey("name") ?
                        String.valueOf(genres.get(0).get("name")) : "";
                String title = genres.size() > 0 && genres.get(0).containsKey("localizedName") ?
                        String.valueOf(genres.get(0).get("localizedName")) : "";
                put("id", id);
                put("title", title);
            }
            put("structureref", getString(R.string.structure_genre_id));
            put("clickUrl", String.format("%s://%s", "structureref", getString(R.string.structure_genre_id)));
        }});
    }

    public void openMoreByDeveloper(View view) {
        // Sends the article id, plus the developer name, navigation data and first genre when each
        // is present.
        Library.handleClick(this, view, "clickUrl", new HashMap() {{
            put("id", String.valueOf(mData.get("id")));
            if (mData.containsKey("developerName")) {
                put("developerName", String.valueOf(mData.get("developerName")));
            }
            if (moreButtonNavigationData != null) {
                put("navigation", moreButtonNavigationData);
            }
            put("clickUrl", String.format("%s://%s", "structureref", getString(R.string.structure_developer_details_id)));

            final HashMap genre = ArticleUtils.getFirstGenre(mData);
            if (!Utils.isNullOrEmpty(genre)) {
                put("genre", genre.get("name"));
                put("genreTitle", genre.get("localizedName"));
            }
        }});
    }

    public void openMoreRecommendation(View view) {
        // Opens the recommendations structure for this article, with the navigation data when
        // customProperties supplied it.
        Library.handleClick(this, view, "clickUrl", new HashMap() {{
            put("id", String.valueOf(mData.get("id")));
            if (moreButtonNavigationData != null) {
                put("navigation", moreButtonNavigationData);
            }
            put("clickUrl", String.format("%s://%s", "structureref", getString(R.string.structure_recommendation_id)));
        }});
    }

    @Override
    @UsedByReflection
    public void setToolbarBackground(MenuItem item, List list) {
        // Only a single-item list is handled. A visible banner keeps the banner toolbar styling
        // instead of the base class default.
        if (list.size() != 1) {
            return;
        }

        if (renderableBanner != null && renderableBanner.isVisible()) {
            setupToolbar();
        } else {
            super.setToolbarBackground(item, list);
        }
    }

    /**
     * Overload used by the rating section buttons. An empty device id shows the failure snackbar
     * without sending anything. The result goes to onRatingResult.
     */
    public void submitUserRatingClicked() {
        String deviceId = NitroApplication.getInstance().getSettingsManager().deviceId.value();
        if (TextUtils.isEmpty(deviceId)) {
            LoggerManager.error("deviceId is empty");
            Snackbar.make(mContentView,  LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_submitRatingFailed), Snackbar.LENGTH_LONG).show();
            return;
        }
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(app.analytics2.EventType.Event, null, "Game", "Click Submit Rating",
                String.valueOf(mRatingSelection), bundle -> kotlin.Unit.INSTANCE), mData), 1);
        HashMap<String, Object> rating = new HashMap<>();
        rating.put("articleId", mData.get("id"));
        rating.put("deviceId", deviceId);
        // Sends mRatingSelection, the bar's current pick, with the app name resource as
        // partnerUserId.
        rating.put("score", mRatingSelection);
        rating.put("partnerUserId", getString(R.string.app_name));
        APIManager.getInstance().performCall("gatewayGames", "rating",
                (call, params, response, tag, responseCode) -> onRatingResult(call, params, response, tag, responseCode),
                new Object[]{rating});
    }

    /**
     * Same request as the no-argument overload, but the result goes to onRatingSubmitted, which
     * reads the score back from the bar.
     */
    public void submitUserRatingClicked(View view) {
        String deviceId = NitroApplication.getInstance().getSettingsManager().deviceId.value();
        if (TextUtils.isEmpty(deviceId)) {
            LoggerManager.error("deviceId is empty");
            Snackbar.make(mContentView,  LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.game_submitRatingFailed), Snackbar.LENGTH_LONG).show();
            return;
        }
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.appendArticleDetails(AppEventFactory.create(app.analytics2.EventType.Event, null, "Game", "Click Submit Rating",
                String.valueOf(mRatingSelection), bundle -> kotlin.Unit.INSTANCE), mData), 1);
        HashMap<String, Object> rating = new HashMap<>();
        rating.put("articleId", mData.get("id"));
        rating.put("deviceId", deviceId);
        rating.put("score", mRatingSelection);
        rating.put("partnerUserId", getString(R.string.app_name));
        APIManager.getInstance().performCall("gatewayGames", "rating",
                (call, params, response, tag, responseCode) -> onRatingSubmitted(view, call, params, response, tag, responseCode),
                new Object[]{rating});
    }

    public void updateUserRatingSection(HashMap<String, Object> data, int myScore) {
        if (shouldShowUserRatingSection(data)) {
            showUserRating(myScore);
        } else {
            hideUserRatingSection();
        }
        // Stored after the decision, so the next call's cloud purchasing check compares against
        // the state from this call.
        previousArticleState = Integer.parseInt(String.valueOf(data.get("articleState")));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleStateUpdated(final ArticleStateUpdateEvent event) {
        // The action view and header see every state event. The rest of the handling filters by
        // article id.
        mGameDynamicGamesAction.onArticleStateUpdated(event);
        if (mGameHeaderView != null) {
            mGameHeaderView.onArticleStateUpdated(event);
        }
        HashMap<String, Object> articleState = event.getArticleMap();
        updateDynamicGameAction(articleState);
        // The button layout and the rating refresh both depend on the uninstall feature being on.
        // Without it, state events do not change the rating section.
        if (showUninstallButton && articleState != null) {
            if (articleState.get("articleState") != null && String.valueOf(mData.get("id")).equals(String.valueOf(event.getArticleMap().get("id")))){
                int value = Integer.parseInt(String.valueOf(articleState.get("articleState")));
                // Only local games switch between uninstall, cancel and the normal layout.
                // Uninstalling keeps the uninstall layout.
                if (GameTypeUtils.isLocalGame(articleState)) {
                    if (ArticleState.checkCurrentState(value, ArticleStateCodes.INSTALLED) || ArticleState.checkCurrentState(value, ArticleStateCodes.UNINSTALLING)) {
                        moveToUninstallButtonState(true);
                    } else if (ArticleState.checkCurrentState(value, ArticleState.DOWNLOADING) && newDesign) {
                        moveToCancelButtonState(true);
                    } else {
                        moveToRegularButtonState(true);
                    }
                }
                updateUserRatingSection(articleState, mUserRating);
            }
        }
    }

    /**
     * Intentionally empty, so URLs rendered through the base class are ignored on this screen.
     */
    @Override
    public void renderURL(String url, HashMap params) {}

    private void onNewsLetterBanner(JsonArray structure){
        // Index 6 exists because checkCustomSubstructures only schedules this when the array has
        // more than 6 entries.
        JsonObject bannerDataStructure = structure.get(6).getAsJsonObject();
        setupBanner(bannerDataStructure);
    }
}
