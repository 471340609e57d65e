/*
 * Renders a game article's action area: a button whose label and enabled state come from the
 * article's state and the user's subscription, plus a title, a subtitle and a download-progress
 * card. Content arrives through setContent, which stores the article, purchase-options and wallet
 * maps and calls initializeView. initializeView sets the subtitle and price title, asks the
 * library state manager for the state, and passes it to updateView. updateView picks which child
 * is visible and takes its label from getButtonName. When the newDesign flag is off, event-bus
 * events for state changes, download progress and activity results update the same maps and
 * repaint through updateView. Clicks forward the three maps to Library.handleClick, after fetching
 * the wallet article first when the article is flagged for a reload.
 */
package com.quaravex.gamesshop.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.core.content.res.ResourcesCompat;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.LicenseUtils;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.event.ActivityResultEvent;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.DynamicView;
import com.quaravex.nitro.templates.RenderableMyWalletActivity;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import filters.ArticlePredicates;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import player.ArticleStateCodes;

import gametype.GameTypeUtils;

import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;

/**
 * Implements DynamicView, so the hosting template supplies data through setContent rather than a
 * constructor argument.
 */
public class DynamicGamesAction extends FrameLayout implements DynamicView {

    public DynamicButton mActionButton;
    /**
     * Set during initializeView when any subtitle entry applies, and read by updateActionButton to
     * decide whether the subtitle is shown next to the button.
     */
    private boolean mSubTitleVisible;
    /**
     * Maps a subtitle string resource id to whether it applies to the current article. HashMap
     * iteration order is unspecified, so when several entries are true the subtitle text is
     * whichever true entry the loop in initializeView visits last.
     */
    private HashMap<Integer, Boolean> mSubtitleResources = new HashMap<>();
    /**
     * Maps an exact state value to the icon shown on the download card. updateView applies an icon
     * only on an exact key match.
     */
    private HashMap<Integer, Integer> mDownloadProgressDrawableResources = new HashMap<>();
    private CardView mActionCardView;
    private CardView mDownloadCardView;
    private ProgressBar mDownloadProgressBar;
    private ImageView mDownloadProgressImage;
    private TextView mOperationStatusTextView;
    private DynamicTextView mTitle;
    private DynamicTextView mSubTitle;
    /**
     * Read once in _init and never re-read, so a change to the client config affects only views
     * inflated afterwards.
     */
    private boolean newDesign;

    /**
     * Current article map. Its "articleState" entry is written by initializeView and parsed by
     * onArticleStateUpdated and updateView callers.
     */
    private HashMap<String, Object> mArticleMap;
    private HashMap<String, Object> mPurchaseOptionsMap;
    /**
     * Wallet item for the article. It may be null until setContent supplies one or
     * reloadWalletArticle succeeds, and getButtonName handles null.
     */
    private HashMap<String, Object> mWalletItem;

    /**
     * Keys of the wrapper map accepted by setContent. handleClick uses the same keys for its
     * payload.
     */
    public static final String KEY_ARTICLE = "articleMap";
    public static final String KEY_PURCHASE_OPTIONS = "purchaseOptions";
    public static final String KEY_WALLET_ARTICLE = "walletArticle";

    /**
     * Shared by the action button and the download progress bar, so tapping either one runs the
     * same action.
     */
    private OnClickListener mActionButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks on an unavailable article do nothing, even though the button may still be
            // showing.
            if (!ArticleState.isAvailable(mArticleMap)) {
                return;
            }
            String articleId = String.valueOf(mArticleMap.get("id"));
            // With no wallet item and the reload flag set, the click is replayed only after a
            // successful fetch. On this deferred path the user-action counter below is not
            // incremented.
            if (mWalletItem == null && Utils.getBooleanValue(mArticleMap.get("reloadWalletArticle"), false)) {
                // Reload the wallet article first, then continue with the click
                reloadWalletArticle(articleId, DynamicGamesAction.this::handleClick);
                return;
            }
            handleClick();

