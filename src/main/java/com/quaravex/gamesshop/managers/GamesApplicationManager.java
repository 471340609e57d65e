/*
 * Games flavour of the application manager. On init it registers click handlers by key; those
 * handlers then turn button taps into purchases, deliveries, downloads, installs and subscription
 * work through the API manager, the state manager and the billing client. Most steps run
 * asynchronously: static handlers and result callbacks receive the manager explicitly, and the
 * click callback is handed along until a path finishes or fails. Article state transitions
 * (startOperation, then finish, fail or cancel) bracket purchases and downloads so the action
 * button reflects progress. The billing client and purchase listener exist only when in-app
 * billing is enabled.
 */
package com.quaravex.gamesshop.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.gson.JsonObject;
import com.quaravex.gamesshop.analytics.GamesPublicationsProvider;
import com.quaravex.gamesshop.analytics.GamesPublicationsProviderKt;
import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.LicenseUtils;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.billing.BillingManager;
import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.NotificationUtils;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tools.VideoUtil;
import com.quaravex.nitro.tools.customTabs.CustomTabsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import gametype.GameTypeUtils;
import installer.InstallError;
import installer.InstallSession;
import installer.Installer;
import installer.InstallerManager;
import player.ArticleStateCodes;

/**
 * The games flavour's application manager: the game action button (purchase, subscribe, deliver,
 * download, install, play), subscriptions bought through the API or in-app billing, vouchers,
 * newsletter and refunds.
 */
public class GamesApplicationManager extends ApplicationManager {

    /**
     * %1$s is filled with the app's package name, so the store opens this app's own subscription
     * page.
     */
    private static final String STORE_SUBSCRIPTIONS_URI = "https://play.google.com/store/account/subscriptions?package=%1$s";
    /**
     * Fallback request code for the uninstall activity when the click data carries no Integer
     * requestCode.
     */
    private static final int REQUEST_CODE_UNINSTALL_GAME = 2;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GamesApplicationManager sInstance;

    /**
     * Set only when in-app billing is enabled; the billing paths that use it are reached only when
     * mBillingManager is non-null.
     */
    public PurchaseListener mPurchaseListener;

    public static GamesApplicationManager getInstance() {
        if (sInstance == null) {
            sInstance = new GamesApplicationManager();
        }
        return sInstance;
    }

    @Override
    public void initWithApplication(Application application) {
        super.initWithApplication(application);

        // The billing client exists only where the API config switches in-app billing on.
        if (inAppBillingFlowEnabled()) {
            // The listener is made first because the billing manager takes it as its purchase
            // callback.
            mPurchaseListener = new PurchaseListener(new GamesApplicationManager$1(this));
            mBillingManager = new BillingManager(application, mPurchaseListener);
        }

        // Each key gets its own GamesClickListener with an index; the subscribe and
        // buy-subscription keys below share index 9, so both run the same handler.
        Library.registerClickHandler(CLICK_KEY_GAME_ACTION_BUTTON, this, new GamesClickListener(this, 0));
        Library.registerClickHandler("autoLogin", this, new GamesClickListener(this, 1));
        Library.registerClickHandler(CLICK_SHOW_LOGIN_DIALOG, this, new GamesClickListener(this, 2));
        Library.registerClickHandler(CLICK_RENDERABLE_CELL_WITH_DATA_TYPE_ACTION, this, new GamesClickListener(this, 3));
        Library.registerClickHandler(CLICK_KEY_VIDEO_ACTION_BUTTON, this, new GamesClickListener(this, 4));
        Library.registerClickHandler("redeemVoucher", this, new GamesClickListener(this, 5));
        Library.registerClickHandler("sendNewsletter", this, new GamesClickListener(this, 6));
        Library.registerClickHandler(CLICK_SHOW_PAYMENT_OPTIONS, this, new GamesClickListener(this, 7));
        Library.registerClickHandler(CLICK_DIALOG_SUBSCRIPTION, this, new GamesClickListener(this, 8));
        Library.registerClickHandler(CLICK_SUBSCRIBE, this, new GamesClickListener(this, 9));
        Library.registerClickHandler(CLICK_MY_SUBSCRIPTIONS_BUY_SUBSCRIPTION, this, new GamesClickListener(this, 9));
        Library.registerClickHandler(CLICK_MY_SUBSCRIPTIONS_RESTORE_IAP_SUBSCRIPTION, this, new GamesClickListener(this, 10));
        // These handlers need no manager instance, so static method references are registered
        // against the class.
        Library.registerClickHandler("uninstallGame", GamesApplicationManager.class, GamesApplicationManager::onUninstallGameButtonClick);
        Library.registerClickHandler(CLICK_MY_SUBSCRIPTIONS_CANCEL_SUBSCRIPTION, GamesApplicationManager.class, GamesApplicationManager::onSubscriptionCancellationClick);
        Library.registerClickHandler(CLICK_KEY_SHOW_DELETE_POPUP, GamesApplicationManager.class, GamesApplicationManager::onDeleteVideoButtonClick);
        Library.registerClickHandler("cancelDownload", GamesApplicationManager.class,
                (context, action, view, data, callback, key) -> {
                    // A non-String id would throw ClassCastException; the callback is notified
                    // once cancelling is requested, not when it completes.
                    APIManager.getInstance().cancelDownload((String) data.get("id"));
                    Utils.notifyClickCallback(callback);
                });
        Library.registerClickHandler(CLICK_MY_SUBSCRIPTIONS_MANAGE_IAP_SUBSCRIPTION, GamesApplicationManager.class,
                (context, action, view, data, callback, key) -> {
                    // Opens the store's subscription management page for this package.
                    openUrl(context, String.format(STORE_SUBSCRIPTIONS_URI, context.getPackageName()), null);
                    Utils.notifyClickCallback(callback);
                });
    }

