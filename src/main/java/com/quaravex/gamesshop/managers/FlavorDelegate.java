/*
 * Supplies this games flavor's answers to the FlavorDelegation hooks. These cover the content
 * types it counts, the allowed signing fingerprints, the error and not-available views shown in
 * place of failed content, splash, back-button and loading-indicator styling, and the rules for
 * article availability and subscription buttons. The views it builds take their context and parent
 * from the Refreshable passed in, and their texts from LocalizationManager or the context's
 * resources. Every method from initCrashlytics onward only calls the interface default.
 */
package com.quaravex.gamesshop.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleOwner;

import co.uk.infomedia.humley.orangejuegos.R;

import com.google.android.material.appbar.AppBarLayout;
import com.quaravex.gamesshop.activities.RenderableFullscreenVideoActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.FlavorDelegation;
import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.templates.DynamicButton;
import com.quaravex.nitro.templates.DynamicTextView;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.tools.OperationCallback;
import com.quaravex.nitro.tools.Utils;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import player.SignatureHashes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class FlavorDelegate implements FlavorDelegation {
    @Override
    public String getSubscriptionDeactivationPopupNegativeButton() {
        return FlavorDelegation.super.getSubscriptionDeactivationPopupNegativeButton();
    }

    @Override
    public String getUpgradeSubscriptionId() {
        // Callers receive null here, so this flavor reports no upgrade subscription id.
        return null;
    }

    @Override
    public boolean includeInactiveSubscriptions() {
        return true;
    }


    /**
     * Built once in the constructor and wrapped read-only, so every caller gets the same list, and
     * any attempt to change it throws UnsupportedOperationException.
     */
    private final List<String> contentTypes;

    public FlavorDelegate() {
        List<String> tempContentTypes = new ArrayList<>();
        tempContentTypes.add("GAME");
        tempContentTypes.add("ONLINE_GAME");
        tempContentTypes.add("CLOUD_GAME");

        contentTypes = Collections.unmodifiableList(tempContentTypes);
    }



    @Override
    public HashSet<String> getAllowedSignaturesSHA256() {
            // A fresh HashSet is made on each call from the same fingerprint array that
            // WrapperDataRequestActivity checks, so a caller changing the returned set leaves
            // later calls unaffected.
            return new HashSet<>(Arrays.asList(SignatureHashes.ALLOWED_SHA256));

    }

    @Override
    public List<String> getAppContingentContentTypes() {
        return contentTypes;
    }



    @Override
    public View getConfigurableFailedView(Refreshable refreshable, Runnable retryOnClickListener) {
        // Starts from getDefaultFailedView. When a view comes back, it overwrites the error label
        // and the Try again button with localized texts and makes the button run
        // retryOnClickListener. A null default view is returned as null.
        View errorView = getDefaultFailedView(refreshable, retryOnClickListener);
        if(errorView != null){
            TextView errorLabel = errorView.findViewById(R.id.networkError_errorLabel);
            errorLabel.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.networkErrorActivity_message));

            Button button = errorView.findViewById(R.id.networkErrorActivity_tryAgainButton);
            // The button text id comes from the nitro library's R, while the label id above comes
            // from this app's R.
            button.setText(LocalizationManager.getInstance().getTranslatedStringById(com.quaravex.nitro.R.string.networkErrorActivity_tryAgainButton));
            button.setOnClickListener(v -> retryOnClickListener.run());
        }

        return errorView;
    }

    @Override
    public View getDefaultFailedView(Refreshable refreshable, Runnable retryOnClickListener) {
        // The refresh view also serves as the parent for inflation, so it must be a ViewGroup or
        // the cast below fails.
        Context context = refreshable.getRefreshView().getContext();

        ViewGroup parent = (ViewGroup) refreshable.getRefreshView();

        // A game details screen gets the not-available layout, whose back button finishes that
        // screen. Its texts come from context.getString rather than from LocalizationManager.
        if(refreshable instanceof RenderableGamesDetailsActivity) {
            View view = Utils.loadView(context, parent, R.layout.item_not_available);
            if (view != null) {
                DynamicTextView textView = view.findViewById(R.id.item_not_available_text);
                textView.setContent(context.getString(R.string.game_itemNotAvailable));

                DynamicButton button = view.findViewById(R.id.back_button);
                button.setContent(context.getString(R.string.game_backButton));

                button.setOnClickListener(v -> ((Activity) refreshable).finish());

            }
            return view;
        } else {
            View view = null;
            // Every other Refreshable gets the network error layout; the toolbar part below is
            // only set up when the Refreshable is a RenderableActivity.
            view = Utils.loadView(context, parent, R.layout.activity_network_error);
            // The layout's Exit names NetworkErrorActivity's handler, which the screen showing this
            // view lacks; here only Try again applies.
            view.findViewById(R.id.networkErrorActivity_exitButton).setVisibility(View.GONE);
            if(refreshable instanceof RenderableActivity) {
                // Attach creation refresh view contents with a toolbar with the back button
                AppBarLayout appBarLayout = view.findViewById(R.id.appbar);
                // The null check lets a layout without an appbar skip the toolbar setup.
                if (appBarLayout != null) {
                    appBarLayout.setVisibility(View.VISIBLE);
                    Toolbar toolbar = view.findViewById(R.id.toolbar);
                    // A zero inset puts the title right next to the back arrow instead of after
                    // the default gap.
                    toolbar.setContentInsetStartWithNavigation(0);
                    ((RenderableActivity) refreshable).setSupportActionBar(toolbar);
                    ((RenderableActivity) refreshable).showBackButton();

                    Utils.applyFont(toolbar, context.getString(R.string.TOOLBAR_FONT));
                }
            }

            return view;

        }
    }

    @Override
    public Drawable getDialogBackground(Dialog dialog) {
        // The dialog argument is not used; the drawable comes from whichever activity is current,
        // so a current activity has to exist when this is called.
        return NitroApplication.getCurrentActivity().getResources().getDrawable(R.drawable.dialog_background);
    }

    @Override
    public boolean isArticleAvailable(HashMap<String, Object> article){
        // On top of the default rule, an article counts as unavailable while a subscription is
        // suspended.
        return FlavorDelegation.super.isArticleAvailable(article) && !ArticleState.hasSuspendedSubscription();
    }

    @Override
    public boolean isArticleAvailableWithActiveSubscription(HashMap<String, Object> article){
        // Dispatches to this class's isArticleAvailable, so the suspended-subscription rule is
        // checked both there and by the second test here.
        return isArticleAvailable(article) && !ArticleState.hasSuspendedSubscription();
    }

    @Override
    public void onSplashScreenShown(RenderableActivity splashActivity, Runnable appOperation) {
        ImageView textImage = splashActivity.findViewById(R.id.splash_TextImage);
        ImageView logoImage = splashActivity.findViewById(R.id.splash_logoImage);

        // With single_splash_image true, both images get getVisibilityValue(false), otherwise
        // getVisibilityValue(true); each ternary is just the negated flag.
        boolean isSingleSplashImage = splashActivity.getResources().getBoolean(R.bool.single_splash_image);
        textImage.setVisibility(Utils.getVisibilityValue(isSingleSplashImage ? false : true));
        logoImage.setVisibility(Utils.getVisibilityValue(isSingleSplashImage ? false : true));
        // The app operation starts right away within this call, with no wait for the splash.
        appOperation.run();
    }

    @Override
    public void setSubscriptionCardButtonTitle(DynamicButton subscribeButton) {
        // The label is replaced by the more info text only when in-app purchase is unsupported;
        // otherwise the button keeps the label it already has.
        if (!GamesApplicationManager.getInstance().canSupportInAppPurchase()) {
            subscribeButton.setContent(com.quaravex.nitro.R.string.more_info);
        }
    }

    @Override
    public boolean showSubscriptionPackages() {
        // Packages are shown when the subscribed flag is unknown (null) or false. Testing null
        // first keeps the Boolean unboxing from throwing.
        return NitroApplication.getInstance().getSettingsManager().subscribed.value() == null || !NitroApplication.getInstance().getSettingsManager().subscribed.value();
    }

    @Override
    public void stylizeActionBarBackButton(RenderableActivity activity, Object backIcon) {
        // Without an icon there is nothing to tint, so nothing is done.
        if(backIcon != null) {
            // Holds a color resource id, not a color value. Any activity not listed keeps this
            // default; for example, a RenderableFullscreenVideoActivity gets
            // back_button_color_fullscreen_video_player.
            int color = R.color.back_button_color;

            if (activity instanceof RenderableGamesDetailsActivity) {
                color = R.color.back_button_color_game_details;
            } else if (activity instanceof RenderableFullscreenVideoActivity) {
                color = R.color.back_button_color_fullscreen_video_player;
            } else if (activity instanceof RenderableGameArtworksActivity) {
                color = R.color.back_button_color_artworks;
            }

            Utils.setColorFilter(backIcon, color);
        }
    }

    @Override
    public void stylizeLoadingIndicator(ProgressBar loadingIndicator) {
        if(loadingIndicator != null){
            CircularProgressDrawable drawable = new CircularProgressDrawable(loadingIndicator.getContext());
            // getDimension returns the dimension already converted to pixels, the unit that
            // setStrokeWidth takes.
            float thickness = loadingIndicator.getResources().getDimension(R.dimen.loading_indicator_thickness);
            // The drawable is invalidated before it is attached to the ProgressBar.
            drawable.setStrokeWidth(thickness);
            loadingIndicator.setIndeterminateDrawable(drawable);
            // The tint is applied after the new drawable has been set as the indeterminate
            // drawable.
            Utils.setIndeterminateProgressTint(loadingIndicator, R.color.progressBar_indeterminate);
        }
    }


    /**
     * From here to the end, each override only calls the FlavorDelegation default, so this flavor
     * keeps the default behavior for these hooks. A flavor-specific change belongs in the matching
     * method.
     */
    @Override
    public void initCrashlytics() {
        FlavorDelegation.super.initCrashlytics();
    }

    @Override
    public boolean isRootCheckEnabled() {
        return FlavorDelegation.super.isRootCheckEnabled();
    }

    @Override
    public boolean isEvtetraPayNgSupported() {
        return FlavorDelegation.super.isEvtetraPayNgSupported();
    }

    @Override
    public boolean isMultiTenantEnabled() {
        return FlavorDelegation.super.isMultiTenantEnabled();
    }

    @Override
    public boolean isInAppSubscriptionRestoreEnabled() {
        return FlavorDelegation.super.isInAppSubscriptionRestoreEnabled();
    }

    @Override
    public boolean getNetworkStateBroadcastEnabled() {
        return FlavorDelegation.super.getNetworkStateBroadcastEnabled();
    }

    @Override
    public boolean isSignatureVerificationEnabled() {
        return FlavorDelegation.super.isSignatureVerificationEnabled();
    }

    @Override
    public boolean isOfflineModeEnabled() {
        return FlavorDelegation.super.isOfflineModeEnabled();
    }

    @Override
    public HashMap getPurchasableSubscriptionTypes() {
        return FlavorDelegation.super.getPurchasableSubscriptionTypes();
    }

    @Override
    public void getClientToken() {
        FlavorDelegation.super.getClientToken();
    }

    @Override
    public int getClientTokenSync() {
        return FlavorDelegation.super.getClientTokenSync();
    }

    @Override
    public String getDeveloperStructure() {
        return FlavorDelegation.super.getDeveloperStructure();
    }

    @Override
    public void getDeviceId(OperationCallback callback) {
        FlavorDelegation.super.getDeviceId(callback);
    }

    /**
     * Both getLocale overloads, with or without a base Locale, defer to the defaults.
     */
    @Override
    public Locale getLocale(String languageString) {
        return FlavorDelegation.super.getLocale(languageString);
    }

    @Override
    public Locale getLocale(Locale locale, String languageString) {
        return FlavorDelegation.super.getLocale(locale, languageString);
    }

    @Override
    public void loadRenderableWebView(RenderableWebView webView, String url) {
        FlavorDelegation.super.loadRenderableWebView(webView, url);
    }

    @Override
    public void prepareCloudGame(Context context, HashMap appler) {
        FlavorDelegation.super.prepareCloudGame(context, appler);
    }

    @Override
    public void publishCIMEvent(String cimEventName, HashMap eventObject, LifecycleOwner owner) {
        FlavorDelegation.super.publishCIMEvent(cimEventName, eventObject, owner);
    }

    @Override
    public void setSubscriptionStatusButton(HashMap subscriptionApler, View subscribeButton) {
        FlavorDelegation.super.setSubscriptionStatusButton(subscriptionApler, subscribeButton);
    }

    @Override
    public void setupSubscriptionBuyButton(Button subscribeButton, HashMap sub) {
        FlavorDelegation.super.setupSubscriptionBuyButton(subscribeButton, sub);
    }

    @Override
    public void setPackageImage(HashMap gameTypeApler, View imageView) {
        FlavorDelegation.super.setPackageImage(gameTypeApler, imageView);
    }

    @Override
    public void setSubscriptionImage(HashMap gameTypeApler, View imageView) {
        FlavorDelegation.super.setSubscriptionImage(gameTypeApler, imageView);
    }

    @Override
    public void initDtoPurchaseOption(HashMap item) {
        FlavorDelegation.super.initDtoPurchaseOption(item);
    }

    @Override
    public void restoreSubscription(Context context, String subscriptionType) {
        FlavorDelegation.super.restoreSubscription(context, subscriptionType);
    }

    @Override
    public void showDeviceRootedDialog(Activity activity) {
        FlavorDelegation.super.showDeviceRootedDialog(activity);
    }

    @Override
    public void putLcmLoginExtraQueryParams(HashMap extraQueryParams) {
        FlavorDelegation.super.putLcmLoginExtraQueryParams(extraQueryParams);
    }

    @Override
    public void trackSearchResults(String type, HashMap itemState, ArrayList itemList) {
        FlavorDelegation.super.trackSearchResults(type, itemState, itemList);
    }

    @Override
    public void appendExtraDataToActivityIntent(Intent extra, Context context, String screenName, HashMap screenState, Class activity) {
        FlavorDelegation.super.appendExtraDataToActivityIntent(extra, context, screenName, screenState, activity);
    }

    @Override
    public void startPlayCloudGame(Context context, HashMap item, View view) {
        FlavorDelegation.super.startPlayCloudGame(context, item, view);
    }

    /**
     * Building the game details URL also stays on the default, with the Observing argument passed
     * through unchanged.
     */
    @Override
    public void buildGameDetailsUrl(Context context, String articleId, Observing activity) {
        FlavorDelegation.super.buildGameDetailsUrl(context, articleId, activity);
    }
}
