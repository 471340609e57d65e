package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.nitro.NitroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.server.BackendServer;

/** Job: online (HTML5) games — play opens the game's URL from the server in the browser; a game the user may not play is not opened. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
        server.setNetworkMsisdn("34600000004"); // Dani: no subscription, owns the HTML5 game Word Garden (1006)
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void playingAnOwnedHtml5GameOpensItsUrlInTheBrowser() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        RenderableGamesDetailsActivity details = AppRun.openGame(home, "1006");
        DynamicGamesAction action = details.mGameDynamicGamesAction;
        assertEquals("Play online", action.mActionButton.getText().toString());

        action.mActionButton.performClick();
        AppRun.settleUntil(() -> shadowOf(details).peekNextStartedActivity() != null, 20000);
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith(server.baseUrl() + "/play/1006?ticket="));
        // the URL carries a ticket that the server delivered for this game
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        assertEquals(200, page.getResponseCode());
    }

    @Test
    public void anHtml5GameTheUserMayNotPlayIsNotOpened() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        RenderableGamesDetailsActivity details = AppRun.openGame(home, "1010"); // Maze Runner Jr: not owned
        DynamicGamesAction action = details.mGameDynamicGamesAction;
        assertEquals("Try it free", action.mActionButton.getText().toString());

        action.mActionButton.performClick();
        AppRun.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertNull(shadowOf(details).getNextStartedActivity());
        // instead the server's payment page for the game opens in the app's web dialog
        Dialog payment = ShadowDialog.getLatestDialog();
        assertTrue(payment.isShowing());
        String page = shadowOf(AppRun.find(payment.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.contains("/web/payment/article/dialog?") && page.contains("articleId=1010"));
    }

    @Test
    public void aFreeOnlineGameOnceObtainedIsPlayedNotBoughtAgain() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        NitroApplication.getInstance().getSettingsManager().storeSendAnalyticsKey(true); // the user shares usage data
        RenderableGamesDetailsActivity details = AppRun.openGame(home, "1010"); // Maze Runner Jr: free, not owned
        DynamicGamesAction action = details.mGameDynamicGamesAction;
        action.mActionButton.performClick();
        AppRun.settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        // the user confirms on the server's payment page, which sends the web view back to the app
        AppRun.submitWebPopup("&confirm=1");
        AppRun.settleUntil(() -> shadowOf(details).peekNextStartedActivity() != null, 20000);
        assertEquals(Intent.ACTION_VIEW, shadowOf(details).getNextStartedActivity().getAction()); // the game opened once obtained
        // the purchase was published: GTM's data layer holds its amount
        DataLayer gtm = TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer();
        AppRun.settleUntil(() -> gtm.get("Purchase Amount") != null, 20000);
        assertEquals("0", gtm.get("Purchase Amount"));
        // the button at once shows the owned game's action
        AppRun.settleUntil(() -> "Play online".contentEquals(action.mActionButton.getText()), 20000);
        assertEquals("Play online", action.mActionButton.getText().toString());

        // the next tap plays it again, without a second purchase
        action.mActionButton.performClick();
        AppRun.settleUntil(() -> shadowOf(details).peekNextStartedActivity() != null, 20000);
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertTrue(browser != null && browser.getDataString().startsWith(server.baseUrl() + "/play/1010?ticket="));
    }
}