    // ---------------------------------------------------------------- click handlers

    static void onGameActionButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                        HashMap params, Library.ClickCallback callback, String key) {
        // The article may be nested under KEY_ARTICLE or be the click data itself;
        // getArticleFromData picks the right one.
        HashMap<String, Object> article = getArticleFromData(params);
        HashMap<String, Object> walletArticle = (HashMap<String, Object>) params.get(DynamicGamesAction.KEY_WALLET_ARTICLE);
        if (article == null) {
            Utils.notifyClickCallback(callback);
            return;
        }
        // Purchase options sent with the click are copied onto the article so getPurchaseOptions
        // finds them later under the same key.
        if (params.get(DynamicGamesAction.KEY_PURCHASE_OPTIONS) != null) {
            article.put(DynamicGamesAction.KEY_PURCHASE_OPTIONS, params.get(DynamicGamesAction.KEY_PURCHASE_OPTIONS));
        }
        // The state is resolved here and passed on, so startAction skips its own lookup; the
        // wallet article, if any, supplies the license.
        int state = Library.getStateManager().getArticleState(article);
        manager.startAction(context, view, state, article, LicenseUtils.getLicense(walletArticle), callback);
    }

    static void onAutoLoginButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                       HashMap params, Library.ClickCallback callback, String key) {
        // Both outcomes complete the tap; a failure also shows the login-failed dialog with the
        // mapped error text.
        NitroApplication.getInstance().getUserManager().autoLogin(context, new UserManager.LoginCallback() {
            @Override
            public void onLoginSucceeded(String userToken, String refreshToken) {
                Utils.notifyClickCallback(callback);
            }

            @Override
            public void onLoginFailed(String error) {
                Utils.notifyClickCallback(callback);
                manager.showLoginFailedDialog(error, context);
            }
        }, "AUTO");
    }

    static void onLoginButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                   HashMap params, Library.ClickCallback callback, String key) {
        // Login goes to the base userLogin with the full click arguments.
        manager.userLogin(context, action, view, params, callback, key);
    }

    static void onClickUrlButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                      HashMap params, Library.ClickCallback callback, String key) {
        // The tap is completed before the click is dispatched again as a clickUrl action with the
        // same data.
        Utils.notifyClickCallback(callback);
        Library.handleClick(context, view, "clickUrl", params);
    }

    static void onGameVideoButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                       HashMap params, Library.ClickCallback callback, String key) {
        // The video is kept for offline viewing: the server gives its streaming ticket and address, which the
        // article keeps, and the download tracker fetches it (its state and progress reach the video's action view).
        HashMap<String, Object> article = params;
        // The request carries only the article id.
        HashMap<String, Object> body = new HashMap<>();
        body.put("articleId", article.get("id"));
        APIManager.getInstance().performCall("gatewayVideos", "downloadVideo", (call, headers, result, error, code) -> {
            // The tap completes as soon as the server answers, before any download starts.
            Utils.notifyClickCallback(callback);
            // A failed status or a non-object body ends here without telling the user.
            if (!HttpStatusUtils.isSuccessStatus(code) || !(result instanceof JsonObject)) {
                return;
            }
            // Precondition: a successful response carries both ticket and url fields, since
            // getAsString on an absent field throws.
            article.put("ticket", ((JsonObject) result).get("ticket").getAsString());
            article.put("url", ((JsonObject) result).get("url").getAsString());
            // The stored url is both the media URI and what onDeleteVideoButtonClick later uses to
            // find the download.
            MediaItem video = new MediaItem.Builder().setUri((String) article.get("url"))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(String.valueOf(article.get("title"))).build()).build();
            NitroApplication.getInstance().getVideoDownloadTracker().downloadVideo(video,
                    VideoUtil.buildRenderersFactory(context, false), article, NitroApplication.getInstance().getSettingsManager().getLanguage());
        }, body);
    }

    static void onDeleteVideoButtonClick(Context context, String action, View view, HashMap params,
                                         Library.ClickCallback callback, String key) {
        // Once confirmed, the downloaded video is removed and the article can be downloaded again.
        HashMap<String, Object> article = params;
        NitroApplication.getInstance().getUserManager().showPopup(context, "deleteVideoPopup", new UserManager.PopupClickCallback() {
            @Override
            public void onPositiveButtonClick(NitroDialog dialog) {
                // The url is read from the article DataManager keeps under this id; without one,
                // only the state is reset.
                HashMap<String, Object> stored = DataManager.getInstance().getArticleById(String.valueOf(article.get("id")));
                if (stored != null && stored.get("url") != null) {
                    NitroApplication.getInstance().getVideoDownloadTracker().removeVideo(MediaItem.fromUri((String) stored.get("url")));
                }
                // Cancelling DOWNLOADING resets the button even when no stored video was found.
                Library.getStateManager().cancelOperation(article, ArticleState.DOWNLOADING);
            }

            @Override
            public void onNegativeButtonClick(NitroDialog dialog) {
            }
        });
        // The tap completes as soon as the popup is shown, not when the user answers.
        Utils.notifyClickCallback(callback);
    }

    static void onVoucherButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                     HashMap params, Library.ClickCallback callback, String key) {
        // The voucher popup here uses vertical buttons.
        manager.showVoucherPopup(context, getArticleFromData(params), NitroDialog.ButtonOrientation.VERTICAL, callback);
    }

    static void onNewsletterButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                        HashMap params, Library.ClickCallback callback, String key) {
        // The positive button leaves the popup open for the address error; a sent address closes it.
        UserManager userManager = NitroApplication.getInstance().getUserManager();
        userManager.showPopup(context, "newsletterPopup", false, null, null, null,
                new GamesApplicationManager$27(manager, context, callback), userManager.getPopupConfigurations("newsletterPopup"), false);
    }

    static void onPurchaseOptionClick(GamesApplicationManager manager, Context context, String action, View view,
                                      HashMap params, Library.ClickCallback callback, String key) {
        // Starts the gateway purchase call for the article's id; GamesApiResultHandler receives
        // the answer together with the "purchase" key, context, article and callback.
        HashMap<String, Object> article = getArticleFromData(params);
        APIManager.getInstance().performCall("gatewayGames", "purchase",
                new GamesApiResultHandler(manager, "purchase", context, article, callback), String.valueOf(article.get("id")), Boolean.TRUE);
    }

    static void onSubscriptionPopupButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                               HashMap params, Library.ClickCallback callback, String key) {
        manager.showSubscriptionPopup(context, getArticleFromData(params), callback);
    }

    static void onSubscribeButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                       HashMap params, Library.ClickCallback callback, String key) {
        // A copy, so adding purchaseIdentifier leaves the click data unchanged.
        HashMap<String, Object> subscription = new HashMap<>(params);
        // Click data without a purchaseIdentifier uses its id instead, e.g. {id: 7} becomes {id:
        // 7, purchaseIdentifier: 7}.
        if (!subscription.containsKey("purchaseIdentifier")) {
            subscription.put("purchaseIdentifier", subscription.get("id"));
        }
        // No article is attached to a purchase started from this button.
        manager.purchaseSubscription(context, null, subscription, callback);
    }

    static void onRestoreButtonClick(GamesApplicationManager manager, Context context, String action, View view,
                                     HashMap params, Library.ClickCallback callback, String key) {
        // Restoring needs the billing client; without it the tap just completes.
        if (manager.mBillingManager != null) {
            manager.restoreInAppSubscription();
        }
        Utils.notifyClickCallback(callback);
    }

    static void onUninstallGameButtonClick(Context context, String action, View view, HashMap params,
                                           Library.ClickCallback callback, String key) {
        // The uninstall dialog needs an Activity to return its result; without one, or without a
        // package name, nothing starts.
        Activity activity = Utils.getActivity(context);
        Object packageName = params.get("package");
        if (activity != null && packageName != null) {
            // UNINSTALLING is set before the system dialog appears, whatever the user then chooses
            // there.
            Library.getStateManager().startOperation(params, ArticleStateCodes.UNINSTALLING);
            Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
            Object requestCode = params.get("requestCode");
            // A non-Integer or absent requestCode falls back to REQUEST_CODE_UNINSTALL_GAME, which
            // is 2.
            activity.startActivityForResult(intent, requestCode instanceof Integer ? (Integer) requestCode : REQUEST_CODE_UNINSTALL_GAME);
        }
        Utils.notifyClickCallback(callback);
    }

    static void onSubscriptionCancellationClick(Context context, String action, View view, HashMap params,
                                                Library.ClickCallback callback, String key) {
        // The user manager does the cancellation itself; the tap completes right away.
        NitroApplication.getInstance().getUserManager().cancelSubscription(context, params);
        Utils.notifyClickCallback(callback);
    }

    // ---------------------------------------------------------------- the action button

    /**
     * Runs what the action button shows for the article's state: play or update an installed
     * game, pause or resume a download, install a downloaded one, deliver a licensed or
     * subscribed one, and otherwise buy it (single purchase or subscription).
     */
    public void startAction(Context context, View view, Integer state, HashMap<String, Object> article,
                            HashMap<String, Object> license, Library.ClickCallback callback) {
        // A null state means a fresh lookup; callers that already know the state pass it in.
        int articleState = state == null ? Library.getStateManager().getArticleState(article) : state;
        // Both flags are read once, up front, and steer the buy branches further down.
        boolean signedIn = Utils.isTrue(NitroApplication.getInstance().getSettingsManager().signedIn.value());
        boolean subscribed = Utils.isTrue(NitroApplication.getInstance().getSettingsManager().subscribed.value());

        // Installed wins unless the game type is excluded or an update is available; e.g. an
        // installed game with an update falls through to the download, install or buy checks.
        if (ArticleState.checkCurrentState(articleState, ArticleStateCodes.INSTALLED) && !GameTypeUtils.isExcludedGameType(article)
                && !ArticleState.checkCurrentState(articleState, ArticleStateCodes.UPDATE_AVAILABLE)) {
            Utils.notifyClickCallback(callback);
            // The rate-the-app trigger fires only when the launch succeeds.
            if (Utils.launchApp(context, (String) Utils.getObjectForKeyPath(article, "appIdentifier"))) {
                NitroApplication.getInstance().getUserManager().onRateTheAppPopupConditionTriggered();
            }
            return;
        }
        // A tap on a running download toggles it: a paused one resumes and an active one pauses.
        if (ArticleState.checkCurrentState(articleState, ArticleState.DOWNLOADING)) {
            DownloadRequest request = DownloadRequest.createDownloadRequest(article, null);
            if (ArticleState.isPaused(articleState)) {
                APIManager.getInstance().resumeDownload(request);
            } else {
                APIManager.getInstance().pauseDownload(request);
            }
            Utils.notifyClickCallback(callback);
            return;
        }
        // A downloaded file that did not fail is installed; a failed one falls through and is
        // delivered or bought again.
        if (ArticleState.isDownloaded(articleState) && !ArticleState.isFailed(articleState)) {
            Utils.notifyClickCallback(callback);
            // Without an activity the installer cannot start; the tap has already completed above.
            Activity activity = Utils.getActivity(context);
            if (activity != null) {
                // A refused or failed install is told to the user; an installed game is tracked through
                // the package broadcasts, a cancelled install leaves the game downloaded.
                installApp(activity, article, new InstallerManager.InstallListener() {
                    @Override
                    public void onInstallSuccess(InstallSession session) {
                        publishInstallerEvent(GamesPublicationsProvider.InstallationResult.Success, article);
                    }

                    @Override
                    public void onInstallFailed(InstallSession session, InstallError error) {
                        publishInstallerEvent(GamesPublicationsProvider.InstallationResult.Failure, article);
                        Toast.makeText(activity, LocalizationManager.getInstance().getTranslatedStringById(R.string.game_install_failed), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onInstallCancelled(InstallSession session) {
                        publishInstallerEvent(GamesPublicationsProvider.InstallationResult.Cancelled, article);
                    }
                });
            }
            return;
        }
        // Signed-out users see the subscription popup before any license or purchase check.
        if (!signedIn) {
            showSubscriptionPopup(context, article, callback);
            return;
        }
        // A valid wallet license delivers the game with no new payment.
        if (license != null && LicenseUtils.isValid(license)) {
            deliver(context, article, callback);
            return;
        }
        // Subscribers spend the first consume option; with none they fall through to a single
        // purchase.
        if (subscribed) {
            List<HashMap<String, Object>> contingents = getPurchaseOptions(article, "consume");
            if (!contingents.isEmpty()) {
                consumeSubscription(context, article, contingents.get(0), callback);
                return;
            }
        }
        // A purchase option starts the payment flow with the article as click data, e.g. a user
        // who is not subscribed and has only a purchase list ends up here.
        if (!getPurchaseOptions(article, "purchase").isEmpty()) {
            onPurchaseOptionClick(this, context, CLICK_SHOW_PAYMENT_OPTIONS, view, article, callback, null);
            return;
        }
        // With neither option the subscription popup is the last resort.
        showSubscriptionPopup(context, article, callback);
    }

    /**
     * Online and HTML5 games are opened at the URL the online delivery gives; other games are
     * downloaded from their delivery URL.
     */
    private void deliver(Context context, HashMap<String, Object> article, Library.ClickCallback callback) {
        // Online is read before the cloud check but used only for games that are not cloud games.
        boolean online = GameTypeUtils.isOnlineGame(article);
        // Cloud games skip the delivery call entirely and are handed to the flavour delegate.
        if (GameTypeUtils.isCloudGame(article)) {
            NitroApplication.getInstance().getFlavorDelegate().prepareCloudGame(context, article);
            Utils.notifyClickCallback(callback);
            return;
        }
        HashMap<String, Object> request = new HashMap<>();
        request.put("articleId", article.get("id"));
        // The request names the device and the APP channel along with the article.
        request.put("deviceId", NitroApplication.getInstance().getSettingsManager().deviceId.value());
        request.put("distributionChannel", "APP");
        // Only games that are downloaded enter DOWNLOADING here; online games get no download
        // state.
        if (!online) {
            Library.getStateManager().startOperation(article, ArticleState.DOWNLOADING);
        }
        // The endpoint depends on the online flag; the result handler carries the article, the
        // flag, START, the callback and the context.
        APIManager.getInstance().performCall("gatewayGames", online ? "onlineDelivery" : "delivery",
                new UserLoginResultHandler(this, article, online, DownloadRequest.DownloadOperation.START, callback, context), request);
    }

    static void onDeliveryUrlResult(GamesApplicationManager manager, HashMap article, boolean online,
                                    DownloadRequest.DownloadOperation operation, Library.ClickCallback callback, Context context,
                                    retrofit2.Call response, HashMap params, Object body, Object error, int statusCode) {
        // The tap completes before the outcome is known, so a failure reaches the user only
        // through the dialog.
        Utils.notifyClickCallback(callback);
        // The url is taken only from an object body that has a url field; anything else counts as
        // failure.
        String url = body instanceof JsonObject && ((JsonObject) body).has("url") ? ((JsonObject) body).get("url").getAsString() : null;
        if (!HttpStatusUtils.isSuccessStatus(statusCode) || url == null) {
            // Only downloads entered DOWNLOADING, so only they are failed back.
            if (!online) {
                Library.getStateManager().failOperation(article, ArticleState.DOWNLOADING);
            }
            manager.showPurchaseFailedDialog(context, LocalizationManager.getInstance()
                    .getTranslatedStringById(R.string.consumerDescription_INTERNAL_SERVER_ERROR));
            return;
        }
        if (online) {
            // Online games open in a custom tab; nothing is downloaded.
            CustomTabsHelper.openUrl(context, url, new GamesApplicationManager$26(manager, article));
            return;
        }
        // The full URL is stored on the article before the download request is built from it.
        article.put("fullDeliveryUrl", url);
        // A main-looper Handler goes with the result handler, so work posted to it runs on the UI
        // thread.
        DownloadRequest request = DownloadRequest.createDownloadRequest(article,
                new DownloadResultHandler(manager, new Handler(Looper.getMainLooper()), operation, article),
                NotificationUtils.NOTIFICATION_ID.ARTICLE_DOWNLOAD, String.valueOf(article.get("title")),
                DownloadRequest.ContentType.GAME);
        APIManager.getInstance().enqueueDownload(request);
    }

    private static void publishPurchaseFailure(HashMap article, Object code) {
        // The failure code is turned into a string, e.g. status 402 becomes "402" and a null
        // errorCode becomes "null".
        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getGamePurchaseFailureEvent(article,
                new GamesPublicationsProvider.GamePurchaseFailureCause.FailureWithCode(String.valueOf(code))));
    }

    private static void publishInstallerEvent(GamesPublicationsProvider.InstallationResult result, HashMap article) {
        // Installer events from here report the Package installer and a fixed 1.
        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getInstallerEvent(result, article, Installer.Package, 1));
    }

    static void postDownloadOperationResult(GamesApplicationManager manager, Handler handler,
                                            DownloadRequest.DownloadOperation operation, HashMap article,
                                            retrofit2.Call response, HashMap params, Object body, Object error, int statusCode) {
        // A finished download goes straight to the installer.
        if (operation == DownloadRequest.DownloadOperation.START && HttpStatusUtils.isSuccessStatus(statusCode)) {
            // The install uses whichever activity is current when the post runs; with none, the
            // game stays downloaded for a later tap to install.
            handler.post(() -> {
                Activity activity = NitroApplication.getCurrentAppcompatActivity();
                if (activity != null) {
                    installApp(activity, article, null);
                }
            });
        }
    }

    static void onPaymentOptionsResult(GamesApplicationManager manager, String requestKey, Context context,
                                       HashMap article, Library.ClickCallback callback,
                                       retrofit2.Call response, HashMap params, Object body, Object error, int statusCode) {
        // A failed call or a non-object body completes the tap and shows a server-error dialog.
        if (!HttpStatusUtils.isSuccessStatus(statusCode) || !(body instanceof JsonObject)) {
            Utils.notifyClickCallback(callback);
            manager.showPurchaseFailedDialog(context, LocalizationManager.getInstance()
                    .getTranslatedStringById(R.string.consumerDescription_INTERNAL_SERVER_ERROR));
            return;
        }
        // The whole response replaces the article's purchase options, and the purchase list is
        // then read from it.
        article.put(DynamicGamesAction.KEY_PURCHASE_OPTIONS, Utils.toMap((JsonObject) body));
        List<HashMap<String, Object>> purchases = getPurchaseOptions(article, "purchase");
        // An answer with no purchase option falls back to the subscription popup.
        if (purchases.isEmpty()) {
            manager.showSubscriptionPopup(context, article, callback);
            return;
        }
        // PURCHASING is set before payment verification; each callback below closes it, by
        // finishing, failing or cancelling.
        Library.getStateManager().startOperation(article, ArticleState.PURCHASING);
        // The first purchase option's type is the one paid for.
        GamesUserManager.getInstance().verifyArticlePayment(context, String.valueOf(article.get("id")),
                String.valueOf(purchases.get(0).get("type")), new GamesUserManager.WebArticlePaymentCallback() {
                    @Override
                    public void onSucceeded(HashMap<String, Object> result) {
                        // On success the callback is passed on to the wallet lookup instead of
                        // being notified here.
                        Library.getStateManager().finishOperation(article, ArticleState.PURCHASING);
                        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getGamePurchaseSuccessEvent(article, purchases.get(0)));
                        APIManager.getInstance().performCall("gatewayGames", "walletArticleId",
                                new GamesApiResultHandler(manager, "walletArticleId", article, context, callback),
                                String.valueOf(article.get("id")));
                    }

                    @Override
                    public void onFailed(HashMap<String, Object> result) {
                        Library.getStateManager().failOperation(article, ArticleState.PURCHASING);
                        publishPurchaseFailure(article, result.get("errorCode"));
                        Utils.notifyClickCallback(callback);
                        manager.showPurchaseFailedDialog(context, LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.purchase_failed));
                    }

                    @Override
                    public void onCanceled(HashMap<String, Object> result) {
                        Library.getStateManager().cancelOperation(article, ArticleState.PURCHASING);
                        Utils.notifyClickCallback(callback);
                    }
                });
    }

    static void onWalletArticleIdResult(GamesApplicationManager manager, String requestKey, HashMap article,
                                        Context context, Library.ClickCallback callback,
                                        retrofit2.Call response, HashMap params, Object body, Object error, int statusCode) {
        // The wallet is refreshed whatever the answer.
        manager.refreshWalletArticles(context);
        if (HttpStatusUtils.isSuccessStatus(statusCode) && body instanceof JsonObject) {
            HashMap<String, Object> walletArticle = Utils.toMap((JsonObject) body);
            // The wallet article's id is stored on the article before delivery.
            article.put("walletArticleId", walletArticle.get("id"));
            manager.deliver(context, article, callback);
            return;
        }
        // Without a wallet article the tap completes with no message to the user.
        Utils.notifyClickCallback(callback);
    }

    // ---------------------------------------------------------------- subscriptions

    /**
     * The subscription popup of an article: its positive button buys a subscription, or opens the
     * voucher popup where the client configuration asks for the voucher flow.
     */
    private void showSubscriptionPopup(Context context, HashMap<String, Object> article, Library.ClickCallback callback) {
        // A null article gets no state change.
        if (article != null) {
            Library.getStateManager().startOperation(article, ArticleState.PURCHASING);
        }
        // If showPopup returns false, the positive action runs at once with a null dialog, as if
        // the user had confirmed.
        if (!NitroApplication.getInstance().getUserManager().showPopup(context, "subscriptionPopup",
                new GamesApplicationManager$17(this, context, article, callback))) {
            new GamesApplicationManager$17(this, context, article, callback).onPositiveButtonClick(null);
        }
    }

    public void activateSubscription(Activity activity, HashMap<String, Object> subscription, View view,
                                     String subscriptionTypeId, HashMap<String, Object> article) {
        // A copy, so the caller's map is untouched while its purchaseIdentifier is replaced by
        // subscriptionTypeId.
        HashMap<String, Object> subscriptionType = new HashMap<>(subscription);
        subscriptionType.put("purchaseIdentifier", subscriptionTypeId);
        // No click callback is passed, so nothing is notified when this purchase ends.
        purchaseSubscription(activity, article, subscriptionType, null);
    }

    /**
     * Buys the subscription type: through in-app billing where the type is paid in the app and
     * billing is on, else through the user manager's subscribe flow.
     */
    public void purchaseSubscription(Context context, HashMap<String, Object> article,
                                     HashMap<String, Object> subscription, Library.ClickCallback callback) {
        // A null subscription just completes the tap.
        if (subscription == null) {
            Utils.notifyClickCallback(callback);
            return;
        }
        Utils.attributesArrayToHashMap(subscription);
        // In-app means the platform value equals IN_APP in lower case, i.e. "in_app".
        boolean inApp = UserManager.PaymentMethod.IN_APP.name().toLowerCase()
                .equals(subscription.get(UserManager.SUBSCRIPTION_PAYMENT_PLATFORM));
        // All three are needed: an in-app type, a billing client and device support. Otherwise the
        // user manager's subscribe flow handles it, in-app types included.
        if (inApp && mBillingManager != null && canSupportInAppPurchase()) {
            PurchaseListener.VerifyCallback verifyCallback = new BillingSubscriptionListener(this, article, context, callback);
            // The type is set on the shared listener before querying, so it is in place when a
            // purchase result arrives.
            mPurchaseListener.setSubscriptionType(subscription);
            // Queries the "subs" SKU whose id is the purchaseIdentifier; String.valueOf turns a
            // missing id into "null".
            mBillingManager.querySkuDetailsAsync("subs",
                    Collections.singletonList(String.valueOf(subscription.get("purchaseIdentifier"))),
                    new BillingSubscriptionListener(this, callback, subscription, verifyCallback));
            return;
        }
        NitroApplication.getInstance().getUserManager().subscribe(context, subscription,
                new GamesApplicationManager$20(this, article, context, callback));
    }

    public void subscribe(Context context, HashMap<String, Object> subscription, Library.ClickCallback callback) {
        purchaseSubscription(context, null, subscription, callback);
    }

    static void onSkuDetailsResult(GamesApplicationManager manager, Library.ClickCallback callback, HashMap subscription,
                                   PurchaseListener.VerifyCallback verifyCallback, BillingResult result, List<SkuDetails> skuDetails) {
        Activity activity = NitroApplication.getCurrentAppcompatActivity();
        // A billing error (response code other than 0, i.e. OK), no SKU or no current activity is
        // handled like a cancelled purchase.
        if (result.getResponseCode() != 0 || skuDetails == null || skuDetails.isEmpty() || activity == null) {
            onInAppPurchaseCancelled(callback, subscription);
            return;
        }
        // The verify callback is set right before the billing UI starts, which buys the first SKU
        // returned.
        manager.mPurchaseListener.setVerifyCallback(verifyCallback);
        manager.mBillingManager.startPurchaseFlow(activity, skuDetails.get(0));
    }

    static void onInAppSubscriptionSucceeded(GamesApplicationManager manager, HashMap article, Context context,
                                             Library.ClickCallback callback, String token) {
        // Subscription lists are told to refresh before the normal subscribe-success path runs
        // with the stored purchase identifier.
        publishRefreshSubscriptionsEvent(token);
        new GamesApplicationManager$20(manager, article, context, callback).onSubscribeSucceeded(
                SettingsManager.getInstance().purchaseIdentifier.value(), null);
    }

    static void onInAppPurchaseCancelled(Library.ClickCallback callback, HashMap article) {
        // A null map skips the state reset; the tap still completes.
        if (article != null) {
            Library.getStateManager().cancelOperation(article, ArticleState.PURCHASING);
        }
        Utils.notifyClickCallback(callback);
    }

    static void publishRefreshSubscriptionsEvent(String token) {
        // Posts a "refresh_subscriptions" NitroEvent on the default EventBus.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.quaravex.nitro.model.NitroEvent("refresh_subscriptions"));
    }

    /**
     * Uses one credit of the user's subscription (its purchaseIdentifier) for the article, then
     * delivers it.
     */
    public void consumeSubscription(Context context, HashMap<String, Object> article, HashMap<String, Object> subscription,
                                    Library.ClickCallback callback) {
        // The purchaseIdentifier is sent as the subscription id, with the article id and the APP
        // channel.
        HashMap<String, Object> request = new HashMap<>();
        request.put("subscriptionId", subscription.get("purchaseIdentifier"));
        request.put("articleId", article.get("id"));
        request.put("distributionChannel", "APP");
        // PURCHASING is set before the call; the response either finishes or fails it.
        Library.getStateManager().startOperation(article, ArticleState.PURCHASING);
        APIManager.getInstance().performCall("lcm", "consumeSubscription", (response, params, body, error, statusCode) -> {
            if (HttpStatusUtils.isSuccessStatus(statusCode)) {
                // On success the purchase is recorded, the wallet refreshed and the game
                // delivered; deliver takes over the callback.
                Library.getStateManager().finishOperation(article, ArticleState.PURCHASING);
                AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getGamePurchaseSuccessEvent(article, null));
                refreshWalletArticles(context);
                deliver(context, article, callback);
                return;
            }
            Library.getStateManager().failOperation(article, ArticleState.PURCHASING);
            // The HTTP status code itself is the reported failure code.
            publishPurchaseFailure(article, statusCode);
            Utils.notifyClickCallback(callback);
            showPurchaseFailedDialog(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.purchase_failed));
        }, request);
    }

    static void consumeFirstSubscription(GamesApplicationManager manager, Context context, HashMap article,
                                         ArrayList subscriptions, Library.ClickCallback callback) {
        // Precondition: the list is non-empty; only its first entry is consumed.
        manager.consumeSubscription(context, article, (HashMap<String, Object>) subscriptions.get(0), callback);
    }

    public void refundSubscription(Context context, String subscriptionId, Library.ActionCallback callback) {
        APIManager.getInstance().performCall("lcm", "refundSubscription", (response, params, body, error, statusCode) -> {
            // Any success status counts as refunded; the result drives both the popup shown and
            // the callback.
            boolean refunded = HttpStatusUtils.isSuccessStatus(statusCode);
            // Both buttons just close the result popup.
            UserManager.PopupClickCallback close = new UserManager.PopupClickCallback() {
                @Override
                public void onPositiveButtonClick(NitroDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeButtonClick(NitroDialog dialog) {
                    dialog.dismiss();
                }
            };
            if (refunded) {
                NitroApplication.getInstance().getUserManager().showRefundSuccessPopup(context, close);
                // After a refund, subscriptions are fetched again with no callback.
                UserManager.getInstance().fetchSubscriptions(null);
            } else {
                NitroApplication.getInstance().getUserManager().showRefundFailedPopup(context, close);
            }
            // The callback is optional and receives the same true or false that chose the popup.
            if (callback != null) {
                callback.onActionFinished(refunded);
            }
        }, subscriptionId, true, true);
    }

    public void showVoucherPopup(Context context, HashMap<String, Object> article, NitroDialog.ButtonOrientation orientation,
                                 Library.ClickCallback callback) {
        // The voucher subscription type comes from client config and is null when unset.
        String subscriptionTypeId = Utils.getValueFromClientConfig("voucherSubscriptionTypeId", null);
        HashMap configuration = NitroApplication.getInstance().getUserManager().getPopupConfigurations("voucherPopup");
        // Without a voucher popup configuration the tap just completes.
        if (configuration == null) {
            Utils.notifyClickCallback(callback);
            return;
        }
        NitroApplication.getInstance().getUserManager().buildPopup(context, configuration, orientation)
                .setDelegate((dialog, which, data, finished) -> {
                    // A new GamesApplicationManager$15 is built on every button press and handles
                    // the voucher work.
                    GamesApplicationManager$15 voucherCallback = new GamesApplicationManager$15(this, subscriptionTypeId, context, article, callback);
                    // The positive button leaves the dialog open for the voucher callback to
                    // handle; any other button dismisses it first.
                    if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
                        voucherCallback.onPositiveButtonClick(dialog);
                    } else {
                        dialog.dismiss();
                        voucherCallback.onNegativeButtonClick(dialog);
                    }
                }).show();
    }

    public void showActivationPopup(Context context, UserManager.ActivationPopupClickCallback callback) {
        NitroApplication.getInstance().getUserManager().showActivationPopup(context, callback);
    }

    public void refreshWalletArticles(Context context) {
        // Refreshing means fetching the wallet again through GamesUserManager, with argument 0.
        GamesUserManager.getInstance().fetchWallet(0);
    }

    static HashMap<String, Object> getArticleFromData(HashMap data) {
        // Null data gives null; any non-null input gives a map.
        if (data == null) {
            return null;
        }
        // Click data either wraps the article under KEY_ARTICLE or is the article itself, e.g.
        // {KEY_ARTICLE: {id: 5}} gives {id: 5}, and {id: 5} gives itself.
        Object article = data.get(DynamicGamesAction.KEY_ARTICLE);
        return article instanceof HashMap ? (HashMap<String, Object>) article : (HashMap<String, Object>) data;
    }

    private static List<HashMap<String, Object>> getPurchaseOptions(HashMap<String, Object> article, String kind) {
        // Reads the value at the key path "<KEY_PURCHASE_OPTIONS>.<kind>"; anything that is not a
        // List, including a missing value, becomes an empty immutable list.
        Object options = Utils.getObjectForKeyPath(article, DynamicGamesAction.KEY_PURCHASE_OPTIONS + "." + kind);
        return options instanceof List ? (List<HashMap<String, Object>>) options : Collections.emptyList();
    }

    // ---------------------------------------------------------------- dialogs

    public void showPurchaseFailedDialog(Context context, String message) {
        // The message shows under a localised purchase-failed title, with the helper delegate
        // handling the close.
        showStatusDialog(context, ExtensionsKt.localize(R.string.purchase_failed), message,
                DialogDelegateSelector.HELPER_DELEGATE);
    }

    public void showLoginFailedDialog(String reason, Context context) {
        // The raw login error is mapped to consumer-facing text before display.
        showStatusDialog(context, ExtensionsKt.localize(R.string.login_failed), UserManager.getConsumerErrorMessage(reason),
                PurchaseDialogClickHandler.purchaseAction);
    }

    public void showSubscribeFailedDialog(Context context, int messageId) {
        // The message id is localised first, then shown like any other subscription failure.
        showSubscriptionFailedDialog(context, ExtensionsKt.localize(messageId));
    }

    public void showSubscriptionFailedDialog(Context context, String message) {
        showStatusDialog(context, ExtensionsKt.localize(R.string.errorDialog_subscriptionFailedTitle), message,
                DialogDelegateSelector.APPLICATION_DELEGATE);
    }

    private void showStatusDialog(Context context, String title, String message, NitroDialog.NitroDialogDelegate delegate) {
        // Without a context no dialog is shown, and callers carry on regardless.
        if (context == null) {
            return;
        }
        // One close button whose id -1 equals DialogInterface.BUTTON_POSITIVE, in horizontal
        // orientation; the delegate decides what closing does.
        new NitroDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_close), -1)
                .setDelegate(delegate)
                .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL)
                .show();
    }

    /**
     * Closes the dialog, then completes the pending click callback.
     */
    static void dismissPurchaseStatusDialog(NitroDialog dialog, int which, Object data, Library.ClickCallback finished) {
        dialog.dismiss();
        Utils.notifyClickCallback(finished);
    }

    /**
     * Same steps as the purchase-status version.
     */
    static void dismissSubscriptionFailedDialog(NitroDialog dialog, int which, Object data, Library.ClickCallback finished) {
        dialog.dismiss();
        Utils.notifyClickCallback(finished);
    }

    /**
     * Same steps as the purchase-status version.
     */
    static void dismissLoginFailedDialog(NitroDialog dialog, int which, Object data, Library.ClickCallback finished) {
        dialog.dismiss();
        Utils.notifyClickCallback(finished);
    }
}
