/*
 * Runs the app against the default BackendServer data up to MainActivity, then checks the synced
 * wallet in two places: in DataManager and GamesSettingsManager, and on the wallet screen opened
 * from the drawer. One test adds a second owned game and expects two saved articles and two cells.
 * The other switches the network number to a user without games and expects the empty text and no
 * cells.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.templates.RenderableCellGridGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** Job: wallet — after auto-login the wallet is synced into the local database and the wallet screen lists the owned games. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void setUp() {
        AppRun.installKeyStore();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void walletScreenListsTheUsersOwnedGames() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // Ana (the network's number) owns Space Rally; she also owns Goal Rush
            server.addToWallet("34600000001", "1003");
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
            AppRun.settle(2000);
            assertEquals(Integer.valueOf(2), GamesSettingsManager.getInstance().walletItemsCount.value());
            assertTrue(DataManager.getInstance().isArticleSaved("1001"));
            assertTrue(DataManager.getInstance().isArticleSaved("1003"));

            Activity wallet = AppRun.openFromDrawer(home, "My wallet");
            AppRun.settle(2000);
            // the list shows one cell for each owned game
            assertEquals(2, cells(wallet.getWindow().getDecorView()));
            assertFalse(AppRun.texts(wallet).contains("You have no games yet"));
            // Space Rally's cell shows its average of 3.2 as three stars
            assertEquals(3f, AppRun.find(AppRun.cellOfGame(wallet.getWindow().getDecorView(), "1001"), android.widget.RatingBar.class).getRating(), 0f);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void userWithoutGamesHasAnEmptyWallet() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // Set before the app starts so that login picks this user.
            server.setNetworkMsisdn("34600000002");
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
            AppRun.settle(2000);
            assertTrue(GamesSettingsManager.getInstance().isWalletEmpty());

            Activity wallet = AppRun.openFromDrawer(home, "My wallet");
            AppRun.settle(2000);
            assertTrue(AppRun.texts(wallet).contains("You have no games yet"));
            assertEquals(0, cells(wallet.getWindow().getDecorView()));
        } finally {
            server.stop();
        }
    }

    /** The game cells on the screen. */
    private static int cells(View view) {
        // A game cell counts once and its own children are not searched, so views inside a cell
        // are never counted again.
        if (view instanceof RenderableCellGridGame) {
            return 1;
        }
        int count = 0;
        // Leaf views that are not cells add 0.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += cells(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }
}
