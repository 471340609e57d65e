/*
 * Drives the app under Robolectric against a stub backend through game details. It covers the
 * details text, the like box, the See all screens, the newsletter popup, favourites, sharing,
 * price and age labels, and the extra sections. Most tests wait for home, open a game with
 * AppRun.openGame and read the texts laid out on screen. Tests that change user data poll the stub
 * server until it records the change. Each test gets its own server and process, created in setUp
 * and ended in tearDown.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.quaravex.nitro.templates.RenderableRecommendationDetailsActivity;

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
    /**
     * Title and description below are matched verbatim against the texts laid out on the details
     * screen.
     */
    private static final String GAME_ID = "1005";
    private static final String GAME_TITLE = "Turbo Karts";
    private static final String GAME_DESCRIPTION = "Turbo Karts by Nebula Forge: a racing game for the whole family.";

    /**
     * Per-test stub backend; its likes, library and newsletterAddresses record what the app sent.
     */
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
        // The failure message names whichever activity was actually reached.
        assertTrue("reached " + home.getClass().getSimpleName(), home instanceof MainActivity);
        AppRun.settle(2000);

        AppRun.texts(home); // lays the screen out, so that the lists hold their rows
        // Searches the decor view's tree for the cell bound to GAME_ID; it is null if the lists
        // hold no such row.
        View cell = AppRun.cellOfGame(home.getWindow().getDecorView(), GAME_ID);
        assertNotNull(cell);
        cell.performClick();
        // nextActivity returns the intent the click produced without launching it; AppRun.start
        // launches it below.
        Intent next = AppRun.nextActivity(home, 5000);
        assertNotNull(next);
        assertEquals(RenderableGamesDetailsActivity.class.getName(), next.getComponent().getClassName());

        Activity details = AppRun.start(next);
        AppRun.settle(3000);
        assertTrue(AppRun.texts(details).contains(GAME_TITLE));
        assertTrue(AppRun.texts(details).contains(GAME_DESCRIPTION));
        // the description starts at the line limit that "Show more" lifts
        assertEquals(4, ((RenderableGamesDetailsActivity) details).mDescription.getMaxLines());

        // the like box shows the server's flag for this user; a tap clears it there, another sets it again
        CompoundButton like = details.findViewById(R.id.cbFavorite);
        // The box starts checked because the server's likes for USER include GAME_ID.
        assertTrue(like.isChecked());
        like.performClick();
        // Waits for both the server and the box, up to 20000 ms, so the asserts that follow don't
        // race the request or the UI update.
        AppRun.settleUntil(() -> !server.likes(USER).contains(GAME_ID) && !like.isChecked(), 20000);
        assertFalse(server.likes(USER).contains(GAME_ID));
        assertFalse(like.isChecked());
        like.performClick();
        AppRun.settleUntil(() -> server.likes(USER).contains(GAME_ID) && like.isChecked(), 20000);
        assertTrue(server.likes(USER).contains(GAME_ID));
        assertTrue(like.isChecked());
    }

    @Test
    public void seeAllOfYouMayAlsoLikeListsTheGamesRecommendations() throws Exception {
        // seeAllOf opens the details from home and returns the intent started by the given section
        // button.
        Intent next = seeAllOf(R.id.recommendation_button);
        assertEquals(RenderableRecommendationDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity recommendations = AppRun.start(next);
        AppRun.settle(3000);
        // the server's other games of the same genres, without the game itself
        List<String> texts = AppRun.texts(recommendations);
        // The texts list is the failure message, so a miss shows everything that was on screen.
        assertTrue(texts.toString(), texts.contains("Drift Kings") && !texts.contains(GAME_TITLE));
    }

    @Test
    public void seeAllOfMoreFromThisDeveloperListsTheDevelopersGames() throws Exception {
        // There is no fixed settle here; the settleUntil below polls until the developer's games
        // have loaded.
        Activity developer = AppRun.start(seeAllOf(R.id.moreByDeveloper_button));
        // Nebula Forge's games of other genres too, as the section shows them
        AppRun.settleUntil(() -> AppRun.texts(developer).contains("Asteroid Miner"), 5000);
        List<String> texts = AppRun.texts(developer);
        assertTrue(texts.toString(), texts.contains("Asteroid Miner") && texts.contains("Space Rally"));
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
        // Pressing the positive button with an empty field must leave the popup open and show the
        // prompt.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);
        assertTrue(popup.isShowing());
        assertTrue(AppRun.texts(popup).contains("Please enter your e-mail address."));

        ((TextView) popup.findViewById(R.id.et_voucher_input)).setText("ana@example.com");
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settleUntil(() -> !popup.isShowing(), 20000);
        // Exactly one recorded address shows that the earlier empty attempt sent nothing.
        assertEquals(List.of("ana@example.com"), server.newsletterAddresses());
        assertFalse(popup.isShowing());
    }

    @Test
    public void favouritesAddedAndRemovedReachTheServersLibrary() throws Exception {
        // Only the app's start-up is needed; favourites are driven through FavouriteManager, not
        // through the UI.
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        // The game map carries only an id and a contentType, which is enough for addArticle and
        // removeArticle.
        HashMap<String, Object> game = new HashMap<>();
        game.put("id", "1003");
        game.put("contentType", "GAME");
        FavouriteManager favourites = Library.getFavouriteManager();

        favourites.addArticle(game);
        // Waits for both the server library and the local manager, so each side is checked after
        // the add has finished.
        AppRun.settleUntil(() -> server.library(USER).contains("1003") && favourites.isFavourite("1003"), 20000);
        assertTrue(server.library(USER).contains("1003"));
        assertTrue(favourites.isFavourite("1003"));
        favourites.removeArticle(game);
        AppRun.settleUntil(() -> !server.library(USER).contains("1003") && !favourites.isFavourite("1003"), 20000);
        assertFalse(server.library(USER).contains("1003"));
        assertFalse(favourites.isFavourite("1003"));
    }

    @Test
    public void theShareButtonHandsTheChooserTheGamesTitleAndLink() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        Activity details = AppRun.openGame(home, GAME_ID);

        details.findViewById(R.id.share).performClick();
        AppRun.settle(500);
        // getNextStartedActivity takes the chooser intent that the share click started.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text joins the title with a link that ends in the game's id.
        assertEquals("Check out " + GAME_TITLE + " in the Games Shop: http://shop.example/game/?id=" + GAME_ID,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPricedGameShowsItsPriceAndItsAgeLabel() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        // Goal Rush costs 1.99 and is rated for ages 12
        List<String> texts = AppRun.texts(AppRun.openGame(home, "1003"));
        // The price and the age rating are each expected as an exact text on game 1003's screen.
        assertTrue(texts.toString(), texts.contains("€1.99"));
        assertTrue(texts.toString(), texts.contains("USK 12"));
    }

    @Test
    public void seeAllOfTheGenreSectionOpensThatGenre() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        Activity details = AppRun.openGame(home, "1003");
        // The section is found by its tag inside the more_genre_section container.
        View genreSection = details.findViewById(R.id.more_genre_section).findViewWithTag("moreGenre");
        assertTrue(AppRun.texts(details).contains("More Sports games"));

        // The More button's id comes from the nitro library's resources, not from the app's R.
        genreSection.findViewById(com.quaravex.nitro.R.id.tvGroupButtonMore).performClick();
        Intent next = AppRun.nextActivity(details, 5000);
        // The data extra is a HashMap whose id names the genre to open.
        assertEquals("sports", ((HashMap<?, ?>) next.getSerializableExtra("data")).get("id"));
        Activity genre = AppRun.start(next);
        AppRun.settle(2000);
        List<String> texts = AppRun.texts(genre);
        assertTrue(texts.toString(), texts.contains("Tennis Ace") && texts.contains("Drift Kings"));
        // The absence of "No data found" shows the genre list loaded rows rather than its empty
        // state.
        assertFalse(texts.contains("No data found"));
    }

    @Test
    public void aGameToInstallOffersGamesToPlayWithoutInstalling() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        Activity details = AppRun.openGame(home, "1003");
        List<String> texts = AppRun.texts(details);
        // The section header must be shown on the screen of game 1003.
        assertTrue(texts.toString(), texts.contains("More to play without installing"));
        // the online and the cloud games
        assertTrue(texts.toString(), texts.contains("Word Garden") && texts.contains("Cloud Legends"));
        assertFalse(texts.contains("No data found"));
        // the new games under their own header, not under the developer's
        assertTrue(texts.toString(), texts.contains("New games"));
    }

    @Test
    public void theNewsletterBannerOffersTheSignUp() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        Activity details = AppRun.openGame(home, "1003");
        // The banner root's id comes from the nitro library's resources.
        View banner = details.findViewById(com.quaravex.nitro.R.id.banner_root);
        assertNotNull(banner);
        List<String> texts = AppRun.texts(details);
        assertTrue(texts.toString(), texts.containsAll(List.of("Never miss a new game", "Sign up for our newsletter", "Sign up", "Not now")));
    }

    /** Opens the game's details from home and taps a section's See all: the screen that it starts. */
    private static Intent seeAllOf(int buttonId) throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        RenderableGamesDetailsActivity details = AppRun.openGame(home, GAME_ID);
        details.findViewById(buttonId).performClick();
        // The details screen is left open; only the intent of the screen the button starts is
        // returned, without launching it.
        return AppRun.nextActivity(details, 5000);
    }
}
