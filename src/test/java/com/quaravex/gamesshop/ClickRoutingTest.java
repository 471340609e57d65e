/*
 * Checks click routing and deep links by running the app under Robolectric against a stub backend.
 * The tests build click maps by hand and pass them to Library.handleClick, feed editor actions to
 * an inflated form, and resolve a view intent through the package manager. Each test starts the
 * key store and server in setUp and stops both in tearDown; home() waits for MainActivity and
 * settles a second before a test acts. The server's network MSISDN decides whether start-up's
 * auto-login signs a user in.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.RenderableCategoryDetailsActivity;
import com.quaravex.nitro.templates.RenderableCellEditTexts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.server.BackendServer;

/** Job: click routing and deep links — Library.handleClick's prerequisites and unknown actions; a campaign deep link. */
@RunWith(RobolectricTestRunner.class)
public class ClickRoutingTest {

    /** The user that auto-login finds on the mobile network (config.json networkMsisdn). */
    private static final String USER = "34600000001";

    /**
     * A fresh server for each test, so MSISDN changes do not carry over.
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

    /**
     * Fails the test if a screen other than MainActivity is reached within 20000 ms.
     */
    private static Activity home() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        assertTrue("reached " + home.getClass().getSimpleName(), home instanceof MainActivity);
        AppRun.settle(1000);
        return home;
    }

    /**
     * A click map holding only clickUrl; tests add id or prerequisites. The same key "clickUrl" is
     * passed to handleClick as the entry to read.
     */
    private static HashMap<String, Object> click(String url) {
        HashMap<String, Object> click = new HashMap<>();
        click.put("clickUrl", url);
        return click;
    }

    @Test
    public void aClickForSignedInUsersSignsTheUserInBeforeItOpensItsScreen() throws Exception {
        server.setNetworkMsisdn(null); // start-up's auto-login finds nobody: home is reached signed out
        Activity home = home();
        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        assertFalse(settings.signedIn.value());

        // Setting the user only now means the sign-in seen below can only come from the click's
        // AUTHENTICATED prerequisite.
        server.setNetworkMsisdn(USER);
        HashMap<String, Object> click = click("structureref://android-root-new-design_genre");
        click.put("id", "puzzle");
        click.put("prerequisites", "AUTHENTICATED");
        Library.handleClick(home, home.findViewById(android.R.id.content), "clickUrl", click);
        // The 10000 ms wait covers the sign-in as well as the opening of the genre screen.
        Intent next = AppRun.nextActivity(home, 10000);
        assertTrue(settings.signedIn.value());
        assertEquals(RenderableCategoryDetailsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUnknownActionOpensNothingAndLeavesTheControlUsable() throws Exception {
        Activity home = home();
        View control = home.findViewById(android.R.id.content);
        Library.handleClick(home, control, "clickUrl", click("action://noSuchAction"));
        // Null means no activity was started within 2000 ms.
        assertNull(AppRun.nextActivity(home, 2000));
        // Still enabled after the click, so the user can tap it again.
        assertTrue(control.isEnabled());
    }

    @Test
    public void aFormIsSentByItsDoneKeyAndOtherKeyboardActionsAreLeftToTheKeyboard() throws Exception {
        Activity home = home();
        RenderableCellEditTexts form = (RenderableCellEditTexts) LayoutInflater.from(home).inflate(
                com.quaravex.nitro.R.layout.renderable_cell_edittexts, (ViewGroup) home.findViewById(android.R.id.content), false);
        HashMap<String, Object> data = new HashMap<>();
        // An unknown action as the send URL, so sending the form opens nothing and only the stored
        // text is checked.
        data.put(RenderableCellEditTexts.POSITIVE_BUTTON_CLICK_URL, "action://noSuchAction");
        form.setData(data);
        EditText code = form.findViewById(com.quaravex.nitro.R.id.bottomEditText);
        // The spaces around the code test trimming: " 1234 " is stored as "1234".
        code.setText(" 1234 ");
        // Go comes without a key event: the form does not take it
        code.onEditorAction(EditorInfo.IME_ACTION_GO);
        // BOTTOM_TEXT still absent proves Go did not send the form.
        assertFalse(data.containsKey(RenderableCellEditTexts.BOTTOM_TEXT));
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1234", data.get(RenderableCellEditTexts.BOTTOM_TEXT));
    }

    @Test
    public void aDeepLinkOpensItsGameAndStoresTheCampaign() throws Exception {
        home();
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://shop.example/game/?id=1005&utm_source=newsletter&utm_campaign=spring"));
        // resolveActivity matches the link against the manifest's intent filters, so this checks
        // that the game details screen claims it.
        ResolveInfo target = context.getPackageManager().resolveActivity(link, 0);
        assertEquals(RenderableGamesDetailsActivity.class.getName(), target.activityInfo.name);

        // setClassName makes the intent explicit for that activity, so it starts the screen the
        // link resolved to.
        Activity details = AppRun.start(link.setClassName(context, target.activityInfo.name));
        AppRun.settle(3000);
        assertTrue(AppRun.texts(details).contains("Turbo Karts"));
        // The campaign ID joins utm_source and utm_campaign: newsletter and spring give
        // "newsletter-[spring]".
        assertEquals("newsletter-[spring]", NitroApplication.getInstance().getSettingsManager().getCampaignID());
    }
}
