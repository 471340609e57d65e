/*
 * Hosts the home screen: it renders the home structure from a URL, tracks when that root structure
 * has finished rendering, and moves focus between the first focus-handling child view and nothing
 * as dialogs open and close or the screen pauses and resumes. At creation it chains the promo,
 * terms check, GDPR and new-offer popups, and it watches user actions to raise the opt-in
 * notification popup. On each resume it handles a popup key delivered in the intent once data has
 * loaded, and schedules a push opt-in popup whose eligibility comes from precedence-sorted
 * intervals in client config, a show counter and a minimum gap since the last show.
 */
package com.quaravex.gamesshop.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.managers.GamesUserManager;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tutorial.EnableTutorialEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MainActivity extends RenderableActivity {

    public static final String PROMO_POPUP = "promoPopup";
    /**
     * Keys read from each interval map in the pushOptInIntervals client config array.
     */
    private static final String KEY_OPT_IN_PRECEDENCE = "precedence";
    private static final String KEY_OPT_IN_TIMES_TO_SHOW = "timesToShow";
    private static final String KEY_OPT_IN_GAP_BETWEEN_SHOWS = "gapBetweenShows";
    /**
     * Fallback delay, in seconds, before the push opt-in popup when client config gives no
     * pushOptInPopupDelay.
     */
    private static final int DEFAULT_PUSH_OPT_IN_POPUP_DELAY = 0;

    /**
     * Structure URL of the home structure; onRenderCallback compares rendered structure names
     * against it to detect the end of rendering.
     */
    private String rootStructureName;
    private ViewGroup contentView;
    private Focusable currentViewInFocus;
    /**
     * Set once the root structure has rendered; focus is only restored on resume or dialog
     * dismissal once this is true.
     */
    private boolean renderingFinished;
    /**
     * True after the first refresh callback; until then onResume leaves push notification extras
     * for that callback to handle.
     */
    public boolean isDataLoad = false;
    /**
     * Delays the push opt-in popup; onPause removes the pending runnable so it cannot fire while
     * the screen is paused.
     */
    public Handler popupsHandler = new Handler();
    public Runnable pushOptInPopupRunnable = () -> showPushOptInPopup();

    /**
     * Picks the interval the current opt-in show counter falls into: each interval covers
     * timesToShow consecutive counter values in sorted order, and -1 covers all remaining ones.
     * With timesToShow 2, 3, -1, counter 0 or 1 gives the first, 2 to 4 the second (4 > 5 - 1 is
     * false), and 5 or more the third. Returns null for a null list, or when no -1 interval exists
     * and the counter has passed every range.
     */
    private HashMap<String, Object> getApplicableInterval( ArrayList<HashMap<String, Object>> sortedIntervals ) {

        if (sortedIntervals == null) {
            return null;
        }

        HashMap<String, Object> applicableInterval = null;

        Integer counter = NitroApplication.getInstance().getSettingsManager().pushOptInCounter.value();
        int cumulativeInterval = 0;

        for (HashMap<String, Object> interval : sortedIntervals) {

            int timesToShow = Integer.parseInt( interval.get( KEY_OPT_IN_TIMES_TO_SHOW ).toString() );

            if (timesToShow != -1) {// -1 means endless
                cumulativeInterval += timesToShow;
                if (counter > cumulativeInterval - 1) {// only one decrement since, index starts from 1
                    continue;
                }
            }

            applicableInterval = interval;
            break;
        }

        return applicableInterval;
    }

    /**
     * Shows the popup named by popupKey in the intent's extras data, then removes the data extra
     * so a later resume does not show it again. When there is no extras data nothing is shown and
     * nothing is removed.
     */
    private void handlePushNotification() {
        HashMap<String, Object> data = Utils.getExtrasData( this );

        if (data == null) {
            return;
        }
        String popupKey = (String) data.get( "popupKey" );
        if (!TextUtils.isEmpty( popupKey )) {
            GamesUserManager.getInstance().showPopup( this, popupKey );
        }

        getIntent().removeExtra( "data" );
    }

    /**
     * Marks the activity focused and hands focus to the first direct child of the content view
     * that is a Renderable with focus handling enabled; that view is cast to Focusable, so it must
     * implement both. If no child qualifies, onNewFocusCaptured is not called.
     */
    private void notifyFocusCaptured() {
        setInFocus( true );
        for (int i = 0; i < contentView.getChildCount(); i++) {
            View view = contentView.getChildAt( i );

            if (view instanceof Renderable
                    && ( (Renderable) view ).isFocusHandlingEnabled()) {

                onNewFocusCaptured( (Focusable) view );
                break;
            }
        }
    }

    /**
     * Marks the activity unfocused and clears the focused view by passing null.
     */
    private void notifyFocusLost() {
        setInFocus( false );
        onNewFocusCaptured( null );
    }

    private void onActivityRenderingFinished() {
        renderingFinished = true;
        notifyFocusCaptured();
    }

    // Rendering is finished once the root structure has been rendered
    private void onRenderCallback( Object data ) {
        // Only JsonObject payloads carrying a name key are checked; any other payload, or another
        // structure's name, leaves renderingFinished unchanged.
        if (data instanceof JsonObject) {
            JsonElement name = Utils.getObjectForKeyPath( (JsonObject) data, "name" );
            if (name == null) {
                return;
            }
            if (Objects.equals( name.getAsString(), rootStructureName )) {
                onActivityRenderingFinished();
            }
        }
    }

    /**
     * Lists only the home structure id, through an anonymous ArrayList subclass filled in its
     * initializer.
     */
    public ArrayList<String> getStructureIds() {
        return new ArrayList<String>() {{
            add( Utils.getStructureId( com.quaravex.nitro.R.string.structure_home_id ) );
        }};
    }

    @Override
    public String getScreenTitle() {
        return LocalizationManager.getInstance().getTranslatedStringById( R.string.main_title );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The layout must be set before the content view is looked up below.
        setContentView( R.layout.activity_main );

        //Find root structure
        rootStructureName = Utils.getStructureUrl( getString( com.quaravex.nitro.R.string.structure_home_id ) );

        // Its direct children are what notifyFocusCaptured scans for a focus-handling view.
        contentView = findViewById( android.R.id.content );

        initDynamicRenderer();

        // Registered as current activity before the popups are shown; the user action observer
        // below also reads the current activity when it opens the opt-in popup.
        NitroApplication.setCurrentActivity( this );
        showPopups();

        boolean shouldIncludeData = NitroApplication.getInstance().getSettingsManager().isFeatureEnabled( "includeDataOnMainActivity", true );

        // The refresh callback marks data as loaded, then handles any push notification popup key,
        // then checks whether the root structure is what just rendered.
        refreshWithURL( Utils.getStructureUrl( "structureref", getString( com.quaravex.nitro.R.string.structure_home_id ) ), shouldIncludeData, data -> {
            isDataLoad = true;
            handlePushNotification();
            onRenderCallback( data );
        } );

        // Raises the opt-in notification popup when the action count reaches exactly
        // maxUserActionsCount (client config, default 2) and that popup has not appeared yet;
        // counts above the limit do not trigger it.
        NitroApplication
                .getInstance().getSettingsManager().userAction
                .observe( this, null, userActionParameter -> {

                    boolean shouldPerformAction = userActionParameter.getShouldPerformAction();

                    boolean isPopupAppeared = NitroApplication.getInstance().getSettingsManager().isOptInNotificationPopupAppeared.value();

                    int maxUserActionsCount = Integer.parseInt( Utils.getValueFromClientConfig( "maxUserActionsCount", "2" ).toString() );

                    if (shouldPerformAction) {
                        if (userActionParameter.getUserActionCount() == maxUserActionsCount && !isPopupAppeared) {
                            NitroApplication.getInstance().getApplicationManager().showOptInNotificationPopup( NitroApplication.getCurrentActivity(), false );
                        }
                    }
                } );
    }

    @Override
    public void onDestroy() {
        // Cleared on destroy so later launches are no longer treated as the first.
        GamesSettingsManager.getInstance().isFirstAppLaunch.setValue( false );
        super.onDestroy();
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        super.onDismiss( dialog );

        // A dismissed dialog gives focus back to the content, but only after the root structure
        // has rendered.
        if (renderingFinished) {
            notifyFocusCaptured();
        }
    }

    @Override
    public void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // Replacing the stored intent lets handlePushNotification on the following resume read the
        // new extras.
        setIntent( intent );
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus is dropped and any pending opt-in popup cancelled; onResume schedules it again if
        // it is still eligible.
        notifyFocusLost();
        popupsHandler.removeCallbacks( pushOptInPopupRunnable );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Before the first load the refresh callback handles the extras instead.
        if (isDataLoad) {
            handlePushNotification();
        }

        if (isPushOptInPreconditionsMet()) {
            // The delay is read in seconds as a string and converted, so "5" becomes 5000 ms; the
            // runnable checks the preconditions again when it fires.
            String pushOptInPopupDelay = String.valueOf( DEFAULT_PUSH_OPT_IN_POPUP_DELAY );
            int delay = Integer.parseInt( NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig( "pushOptInPopupDelay", pushOptInPopupDelay ) );
            popupsHandler.postDelayed( pushOptInPopupRunnable,
                    TimeUnit.SECONDS.toMillis( delay ) );
        }

        if (renderingFinished) {
            notifyFocusCaptured();
        }
    }

    @Override
    public void onShow( DialogInterface dialog ) {
        super.onShow( dialog );
        // An open dialog takes focus away from the content views.
        notifyFocusLost();
    }

    /**
     * Orders intervals by ascending precedence and moves the one with precedence -1 to the end,
     * mutating and returning the given list. Example: precedences 3, -1, 1 become 1, 3, -1. The
     * swap loop compares each position with every later one and swaps when the later precedence is
     * smaller.
     */
    private ArrayList<HashMap<String, Object>> sortIntervalsByPrecedence( ArrayList<HashMap<String, Object>> intervals ) {

        if (intervals == null) {
            return null;
        }

        HashMap<String, Object> lowestPrecedenceInterval = null;

        for (HashMap<String, Object> interval : intervals) {
            if (Integer.parseInt( interval.get( KEY_OPT_IN_PRECEDENCE ).toString() ) == -1) {
                lowestPrecedenceInterval = interval;
            }
        }

        if (lowestPrecedenceInterval != null) {
            intervals.remove( lowestPrecedenceInterval );
        }

        for (int i = 0; i < intervals.size(); i++) {

            for (int j = i + 1; j < intervals.size(); j++) {

                int ithPrecedence = Integer.parseInt( intervals.get( i ).get( KEY_OPT_IN_PRECEDENCE ).toString() );
                int jthPrecedence = Integer.parseInt( intervals.get( j ).get( KEY_OPT_IN_PRECEDENCE ).toString() );

                if (jthPrecedence < ithPrecedence) {
                    HashMap<String, Object> temp = intervals.get( i );
                    intervals.set( i, intervals.get( j ) );
                    intervals.set( j, temp );
                }
            }
        }

        if (lowestPrecedenceInterval != null) {
            intervals.add( lowestPrecedenceInterval );
        }

        return intervals;
    }

    /**
     * Decides whether the push opt-in popup may show: not when the push option is already on, not
     * when no interval applies, and otherwise only for a signed-in, unsubscribed user once the
     * interval's gap has passed.
     */
    public boolean isPushOptInPreconditionsMet() {
        Object pushNotificationOption = NitroApplication.getInstance().getSettingsManager().pushNotificationOption.value();

        if (Utils.getBooleanValue( pushNotificationOption, false )) {
            return false;
        }

        boolean isSubscribedUser = NitroApplication.getInstance().getSettingsManager().subscribed.value();
        boolean isSignedInUser = NitroApplication.getInstance().getSettingsManager().signedIn.value();
        // Intervals come from the pushOptInIntervals JSON array in client config and are sorted
        // before the counter is matched against them.
        ArrayList<HashMap<String, Object>> intervals = Utils.toArrayList( Utils.toJsonArray( NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig( "pushOptInIntervals", null ) ) );

        intervals = sortIntervalsByPrecedence( intervals );

        HashMap<String, Object> applicableInterval = getApplicableInterval( intervals );

        if (applicableInterval == null) {
            return false;
        }

        // gapBetweenShows is configured in hours, so 24 becomes 86,400,000 ms.
        long gapBetweenShows = TimeUnit.HOURS.toMillis( Integer.parseInt( applicableInterval.get( KEY_OPT_IN_GAP_BETWEEN_SHOWS ).toString() ) );

        // A last show time at or below the gap, such as 0, counts as never shown; otherwise the
        // time since the last show must reach the gap.
        long optInPopupLastShowTime = GamesSettingsManager.getInstance().optInPopupLastShowTime.value();

        // verify the timeout between two appearances of the popup
        boolean showPopup = optInPopupLastShowTime <= gapBetweenShows
                || System.currentTimeMillis() - optInPopupLastShowTime >= gapBetweenShows;

        return !isSubscribedUser && isSignedInUser && showPopup;
    }

    /**
     * Runs from the delayed handler, so the preconditions are checked again in case state changed
     * during the delay. The counter and last show time are updated before the popup opens, so the
     * next check already counts this show.
     */
    public void showPushOptInPopup() {

        if (!isPushOptInPreconditionsMet()) {
            return;
        }

        HashMap<String, Object> popupConfigurations = NitroApplication.getInstance().getUserManager().getPopupConfigurations( "pushOptInPopup" );

        NitroApplication.getInstance().getSettingsManager().incrementPushOptInCounter();
        GamesSettingsManager.getInstance().optInPopupLastShowTime.setValue( System.currentTimeMillis() );

        UserManager.PopupClickCallback popupClickCallback = new UserManager.PopupClickCallback() {
            @Override
            public void onPositiveButtonClick( NitroDialog dialog ) {

                // The positive button follows the popup configuration's buttonClickUrl.
                Library.handleClick( MainActivity.this, dialog.getButton( DialogInterface.BUTTON_POSITIVE ), "buttonClickUrl", popupConfigurations );

            }

            @Override
            public void onNegativeButtonClick( NitroDialog dialog ) {
                // The negative button only closes the popup, which showPopup already does.
            }
        };

        NitroApplication.getInstance().getUserManager().showPopup( this, "pushOptInPopup", false, popupClickCallback );

    }


    /**
     * Either button records the GDPR popup as shown and then chains to the new offer popup;
     * declining also turns off analytics and crash reports and stores a pending push notification
     * option of false.
     */
    private void showGdprPopup() {
        NitroApplication
                .getInstance()
                .getUserManager()
                .showPopup( this, "gdprPopup", false, NitroDialog.ButtonOrientation.HORIZONTAL, null, new UserManager.PopupClickCallback() {
                    @Override
                    public void onNegativeButtonClick( NitroDialog dialog ) {

                        NitroApplication.getInstance().getSettingsManager().gdprPopupWasShown.setValue( true );

                        NitroApplication.getInstance().getSettingsManager().setSendAnalyticsReportValue( false );
                        NitroApplication.getInstance().getSettingsManager().sendCrashReports.setValue( false );
                        NitroApplication.getInstance().getSettingsManager().storePendingPushNotificationOption( false );

                        showNewOfferPopup();
                    }

                    @Override
                    public void onPositiveButtonClick( NitroDialog dialog ) {
                        NitroApplication.getInstance().getSettingsManager().gdprPopupWasShown.setValue( true );

                        showNewOfferPopup();
                    }
                } );
    }

    /**
     * Shows the new offer popup only when its configuration exists and the showNewOfferPopup
     * client config flag, default "false", is enabled; the negative button dismisses it and the
     * positive one follows buttonClickUrl.
     */
    private void showNewOfferPopup() {

        HashMap<String, Object> popupConfigurations = NitroApplication.getInstance().getUserManager().getPopupConfigurations( "newOfferPopup" );

        boolean showNewOfferPopupFlag = ClientConfigFlags
                .isClientConfigEnabled( "showNewOfferPopup", "false" );

        if (popupConfigurations != null && showNewOfferPopupFlag) {

            UserManager.PopupClickCallback popupClickCallback = new UserManager.PopupClickCallback() {
                @Override
                public void onNegativeButtonClick( NitroDialog dialog ) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveButtonClick( NitroDialog dialog ) {
                    Library.handleClick( MainActivity.this, dialog.getButton( DialogInterface.BUTTON_POSITIVE ), "buttonClickUrl", popupConfigurations );
                }
            };

            NitroApplication.getInstance().getUserManager().showPopup( this, "newOfferPopup", true, popupClickCallback );
        }
    }

    @Override
    public boolean hasTutorialOverlay() {
        return true;
    }

    /**
     * Signed-in state, subscription and the GDPR flag treat a null value as false. Signed-in
     * subscribers who have not cancelled get a terms and conditions version check; signed-out
     * users get the promo popup when showPromoPopup (default "true") is set and in-app purchase is
     * supported. Then the GDPR popup runs if enabled and not yet shown, chaining to the new offer
     * popup; otherwise the new offer popup is shown directly.
     */
    private void showPopups() {
        boolean isUserLoggedIn = GamesSettingsManager.getInstance().signedIn.value() != null && GamesSettingsManager.getInstance().signedIn.value();
        boolean isUserSubscribed = GamesSettingsManager.getInstance().subscribed.value() != null && GamesSettingsManager.getInstance().subscribed.value();
        boolean gdprPopupWasShown = GamesSettingsManager.getInstance().gdprPopupWasShown.value() != null && GamesSettingsManager.getInstance().gdprPopupWasShown.value();

        if (isUserLoggedIn) {
            if (isUserSubscribed && !GamesUserManager.getInstance().hasCanceledSubscription()) {
                GamesUserManager.getInstance().checkTermsAndConditionsVersion();
            }
        } else {
            boolean showPopupFlag = Utils.isTrue( Utils.getValueFromClientConfig( "showPromoPopup", "true" ) );
            if (showPopupFlag && GamesApplicationManager.getInstance().canSupportInAppPurchase()) {
                showPromoPopup();
            }
        }

        boolean showGdprPopup = ClientConfigFlags.isClientConfigEnabled( "showGdprPopup", "false" );

        if (!gdprPopupWasShown && showGdprPopup) {
            showGdprPopup();
        }
        else {
            showNewOfferPopup();
        }
    }

    /**
     * Disables the tutorial through an event before the overlay subscription popup opens.
     */
    private void showPromoPopup() {
        //Notify the TutorialOverlay when tutorial is disabled/dismissed from promo popup
        EventBus.getDefault().post( new EnableTutorialEvent( false ) );
        GamesUserManager.getInstance().subscribeFromOverlayPopup( this, true );
    }
}
