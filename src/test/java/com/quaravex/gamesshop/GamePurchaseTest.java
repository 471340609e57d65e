package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.nitro.NitroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.BackendServer;

/**
 * Job: buying a game — with a credit of the user's subscription, or with wallet money on the server's payment page.
 * For a user who shares usage data the purchase reaches the served analytics clients (GTM, CleverTap), and no client
 * fails on it (an exception on the publishing thread ends the app on a device).
 */
@RunWith(RobolectricTestRunner.class)
public class GamePurchaseTest {

    private static final String PURCHASE_EVENT = "Purchase - purchase article success";

    private BackendServer server;
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void aGameBoughtWithACreditReachesTheAnalyticsClients() throws Exception {
        server.setNetworkMsisdn("34600000003"); // Cris: 3 Games a Month, with its credits
        RenderableGamesDetailsActivity details = openAsSharingUser("1003"); // Goal Rush, not owned
        assertEquals("Use credit", details.mGameDynamicGamesAction.mActionButton.getText().toString());
        int published = cleverTapCount();

        details.mGameDynamicGamesAction.mActionButton.performClick();
        assertPublished(published);
    }

    @Test
    public void aGameBoughtWithWalletMoneyReachesTheAnalyticsClients() throws Exception {
        server.setNetworkMsisdn("34600000004"); // Dani: no subscription, 10.00 in her wallet
        RenderableGamesDetailsActivity details = openAsSharingUser("1003"); // Goal Rush, 1.99
        int published = cleverTapCount();

        details.mGameDynamicGamesAction.mActionButton.performClick();
        AppRun.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        // the user confirms on the server's payment page, which sends the web view back to the app
        AppRun.submitWebPopup("&confirm=1");
        assertPublished(published);
        assertEquals("1.99", gtm().get("Purchase Amount"));
    }

    private static RenderableGamesDetailsActivity openAsSharingUser(String gameId) throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        NitroApplication.getInstance().getSettingsManager().storeSendAnalyticsKey(true); // the settings' "Share usage data"
        return AppRun.openGame(home, gameId);
    }

    /** GTM's data layer and CleverTap got the purchase of Goal Rush, and no thread met an uncaught exception. */
    private void assertPublished(int cleverTapCountBefore) throws InterruptedException {
        AppRun.settleUntil(() -> PURCHASE_EVENT.equals(gtm().get("event")) && cleverTapCount() > cleverTapCountBefore, 20000);
        assertEquals(PURCHASE_EVENT, gtm().get("event"));
        assertEquals("1003", gtm().get("Article Id"));
        assertEquals(cleverTapCountBefore + 1, cleverTapCount());
        AppRun.settle(1000); // each client publishes from its own thread
        assertTrue("uncaught: " + uncaught, uncaught.isEmpty());
    }

    private static DataLayer gtm() {
        return TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
    }

    /** How many purchases CleverTap has recorded (its client is built with the served account once the app starts). */
    private static int cleverTapCount() {
        return Math.max(0, CleverTapAPI.getGlobalInstance(RuntimeEnvironment.getApplication(), "TEST-GAMESSHOP").getCount(PURCHASE_EVENT));
    }
}
