/*
 * Checks, under Robolectric against a stub backend, what a game's action button offers for
 * different users. The server's signed-in user is set before MainActivity is launched. Each test
 * then waits for home, opens a game's details and reads the button held by that screen's
 * DynamicGamesAction. Every test gets its own server and app process: setUp starts both, and
 * tearDown shuts both down.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.gamesshop.templates.DynamicGamesAction;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.HashMap;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: the game action button — what it offers follows the user's licences and subscriptions as the server gives them. */
@RunWith(RobolectricTestRunner.class)
public class GameActionButtonTest {

    /**
     * Stub backend, created fresh in setUp; tests configure its user before any activity runs.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The key store is installed first, ahead of the server and of every activity launch.
        AppRun.installKeyStore();
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server and then ending the app process keeps users, likes and screens from
        // one test out of the next.
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void anOwnedGameOffersInstallAnUnownedOneTheSubscriptionAndAnUnreleasedOneNothing() throws Exception {
        // The server treats this network number as the signed-in user; the trailing comment gives
        // that user's fixture.
        server.setNetworkMsisdn("34600000004"); // Dani: no subscription, owns Block Drop (1002)
        // Waits up to 20000 ms for MainActivity; the settle that follows lets home finish loading
        // before any game is opened.
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);

        DynamicGamesAction owned = AppRun.openGame(home, "1002").mGameDynamicGamesAction;
        assertEquals("Install", owned.mActionButton.getText().toString());
        assertTrue(owned.mActionButton.isEnabled());

        // The details activity is kept, not just its action view, because its mData is copied
        // below for the unreleased case.
        RenderableGamesDetailsActivity details = AppRun.openGame(home, "1005");
        DynamicGamesAction unowned = details.mGameDynamicGamesAction;
        assertEquals("Try it free", unowned.mActionButton.getText().toString());
        assertTrue(unowned.mActionButton.isEnabled());

        // another game's download (Block Drop's) leaves this game's button as it was
        HashMap<String, Object> other = new HashMap<>();
        // The event carries only an id and a state; the id is 1002 while the screen shows 1005, so
        // the button must ignore it.
        other.put("id", "1002");
        other.put("articleState", ArticleState.DOWNLOADING);
        EventBus.getDefault().post(new ArticleStateUpdateEvent(other));
        // A short settle lets the posted event reach its subscribers before the label is read
        // again.
        AppRun.settle(500);
        assertEquals("Try it free", unowned.mActionButton.getText().toString());
        assertTrue(unowned.mActionButton.isEnabled());

        // the same game before its release date: nothing to buy or play yet
        HashMap<String, Object> unreleased = new HashMap<>(details.mData);
        // Only releaseDate changes in the copied data, and three days after today keeps it in the
        // future on any run date; setContent re-renders locally, with no server call.
        unreleased.put("releaseDate", LocalDate.now().plusDays(3).toString());
        unowned.setContent(unreleased);
        assertUnavailable(unowned);
    }

    @Test
    public void aSuspendedSubscriptionLeavesEvenAnOwnedGameUnavailable() throws Exception {
        server.setNetworkMsisdn("34600000005"); // Eva: her subscription's renewal was not paid; owns Block Drop (1002)
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);

        assertUnavailable(AppRun.openGame(home, "1002").mGameDynamicGamesAction);
    }

    @Test
    public void aLoginThatFailsOnTheWayToTheSubscriptionLeavesTheButtonUsable() throws Exception {
        // A null number means there is no auto-login, so buying starts the sign-in flow.
        server.setNetworkMsisdn(null); // nobody signed in
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        DynamicGamesAction action = AppRun.openGame(home, "1005").mGameDynamicGamesAction;
        action.mActionButton.performClick();
        AppRun.settle(2000);
        // The click opens a dialog, and the tap presses its Subscribe control.
        AppRun.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Subscribe");
        AppRun.settle(3000);
        // the server's sign-in page refuses a wrong PIN
        AppRun.submitWebPopup("&confirm=1&msisdn=34600000002&pin=0000");
        // Waits up to 5000 ms for the refusal to show in the latest dialog.
        AppRun.settleUntil(() -> AppRun.texts(ShadowDialog.getLatestDialog()).contains("Login failed."), 5000);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog()).contains("Login failed."));
        // the user can try again, also from the game's screen opened anew
        assertTrue(action.mActionButton.isEnabled());
        // A second openGame builds a new details screen, so its button state comes from a fresh
        // render rather than from the old view.
        assertTrue(AppRun.openGame(home, "1005").mGameDynamicGamesAction.mActionButton.isEnabled());
    }

    private static void assertUnavailable(DynamicGamesAction action) {
        assertEquals("Not available", ((TextView) action.findViewById(R.id.text_view_title)).getText().toString());
        // Not being VISIBLE passes for both GONE and INVISIBLE, so either way of hiding the card
        // counts as unavailable.
        assertFalse(action.findViewById(R.id.actionCardView).getVisibility() == View.VISIBLE);
    }
}
