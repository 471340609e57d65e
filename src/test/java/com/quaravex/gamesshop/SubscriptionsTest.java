package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.managers.GamesApplicationManager;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: subscriptions — buying one through the api flow and seeing it in My subscriptions; insufficient funds, cancel and revert, voucher, the home promo bar. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {

    /** Ben has no subscription; Ana holds a "Games Unlimited" (2001) subscription. */
    private static final String BEN = "34600000002";
    private static final String ANA = "34600000001";
    /** Fran's "Games Unlimited" subscription was bought in the app through the store. */
    private static final String FRAN = "34600000006";

    private BackendServer server;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void aPackageBoughtInMySubscriptionsIsListedThere() throws Exception {
        Activity screen = mySubscriptionsOf(BEN);
        assertTrue(AppRun.texts(screen).contains("You have no subscriptions"));

        screen.findViewById(R.id.packageListItem_buy).performClick();
        AppRun.awaitDialog("Welcome!");
        List<String> bought = server.subscriptions(BEN);
        assertEquals(1, bought.size());
        assertTrue(bought.get(0).endsWith(" ACTIVE"));
        Dialog activation = ShadowDialog.getLatestDialog();
        assertTrue(activation.isShowing());
        assertTrue(AppRun.texts(activation).contains("Welcome!"));
        ((AlertDialog) activation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the screen is built anew from the fetched subscriptions
        AppRun.settleUntil(() -> !AppRun.texts(screen).isEmpty() && screen.findViewById(R.id.subscription_cancelButton) != null, 20000);

        // the screen now lists the subscription with its cancel button
        assertFalse(AppRun.texts(screen).contains("You have no subscriptions"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_cancelButton).getVisibility());
    }

    @Test
    public void insufficientFundsEndInThePausedSubscriptionDialog() throws Exception {
        server.setBalance(BEN, "0.00");
        Activity screen = mySubscriptionsOf(BEN);
        // the buy button's purchase, for the week of online games (0.99, no trial)
        HashMap<String, Object> week = new HashMap<>((HashMap<String, Object>) NitroApplication.getInstance()
                .getFlavorDelegate().getPurchasableSubscriptionTypes().get("2003"));
        GamesApplicationManager.getInstance().purchaseSubscription(screen, null, week, null);
        AppRun.settle(3000);
        assertEquals(List.of(), server.subscriptions(BEN));
        Dialog paused = ShadowDialog.getLatestDialog();
        assertTrue(paused.isShowing());
        assertEquals(List.of("Subscription failed", "Close"), AppRun.texts(paused));
    }

    @Test
    public void anInAppPurchaseLeftUnpaidEndsWithoutASubscription() throws Exception {
        server.setPaymentPlatform("2003", "in_app");
        // in-app billing is on where the API config's enableInAppBilling says so as the managers start
        NitroApplication.getInstance().getSettingsManager().getAPIConfig().addProperty("enableInAppBilling", true);
        GamesApplicationManager.getInstance().initWithApplication(RuntimeEnvironment.getApplication());
        Activity screen = mySubscriptionsOf(BEN);
        HashMap<String, Object> week = new HashMap<>((HashMap<String, Object>) NitroApplication.getInstance()
                .getFlavorDelegate().getPurchasableSubscriptionTypes().get("2003"));
        GamesApplicationManager.getInstance().purchaseSubscription(screen, null, week, null);
        AppRun.settle(3000);
        // the store's purchase flow ended unpaid: nothing reached the server, no activation popup
        assertEquals(List.of(), server.subscriptions(BEN));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void aCancelledSubscriptionCanBeReverted() throws Exception {
        Activity screen = mySubscriptionsOf(ANA);
        screen.findViewById(R.id.subscription_cancelButton).performClick();
        AppRun.settleUntil(() -> List.of("2001 TAGGED_FOR_CANCEL").equals(server.subscriptions(ANA)), 20000);
        assertEquals(List.of("2001 TAGGED_FOR_CANCEL"), server.subscriptions(ANA));

        // left (paused, so it no longer hears the app's events) and opened again, the screen offers to restore it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        Activity reopened = openMySubscriptions(settings);
        assertEquals(List.of("My subscriptions", "Games Unlimited", "€4.99 ", "Status", "Active", "Valid until", "Restore"), row(reopened));
        reopened.findViewById(R.id.subscription_restoreButton).performClick();
        AppRun.settle(2000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settleUntil(() -> AppRun.texts(reopened).contains("Your subscription has been restored."), 10000);
        assertTrue(AppRun.texts(reopened).contains("Your subscription has been restored."));
        assertEquals(List.of("2001 ACTIVE"), server.subscriptions(ANA));
        AppRun.settleUntil(() -> row(reopened).equals(List.of("My subscriptions", "Games Unlimited", "€4.99 ", "Status", "Active", "Cancel")), 20000);
        assertEquals(List.of("My subscriptions", "Games Unlimited", "€4.99 ", "Status", "Active", "Cancel"), row(reopened));
    }

    @Test
    public void aCancelledSubscriptionsRowOffersTheRestoreAtOnce() throws Exception {
        Activity screen = mySubscriptionsOf(ANA);
        screen.findViewById(R.id.subscription_cancelButton).performClick();
        AppRun.settleUntil(() -> row(screen).contains("Restore"), 20000);
        assertEquals(List.of("My subscriptions", "Games Unlimited", "€4.99 ", "Status", "Active", "Valid until", "Restore"), row(screen));
        // the confirmation that the cancel succeeded
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog()).contains("Subscription cancelled"));
    }

    @Test
    public void aVoucherRedeemedInItsPopupActivatesItsSubscription() throws Exception {
        Activity screen = mySubscriptionsOf(BEN);
        // the settings row opens the voucher popup
        AppRun.tap(settings.getWindow().getDecorView(), "Redeem a voucher");
        AppRun.settle(1000);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(popup).contains("Redeem a voucher"));
        ((TextView) popup.findViewById(R.id.et_voucher_input)).setText("WELCOME2026");
        ((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.awaitDialog("Voucher redeemed");
        assertEquals(List.of("2001 ACTIVE"), server.subscriptions(BEN));
        Dialog activation = ShadowDialog.getLatestDialog();
        assertTrue(activation.isShowing());
        assertTrue(AppRun.texts(activation).contains("Voucher redeemed"));
    }

    @Test
    public void aSubscriptionDeclinedInItsActivationPopupIsRefunded() throws Exception {
        Activity screen = mySubscriptionsOf(BEN);
        // the week of online games (0.99, no trial), bought as its buy button buys it
        HashMap<String, Object> week = new HashMap<>((HashMap<String, Object>) NitroApplication.getInstance()
                .getFlavorDelegate().getPurchasableSubscriptionTypes().get("2003"));
        GamesApplicationManager.getInstance().purchaseSubscription(screen, null, week, null);
        AppRun.awaitDialog("Cancel and refund");
        assertEquals(List.of("2003 ACTIVE"), server.subscriptions(BEN));
        Dialog activation = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(activation).contains("Cancel and refund"));
        ((AlertDialog) activation).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.awaitDialog("Refunded");
        assertEquals(List.of("2003 CANCELED"), server.subscriptions(BEN));
        Dialog refunded = ShadowDialog.getLatestDialog();
        assertTrue(refunded.isShowing());
        assertTrue(AppRun.texts(refunded).toString(), AppRun.texts(refunded).contains("Refunded"));
    }

    @Test
    public void aSubscriptionBoughtInTheStoreIsManagedThere() throws Exception {
        // signed in (auto-login, which the in-app billing flow skips), then in-app billing on as the API config says
        Activity first = mySubscriptionsOf(FRAN);
        NitroApplication.getInstance().getSettingsManager().getAPIConfig().addProperty("enableInAppBilling", true);
        GamesApplicationManager.getInstance().initWithApplication(RuntimeEnvironment.getApplication());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        Activity screen = openMySubscriptions(settings);
        TextView manage = screen.findViewById(R.id.subscription_cancelButton);
        assertEquals("Manage subscription", manage.getText().toString());
        manage.performClick();
        AppRun.settle(500);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + screen.getPackageName(), store.getDataString());
    }

    @Test
    public void anUnknownVoucherShowsTheVoucherError() throws Exception {
        mySubscriptionsOf(BEN);
        AppRun.tap(settings.getWindow().getDecorView(), "Redeem a voucher");
        AppRun.settle(1000);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.et_voucher_input)).setText("NOSUCHCODE");
        ((AlertDialog) popup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(3000);
        assertEquals(List.of(), server.subscriptions(BEN));
        // the popup stays open with the voucher error under its field
        assertTrue(popup.isShowing());
        assertTrue(AppRun.texts(popup).contains("No voucher was found for this code."));
    }

    @Test
    public void theHomePromoBarSubscribes() throws Exception {
        server.setNetworkMsisdn(BEN);
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        AppRun.texts(home); // lays the screen out
        RenderableSubscriptionPromoBar bar = AppRun.find(home.getWindow().getDecorView(), RenderableSubscriptionPromoBar.class);
        assertNotNull(AppRun.textView(bar, "Online Games Week"));
        AppRun.tap(bar, "Subscribe");
        AppRun.awaitDialog("Welcome!");
        // the plan that the bar shows
        assertEquals(List.of("2003 ACTIVE"), server.subscriptions(BEN));
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog()).contains("Welcome!"));
    }

    /** Signs the user in through auto-login and opens My subscriptions from the settings screen of the home drawer. */
    /** The screen's texts, the day of the end date left out (it moves with the clock). */
    private static List<String> row(Activity screen) {
        List<String> texts = AppRun.texts(screen);
        texts.replaceAll(text -> text.startsWith("Valid until ") ? "Valid until" : text);
        return texts;
    }

    private Activity mySubscriptionsOf(String msisdn) throws Exception {
        server.setNetworkMsisdn(msisdn);
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        settings = AppRun.openFromDrawer(home, "Settings");
        return openMySubscriptions(settings);
    }

    /** Opens My subscriptions with its settings row, once its calls have answered and it shows its rows. */
    private static Activity openMySubscriptions(Activity settings) throws Exception {
        Activity screen = AppRun.tapToOpen(settings, "My subscriptions");
        AppRun.settle(1000);
        AppRun.settleUntil(() -> !AppRun.texts(screen).isEmpty(), 20000);
        return screen;
    }
}