            // The user-action counter is incremented after the click has been forwarded, and only
            // on the direct path.
            SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
            settings.incrementUserAction(false);
        }
    };

    /**
     * Each constructor forwards to the matching FrameLayout constructor and then runs _init, so
     * every inflation path gets the same children and listeners.
     */
    public DynamicGamesAction(Context context) {
        super(context);
        _init(context);
    }

    public DynamicGamesAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public DynamicGamesAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }


    public DynamicGamesAction(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init(context);
    }

    /**
     * Inflates the layout into this view and caches its children. The final updateActionButton
     * call needs all of these lookups done, because showOnlyView and updateActionButton touch the
     * cards, the button and the subtitle.
     */
    private void _init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dynamic_action_view, this, true);
        mActionCardView = findViewById(R.id.actionCardView);
        mActionButton = findViewById(R.id.actionButton);
        newDesign = ClientConfigFlags.isClientConfigEnabled("newDesign", "false");
        mDownloadCardView = findViewById(R.id.downloadCardView);
        mDownloadProgressBar = findViewById(R.id.downloadProgress);
        // The progress bar gets the click listener here, but the action button gets it only in
        // initializeView, after content exists.
        mDownloadProgressBar.setOnClickListener(mActionButtonOnClickListener);
        mDownloadProgressImage = findViewById(R.id.downloadProgressImage);
        mOperationStatusTextView = findViewById(R.id.operationStatus);
        mDownloadProgressDrawableResources.put(ArticleState.DOWNLOADING, R.drawable.ic_download_in_progress);
        // The key is the bitwise OR of the two constants, so a paused download matches this entry
        // only when the state equals exactly that combination.
        mDownloadProgressDrawableResources.put(ArticleState.DOWNLOADING | ArticleState.PAUSED, R.drawable.ic_download_pause);
        mTitle = findViewById(R.id.text_view_title);
        mSubTitle = findViewById(R.id.text_view_subtitle);
        // Until content arrives, the button shows the pending text and is disabled. The subtitle
        // stays hidden because mSubTitleVisible starts false.
        updateActionButton(getTranslatedStringById(R.string.action_button_pending), false);
    }

    private void initializeView() {
        // The in-app entry is true only for an available article whose "prices" list holds a price
        // matching the in-app predicate. The cast expects "prices" to be an ArrayList of maps.
        mSubtitleResources.put(R.string.game_inAppPurchase, ArticleState
                .isAvailable(mArticleMap) && mArticleMap.containsKey("prices")
                && Utils.contains((ArrayList<HashMap<String, Object>>) mArticleMap.get("prices"), ArticlePredicates.IN_APP_PURCHASE_PRICE));

        // Online and cloud subtitles are only shown in the wallet
        if (this.getContext() instanceof RenderableMyWalletActivity) {
            // These two entries are added only when hosted by the wallet activity. Elsewhere they
            // are never inserted, so they cannot make the subtitle visible.
            mSubtitleResources.put(R.string.game_onlineGame, ArticleState.isAvailable(mArticleMap) && GameTypeUtils.isOnlineGame(mArticleMap));
            mSubtitleResources.put(R.string.game_cloudGame, ArticleState.isAvailable(mArticleMap) && GameTypeUtils.isCloudGame(mArticleMap));
        }

        // Reset before the loop so that a previous article's subtitle does not keep the flag set.
        mSubTitleVisible = false;
        for (Map.Entry<Integer, Boolean> subtitleResource : mSubtitleResources.entrySet()) {
            if (subtitleResource.getValue()) {
                mSubTitleVisible = true;
                setSubtitle(getTranslatedStringById(subtitleResource.getKey()));
            }
        }

        // The subtitle is hidden only when no entry applied. Otherwise setSubtitle has already
        // made it visible.
        if (!mSubTitleVisible) {
            mSubTitle.setVisibility(GONE);
        }

        // A present "prices.originalPPDPrice" is shown as a struck-through price built with the
        // currency code from the same map. The value must be an Integer or the cast throws.
        Integer originalPrice = (Integer) Utils.getObjectForKeyPath(mArticleMap, "prices.originalPPDPrice");
        if (originalPrice != null) {
            String currency = (String) Utils.getObjectForKeyPath(mArticleMap, "prices.currency");
            setTitle(Utils.composePriceText(
                    new BigDecimal(originalPrice),
                    Currency.valueOfSafe(currency)));
            mTitle.setPaintFlags(mTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // The strike flag is cleared explicitly because paint flags persist on the TextView
            // across repeated setContent calls. setTitle(null) then hides the title.
            mTitle.setPaintFlags(mTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            setTitle(null);
        }

        // The state comes from the state manager, not from the incoming map, and is written back
        // under "articleState" so later readers see the same value.
        int state = Library.getStateManager().getArticleState(mArticleMap);
        mArticleMap.put("articleState", state);

        updateView(state);
        // The listener is attached after updateView, but in the same call, so the first rendered
        // button is already clickable.
        mActionButton.setOnClickListener(mActionButtonOnClickListener);
    }

    /**
     * Applies the unavailable-game look: text size in raw pixels from a dimension, a line-spacing
     * multiplier, the app's custom font loaded from assets, and centred text.
     */
    private void applyGameUnavailableTitleStyle() {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.game_unavailable_text_size));

        TypedValue lineSpacingMultiplier = new TypedValue();
        // Read through TypedValue with references resolved so that the resource can hold a
        // fractional multiplier, which getFloat then returns.
        getResources().getValue(R.integer.game_unavailable_line_spacing_multiplier, lineSpacingMultiplier, true);
        mTitle.setLineSpacing(0, lineSpacingMultiplier.getFloat());
        mTitle.setTypeface(Typeface.createFromAsset(
                NitroApplication.getInstance().getAssets(),
                NitroApplication.getInstance().getString(R.string.CUSTOM_FONT)));
        mTitle.setGravity(Gravity.CENTER);
    }

    /**
     * Replaces the button area with a message. The cards and the status text are hidden, and only
     * the restyled title remains.
     */
    private void showArticleIsUnavailable() {
        setVisibility(VISIBLE);
        hideViews();
        mSubTitle.setVisibility(GONE);
        applyGameUnavailableTitleStyle();
        mTitle.setPaintFlags(mTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        // The device-specific message takes priority. The generic not-available text is used only
        // when the article is available for this device.
        setTitle(getTranslatedStringById(
                !ArticleState.isAvailableForDevice(mArticleMap) ? R.string.game_notAvailableForDevice
                        : R.string.game_notAvailable
        ));
    }

    /**
     * Makes one child of the inflated LinearLayout visible and hides every other child except the
     * title and subtitle, whose visibility is left as it was. A null view or a missing first child
     * changes nothing, including the root's visibility.
     */
    private void showOnlyView(View view) {
        if (view == null) {
            return;
        }

        // Assumes the first child of this FrameLayout is the LinearLayout inflated by _init. Any
        // other type throws ClassCastException.
        LinearLayout child = (LinearLayout) getChildAt(0);
        if (child == null) {
            return;
        }

        for (int i = 0; i < child.getChildCount(); i++) {
            if (view.equals(child.getChildAt(i))) {
                view.setVisibility(VISIBLE);
            } else if (!child.getChildAt(i).equals(mTitle) && !child.getChildAt(i).equals(mSubTitle)) {
                child.getChildAt(i).setVisibility(GONE);
            }
        }

        setVisibility(VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment so that detached views stop receiving events.
        // In the new design this view never registers, so none of its @Subscribe methods are
        // called through it.
        if (!newDesign) {
            Utils.registerForEventBus(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!newDesign) {
            Utils.unRegisterForEventBus(this);
        }
    }

    /**
     * Runs on the main thread because it repaints views. Ids are compared by their string form, so
     * a Long 42 and a String "42" match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleStateUpdated(ArticleStateUpdateEvent event) {
        if (mArticleMap != null && event != null && String.valueOf(mArticleMap.get("id")).equals(
                String.valueOf(event.getArticleMap().get("id")))) {

            // The event's map replaces the stored one. Later clicks and labels therefore use the
            // event's data, including any "reloadWalletArticle" flag set below.
            mArticleMap = event.getArticleMap();
            int state = Integer.parseInt(String.valueOf(event.getArticleMap().get("articleState")));
            // Triggers on a completed purchase, or on a not-downloaded state for excluded game
            // types. updateView below repaints at once, and the reload callback repaints again
            // once the wallet item arrives.
            if (state == ArticleState.PURCHASED || (state == ArticleStateCodes.NOT_DOWNLOADED && GameTypeUtils.isExcludedGameType(mArticleMap))) {
                // After a purchase (online and cloud games end it not downloaded) the wallet article
                // is refetched and the button shown again; should that call fail, the next click
                // refetches it before handling the click.
                mArticleMap.put("reloadWalletArticle", Boolean.TRUE);
                reloadWalletArticle(String.valueOf(mArticleMap.get("id")),
                        () -> updateView(Integer.parseInt(String.valueOf(mArticleMap.get("articleState")))));
            }
            // Parses the state from the string form of "articleState". An absent entry becomes
            // "null" and throws NumberFormatException.
            updateView(Integer.parseInt(String.valueOf(event.getArticleMap().get("articleState"))));
        }
    }

    @Subscribe
    public void onDownloadProgressUpdated(FileDownloadingProgressEvent event) {
        if (!newDesign) {
            if (mArticleMap != null && event != null &&
                    Long.valueOf(String.valueOf(mArticleMap.get("id"))).equals(Long.valueOf(event.
                            getArticleId()))) {
                // The progress is also stored so that a recreated view can restore it through
                // getArticleDownloadProgress when updateView shows the download card.
                mDownloadProgressBar.setProgress(event.getProgress());
                //keep download progress after navigate to another activity
                DataManager.getInstance().storeArticleDownloadProgress(mArticleMap, event.getProgress());
            }
        }
    }

    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent event) {
        // Only events whose request code equals Activity.RESULT_FIRST_USER (1) are handled. Every
        // attached instance receives the event, and each one acts only on the stored installing
        // article whose id matches its own.
        if (event.getRequestCode() == Activity.RESULT_FIRST_USER) {
            List<HashMap<String, Object>> articles = DataManager.getInstance().
                    getArticlesByState(ArticleStateCodes.INSTALLING);
            if (mArticleMap != null && articles != null && !articles.isEmpty()) {
                for (HashMap<String, Object> article : articles) {
                    handleInstallingArticle(event, article);
                }
            }
        }
    }

    /**
     * Maps the installer's result onto the state manager: RESULT_FIRST_USER fails the install,
     * RESULT_CANCELED cancels it, and RESULT_OK finishes it. Any other code is ignored. Ids are
     * compared with equals on the raw objects, so the two maps must store them as the same type.
     */
    public void handleInstallingArticle(ActivityResultEvent event, HashMap<String, Object> storedArticle) {
        if (mArticleMap.get("id").equals(storedArticle.get("id"))) {
            switch (event.getResultCode()) {
                case Activity.RESULT_FIRST_USER:
                    Library.getStateManager().failOperation(
                            storedArticle, ArticleStateCodes.INSTALLING);
                    break;
                case Activity.RESULT_CANCELED:
                    Library.getStateManager().cancelOperation(storedArticle,
                            ArticleStateCodes.INSTALLING);
                    break;
                case Activity.RESULT_OK:
                    Library.getStateManager().finishOperation(storedArticle,
                            ArticleStateCodes.INSTALLING);
                    break;
            }
        }
    }

    @Override
    public void setContent(Object content) {
        // Accepts two shapes. A wrapper map carries all three maps under the KEY_ constants. A
        // bare map is treated as the article itself, and in that case mPurchaseOptionsMap and
        // mWalletItem keep the values from any earlier call.
        if (content instanceof HashMap) {
            HashMap<String, Object> data = (HashMap<String, Object>) content;
            if (data.containsKey(KEY_ARTICLE)) {
                mArticleMap = (HashMap<String, Object>) data.get(KEY_ARTICLE);
                mPurchaseOptionsMap = (HashMap<String, Object>) data.get(KEY_PURCHASE_OPTIONS);
                mWalletItem = (HashMap<String, Object>) data.get(KEY_WALLET_ARTICLE);
            } else {
                mArticleMap = data;
            }
            initializeView();
        } else {
            // Content that is not a HashMap is only logged, and the view keeps its previous state.
            LoggerManager.debug(
                    this.getClass() + " content " + (content == null ? "" : content.toString()));
        }
    }

    /**
     * Checks the state against each case in a fixed order, and the first match wins: unavailable,
     * suspended subscription, purchasable, purchasing, purchased, downloading, downloaded or
     * installable, installing, installed, update available, updating. For example, state 0 always
     * shows the unavailable message, whatever the other checks would say.
     */
    public void updateView(int state) {
        // Change button color design
        if (newDesign) {
            // In the new design, the primary background and text colour are reapplied whenever the
            // current background drawable does not equal a freshly loaded selector.
            if (!mActionButton.getBackground().equals(getContext().getDrawable(R.drawable.button_primary_background_selector))) {
                mActionButton.setBackground(getContext().getDrawable(R.drawable.button_primary_background_selector));
                mActionButton.setTextColor(getColor(R.color.action_button_text_color));
            }
        }
        Log.d("updateView", "state: " + state);
        // The whole view is hidden first. Each branch makes it visible again through showOnlyView
        // or showArticleIsUnavailable, so a state that matches no branch leaves it hidden.
        setVisibility(GONE);
        if (state == 0 || !ArticleState.isAvailable(mArticleMap)) {
            showArticleIsUnavailable();
            return;
        }

        // With the config flag on and a suspended subscription, the button is enabled with the
        // state's label before any state-specific handling.
        if (ClientConfigFlags.isClientConfigEnabled("showPausedSubscriptionDialog", "false")
                && ArticleState.hasSuspendedSubscription()) {
            updateActionButton(getButtonName(state), true);
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleState.PURCHASABLE)) {
            updateActionButton(getButtonName(state), true);
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleState.PURCHASING)) {
            // A failed purchase gets an enabled button so the user can retry. A purchase in
            // progress shows the pending status and is clickable only in the wallet activity.
            if (ArticleState.checkCurrentState(state, ArticleState.FAILED)) {
                updateActionButton(getButtonName(state), true);
                return;
            }
            updateActionButton(getButtonName(state));
            setOperationStatusText(
                    getTranslatedStringById(R.string.action_button_pending),
                    getColor(R.color.colorPrimaryText));
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleState.PURCHASED)) {
            updateActionButton(getButtonName(state), true);
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADING)) {
            // The icon is only set for exact keys. For example, a state that is downloading and
            // paused but also has another bit set keeps the icon already shown.
            if (mDownloadProgressDrawableResources.containsKey(state)) {
                mDownloadProgressImage.setImageDrawable(getContext().getDrawable(
                        mDownloadProgressDrawableResources.get(state)));
            }

            if (ArticleState.checkCurrentState(state, ArticleState.PENDING)) {
                updateActionButton(getButtonName(state));
                setOperationStatusText(
                        getTranslatedStringById(R.string.action_button_pending),
                        getColor(R.color.colorPrimaryText));
            } else {
                if (ArticleState.checkCurrentState(state, ArticleState.PAUSED)) {
                    showOnlyView(mDownloadCardView);
                    int downloadProgress = DataManager.getInstance().getArticleDownloadProgress(mArticleMap);
                    // A stored progress of -1 or lower leaves the bar at its current value.
                    if (downloadProgress > -1) {
                        mDownloadProgressBar.setProgress(downloadProgress);
                    }
                    setOperationStatusText(
                            getTranslatedStringById(R.string.game_download_paused),
                            getColor(R.color.colorPrimaryText));
                } else if (ArticleState.checkCurrentState(state, ArticleState.FAILED)) {
                    updateActionButton(getButtonName(state), true);
                    // A failed download resets the bar to 0, so a retry starts from an empty bar.
                    mDownloadProgressBar.setProgress(0);
                    setOperationStatusText(
                            getTranslatedStringById(R.string.game_download_failed),
                            getColor(R.color.operation_failed));
                } else {
                    // *BEGIN* New Design *BEGIN*
                    if (newDesign) {
                        showOnlyView(mActionCardView);
                        mActionButton.setText(getButtonName(state));

                        if (this.getContext() instanceof RenderableMyWalletActivity) {
                            mActionButton.setBackgroundResource(R.drawable.button_outlined_background_selector);
                            mActionButton.setTextColor(getColor(R.color.buttonSecondaryTextColor));
                            mActionButton.setEnabled(true);
                            setEnabled(true);
                        } else if (this.getContext() instanceof RenderableGamesDetailsActivity) {
                            mActionButton.setEnabled(false);
                            setEnabled(false);
                        }
                    } else {
                        // updateActionButton enables the view and shows the action card.
                        // showOnlyView then swaps in the download card, so only the progress card
                        // is visible, but its bar stays enabled and clickable.
                        updateActionButton(getButtonName(state), true);
                        showOnlyView(mDownloadCardView);
                        int downloadProgress = DataManager.getInstance().getArticleDownloadProgress(mArticleMap);
                        if (downloadProgress > -1) {
                            mDownloadProgressBar.setProgress(downloadProgress);
                        }
                        setOperationStatusText(
                                getTranslatedStringById(R.string.game_downloading),
                                getColor(R.color.colorPrimaryText));
                    }
                }
            }
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADED) ||
                ArticleState.checkCurrentState(state, ArticleState.INSTALLABLE)) {
            updateActionButton(getButtonName(state), true);
            return;
        }
        // An install in progress uses the single-argument updateActionButton, so it is clickable
        // only in the wallet. A failed install is enabled with a red failure status.
        if (ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLING)) {
            if (ArticleState.checkCurrentState(state, ArticleState.FAILED)) {
                updateActionButton(getButtonName(state), true);
                setOperationStatusText(
                        getTranslatedStringById(R.string.game_install_failed),
                        getColor((R.color.operation_failed)));
                return;
            }
            updateActionButton(getButtonName(state));
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLED)) {
            updateActionButton(getButtonName(state), true);
            return;
        }
        if (ArticleState.checkCurrentState(state, ArticleStateCodes.UPDATE_AVAILABLE)) {
            updateActionButton(getButtonName(state), true);
            return;
        }
        // Last case in the chain. A state that matches none of the checks leaves the view hidden
        // from the setVisibility(GONE) call above.
        if (ArticleState.checkCurrentState(state, ArticleStateCodes.UPDATING)) {
            updateActionButton(getButtonName(state));
        }
    }

    /** Fetches the article's wallet item; once it has it, clears the reload flag and goes on with {@code then}. */
    private void reloadWalletArticle(String articleId, Runnable then) {
        // The callback acts only on a success status. On failure the wallet item stays unchanged
        // and the reload flag stays true, so the next click in the listener tries the fetch again.
        APIManager.getInstance().performCall(
                "gatewayGames", "walletArticleId",
                (request, params, response, error, statusCode) -> {
                    if (HttpStatusUtils.isSuccessStatus(statusCode)) {
                        mWalletItem = Utils.toMap((JsonObject) response);
                        mArticleMap.put("reloadWalletArticle", Boolean.FALSE);
                        then.run();
                    }
                }, articleId);
    }

    private void handleClick() {
        // Builds the payload as an anonymous HashMap subclass filled in its initializer. It holds
        // the current map references, and the wallet entry may be null.
        Library.handleClick(this.getContext(), "gameActionButton", this, new HashMap<String, Object>() {{
            put(KEY_ARTICLE, mArticleMap);
            put(KEY_PURCHASE_OPTIONS, mPurchaseOptionsMap);
            put(KEY_WALLET_ARTICLE, mWalletItem);
        }});
    }

    /**
     * In the new design, only the root's enabled flag changes. The button's enabled state is then
     * set directly by updateView and updateActionButton.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (newDesign) {
            return;
        }
        mActionButton.setEnabled(enabled);
        mDownloadProgressBar.setEnabled(enabled);
    }

    /**
     * Shows the action card with the given label. The boolean sets the enabled state of the button
     * and the root. The subtitle's visibility comes from mSubTitleVisible, not from the parameter.
     */
    private void updateActionButton(String buttonName, boolean isSubtitleVisible) {
        showOnlyView(mActionCardView);
        mActionButton.setEnabled(isSubtitleVisible);
        setEnabled(isSubtitleVisible);
        mActionButton.setText(buttonName);
        mSubTitle.setVisibility(Utils.getVisibilityValue(mSubTitleVisible));
    }

    /**
     * Enabled only in the wallet activity. Everywhere else the button is shown disabled.
     */
    private void updateActionButton(String buttonName) {
        if (this.getContext() instanceof RenderableMyWalletActivity) {
            updateActionButton(buttonName, true);
        } else {
            updateActionButton(buttonName, false);
        }
    }

    private void setSubtitle(String subtitle) {
        mSubTitle.setVisibility(VISIBLE);
        mSubTitle.setText(subtitle);
    }

    /**
     * A null or empty title hides the title view rather than showing empty text.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }
    }

    /**
     * Chooses the label in order of user status. A signed-out user sees try-free or subscribe. A
     * signed-in user without a subscription is handled by license, DTO purchase options and
     * cancelled subscriptions. A subscriber gets a label from the install state, free pricing,
     * owned licenses, consumable contingents, a single purchase option, and finally the price's
     * business model.
     */
    private String getButtonName(int state) {

        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        boolean isSignedIn = Utils.isTrue(settings.signedIn.value());
        boolean isOffersFreeTrialPeriod = NitroApplication
                .getInstance()
                .getApplicationManager()
                .isOffersFreeTrialPeriod();

        if (!isSignedIn) {
            return isOffersFreeTrialPeriod ?
                    getTranslatedStringById(R.string.game_actionButton_try_it_free) :
                    getTranslatedStringById(R.string.game_actionButton_subscribe);
        }
        boolean isSubscribed = Utils.isTrue(settings.subscribed.value());
        if (!isSubscribed) {
            // The license check receives the wallet item, which may be null when no wallet article
            // has been loaded.
            boolean isLicenceValid = LicenseUtils.hasValidLicense(mWalletItem);
            if (GameTypeUtils.isGameArticle(mArticleMap)) {
                if (isLicenceValid) {
                    if (ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLED)) {
                        return getPlayText();
                    } else if (ArticleState.checkCurrentState(state, ArticleStateCodes.UPDATE_AVAILABLE)) {
                        return getTranslatedStringById(R.string.game_actionButton_update);
                    } else {
                        return getPlayOrInstallText();
                    }
                } else if (ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLED) ||
                        ArticleState.checkCurrentState(state, ArticleStateCodes.UPDATE_AVAILABLE)) {
                    return getTranslatedStringById(R.string.game_actionButton_subscribe);
                }
            }
            // True when the purchase list is non-empty and any entry has type "DTO". Such an
            // article is offered as play or install even without a subscription.
            boolean dtoPurchase = !Utils.isNullOrEmpty(mPurchaseOptionsMap) &&
                    !Utils.isNullOrEmpty((List) mPurchaseOptionsMap.get("purchase")) &&
                    Utils.findFirst((List<HashMap>) mPurchaseOptionsMap.get("purchase"), DynamicGamesAction::matchesDtoType) != null;

            if (dtoPurchase) {
                return getPlayOrInstallText();
            }

            // Any cancelled subscription forces the subscribe label, even when a free trial is
            // offered. Otherwise the trial flag chooses between try-free and subscribe.
            return !Utils.isNullOrEmpty(settings.cancelledSubscriptions.value()) ?
                    getTranslatedStringById(R.string.game_actionButton_subscribe) :
                    isOffersFreeTrialPeriod ?
                            getTranslatedStringById(R.string.game_actionButton_try_it_free) :
                            getTranslatedStringById(R.string.game_actionButton_subscribe);
        } else {
            if (ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLED)) {
                return getPlayText();
            } else if (ArticleState.checkCurrentState(state, ArticleStateCodes.UPDATE_AVAILABLE)) {
                return getTranslatedStringById(R.string.game_actionButton_update);
            } else {
                // Free pricing is checked before any install-progress state, so a free article
                // shows the free label even while it is purchased or installing.
                if (ArticleUtils.isFreeOrDownloadToOwn(mPurchaseOptionsMap, mArticleMap) ||
                        ArticleUtils.isFree(mPurchaseOptionsMap)) {
                    return getTranslatedStringById(R.string.game_actionButton_free);
                }
                if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADING)) {
                    // For a download in progress, the new design shows cancel in the wallet and
                    // open on the details screen. Every other case shows install.
                    return newDesign && this.getContext() instanceof RenderableMyWalletActivity ? getTranslatedStringById(R.string.game_actionButton_cancel) :
                            newDesign && this.getContext() instanceof RenderableGamesDetailsActivity ? getTranslatedStringById(R.string.game_actionButton_open) :
                                    getTranslatedStringById(R.string.game_actionButton_install);
                }
                // An owned license in the wallet item's "validLicenses" list overrides the
                // state-based install labels below.
                List<String> validLicenses = (mWalletItem != null) ?
                        (List<String>) mWalletItem.get("validLicenses") : null;
                boolean hasValidLicenses = (validLicenses != null) ?
                        Utils.contains(validLicenses, ArticlePredicates.OWNED_LICENSE) : false;

                if (hasValidLicenses) {
                    return getPlayOrInstallText();
                }

                if (ArticleState.checkCurrentState(state, ArticleState.PURCHASED)) {
                    return getTranslatedStringById(R.string.game_actionButton_install);
                }
                if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADED) ||
                        ArticleState.checkCurrentState(state, ArticleState.INSTALLABLE)) {
                    return getTranslatedStringById(R.string.game_actionButton_install);
                }
                // An install that failed offers retry. An install still running keeps the install
                // label.
                if (ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLING)) {
                    if (ArticleState.checkCurrentState(state, ArticleState.FAILED)) {
                        return getTranslatedStringById(R.string.game_retry);
                    }
                    return getTranslatedStringById(R.string.game_actionButton_install);
                }

                // For each consumable option whose purchaseIdentifier matches an active
                // subscription, the subscription's contingents decide the label. A subscription
                // with no contingents gives play or install. A contingent listing the article's
                // contentType gives play or install when its amount is the string "-1", and
                // otherwise the credit label formatted with "1".
                if (ArticleState.checkCurrentState(state, ArticleState.PURCHASABLE)) {
                    List<HashMap<String, Object>> contingents =
                            (List<HashMap<String, Object>>) Utils.getObjectForKeyPath(
                                    mPurchaseOptionsMap, "consume");

                    if (contingents != null) {
                        for (HashMap<String, Object> contingent : contingents) {
                            Object key = contingent.get("purchaseIdentifier");
                            HashMap<String, Object> activeSubscription = settings.activeSubscriptions.value().get(key);
                            if (activeSubscription == null) {
                                continue;
                            }
                            List<HashMap<String, Object>> activeContingents =
                                    (List<HashMap<String, Object>>) activeSubscription.get("contingents");

                            if (Utils.isNullOrEmpty(activeContingents)) {
                                return getPlayOrInstallText();
                            }

                            for (HashMap<String, Object> activeContingent : activeContingents) {
                                for (Object contentType : (ArrayList) activeContingent.get("contentTypes")) {
                                    // Each content type is compared through toString against the
                                    // article's "contentType", so the article must store that
                                    // value as a String to match.
                                    if (contentType.toString().equals(mArticleMap.get("contentType"))) {
                                        if (activeContingent.containsKey("amount") && activeContingent.get("amount").equals("-1")) {
                                            return getPlayOrInstallText();
                                        } else {
                                            return String.format(settings.getLocale(),
                                                    getTranslatedStringById(R.string.game_actionButton_credit),
                                                    "1");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    List<HashMap<String, String>> purchase =
                            (List<HashMap<String, String>>) Utils.getObjectForKeyPath(
                                    mPurchaseOptionsMap, "purchase");

                    // Exactly one purchase option decides the label on its own. A DTO option shows
                    // the article's first price, built from its amount and currency, and any other
                    // single option shows play or install.
                    if (purchase != null && purchase.size() == 1) {
                        if (matchesDtoType(purchase.get(0))) {
                            ArrayList<HashMap<String, Object>> prices =
                                    ArticleUtils.getPrices(mArticleMap);

                            String amount = Utils.getValueByKey(prices.get(0), "amount");
                            String currency = Utils.getValueByKey(prices.get(0), "currency");

                            return Utils.composePriceText(
                                    new BigDecimal(amount),
                                    Currency.valueOfSafe(currency));
                        }

                        return getPlayOrInstallText();
                    }
                }

                ArrayList<HashMap<String, Object>> prices = ArticleUtils.getPrices(mArticleMap);

                if (ArticleState.checkCurrentState(state, ArticleState.PURCHASABLE) ||
                        ArticleState.checkCurrentState(state, ArticleState.PURCHASING)) {
                    // No price or several prices fall back to play/install. With exactly one, its
                    // business model picks the label, and an empty or unknown model falls through
                    // to play/install at the end.
                    if (prices.size() != 1) {
                        return getPlayOrInstallText();
                    } else {
                        // Example: a single price with businessModel "DOWNLOAD_TO_OWN", amount
                        // "4.99" and a currency code is shown as the text composePriceText builds
                        // from BigDecimal 4.99 and that currency.
                        String businessModel = Utils.getValueByKey(prices.get(0), "businessModel");
                        String amount = Utils.getValueByKey(prices.get(0), "amount");

                        if (!TextUtils.isEmpty(businessModel)) {
                            switch (businessModel) {
                                case "INAPP_PURCHASE":
                                case "DOWNLOAD_TO_OWN_FREEMIUM":
                                    return LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_free);
                                case "SUBSCRIPTION_CONTINGENT":
                                    // This branch sits under the subscribed path, so isSubscribed
                                    // is true here and the credit label is formatted with the
                                    // price's amount.
                                    return isSubscribed ? String.format(settings.getLocale(),
                                            LocalizationManager.getInstance()
                                                    .getTranslatedStringById(R.string.game_actionButton_credit), amount) : LocalizationManager.getInstance()
                                            .getTranslatedStringById(R.string.game_actionButton_subscribe);
                                case "DOWNLOAD_TO_OWN":
                                    String currency = Utils.getValueByKey(prices.get(0), "currency");
                                    return Utils.composePriceText(
                                            new BigDecimal(amount),
                                            Currency.valueOfSafe(currency));
                                case "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD":
                                    return getPlayOrInstallText();
                                case "DOWNLOAD_TO_OWN_FREE":
                                    return LocalizationManager.getInstance().getTranslatedStringById(R.string.game_actionButton_free);
                                default:
                                    break;
                            }
                        }
                    }
                }

                return getPlayOrInstallText();
            }
        }
    }

    /**
     * Objects.equals makes a missing or null "type" simply fail the match.
     */
    private static boolean matchesDtoType(HashMap it) {
        return Objects.equals(it.get("type"), "DTO");
    }

    /**
     * Game type 0 gets the install label, and any other type gets the play text.
     */
    private String getPlayOrInstallText() {
        return GameTypeUtils.getGameType(mArticleMap) != 0
                ? getPlayText()
                : getTranslatedStringById(R.string.game_actionButton_install);
    }

    /**
     * Type 0 shows open in the new design and play otherwise. Types 1 and 2 use the play_online
     * and play_cloud strings, except the new design in the wallet, which shows plain play. Any
     * other type shows play.
     */
    private String getPlayText() {
        int gameType = GameTypeUtils.getGameType(mArticleMap);
        boolean isWalletActivity = this.getContext() instanceof RenderableMyWalletActivity;

        int resId;
        switch (gameType) {
            case 0:
                resId = newDesign ? R.string.game_actionButton_open : R.string.game_actionButton_play;
                break;
            case 1:
                resId = (newDesign && isWalletActivity) ? R.string.game_actionButton_play :
                        R.string.game_actionButton_play_online;
                break;
            case 2:
                resId = (newDesign && isWalletActivity) ? R.string.game_actionButton_play :
                        R.string.game_actionButton_play_cloud;
                break;
            default:
                resId = R.string.game_actionButton_play;
                break;
        }
        return getTranslatedStringById(resId);
    }

    /**
     * The first argument is already translated text, despite its name. In the new design no status
     * text is shown at all.
     */
    private void setOperationStatusText(String operationStatusStringId, int color) {
        if (newDesign) {
            return;
        }
        mOperationStatusTextView.setVisibility(VISIBLE);
        mOperationStatusTextView.setText(operationStatusStringId);
        mOperationStatusTextView.setTextColor(color);
    }

    /**
     * Hides both cards and the status line. It is used only by the unavailable path, which then
     * shows the title instead.
     */
    private void hideViews() {
        mActionCardView.setVisibility(GONE);
        mDownloadCardView.setVisibility(GONE);
        mOperationStatusTextView.setVisibility(GONE);
    }

    /**
     * Resolves the colour with a null theme, so theme attributes inside the colour resource are
     * not applied.
     */
    private int getColor(int color) {
        return ResourcesCompat.getColor(getResources(), color, null);
    }
}
