package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.FavouriteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: game details — a game opened from a home list shows its details from the server; liking it and favourites reach the server. */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

    /** The user that auto-login signs in (config.json networkMsisdn), and the first game of the home screen's list, which he likes. */
    private static final String USER = "34600000001";
    private static final String GAME_ID = "1005";
    private static final String GAME_TITLE = "Turbo Karts";
    private static final String GAME_DESCRIPTION = "Turbo Karts by Nebula Forge: a racing game for the whole family.";

    private BackendServer server;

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
    public void aGameOpenedFromHomeShowsItsDetailsAndItsLikeReachesTheServer() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        assertTrue("reached " + home.getClass().getSimpleName(), home instanceof MainActivity);
        AppRun.settle(2000);

        AppRun.texts(home); // lays the screen out, so that the lists hold their rows
        View cell = AppRun.cellOfGame(home.getWindow().getDecorView(), GAME_ID);
        assertNotNull(cell);
        cell.performClick();
        Intent next = AppRun.nextActivity(home, 5000);
        assertNotNull(next);
        assertEquals(RenderableGamesDetailsActivity.class.getName(), next.getComponent().getClassName());

        Activity details = AppRun.start(next);
        AppRun.settle(3000);
        assertTrue(AppRun.texts(details).contains(GAME_TITLE));
        assertTrue(AppRun.texts(details).contains(GAME_DESCRIPTION));

        // the like box shows the server's flag for this user; a tap clears it there, another sets it again
        CompoundButton like = details.findViewById(R.id.cbFavorite);
        assertTrue(like.isChecked());
        like.performClick();
        AppRun.settle(2000);
        assertFalse(server.likes(USER).contains(GAME_ID));
        assertFalse(like.isChecked());
        like.performClick();
        AppRun.settle(2000);
        assertTrue(server.likes(USER).contains(GAME_ID));
        assertTrue(like.isChecked());
    }

    @Test
    public void theNewsletterPopupRefusesAnEmptyAddressAndSendsAValidOne() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        Activity details = AppRun.openGame(home, GAME_ID);
        // the newsletter banner's "sendNewsletter" click action opens the popup
        Library.handleClick(details, "sendNewsletter", null, new HashMap<>());
        AppRun.settle(1000);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);
        assertTrue(AppRun.texts(popup).contains("Please enter your e-mail address."));

        ((TextView) popup.findViewById(R.id.et_voucher_input)).setText("ana@example.com");
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(2000);
        assertEquals(List.of("ana@example.com"), server.newsletterAddresses());
        assertFalse(popup.isShowing());
    }

    @Test
    public void favouritesAddedAndRemovedReachTheServersLibrary() throws Exception {
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        HashMap<String, Object> game = new HashMap<>();
        game.put("id", "1003");
        game.put("contentType", "GAME");
        FavouriteManager favourites = Library.getFavouriteManager();

        favourites.addArticle(game);
        AppRun.settle(2000);
        assertTrue(server.library(USER).contains("1003"));
        assertTrue(favourites.isFavourite("1003"));
        favourites.removeArticle(game);
        AppRun.settle(2000);
        assertFalse(server.library(USER).contains("1003"));
        assertFalse(favourites.isFavourite("1003"));
    }
}
