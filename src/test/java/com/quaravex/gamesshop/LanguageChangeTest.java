/*
 * Drives the app from launch to the English home screen, opens Settings from the drawer, taps the
 * Language row and checks the popup's drop-down. The drop-down must list the server's two
 * languages, with only the first ticked. Picking the second entry must start the launcher
 * component again and store "es" as the app locale, and the relaunched home screen must then show
 * Spanish texts and prices. setUp and tearDown give each test its own server and end the app
 * process afterwards, while rowWithText, find and texts search the view tree to reach the row, the
 * drop-down list and its entries.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.NitroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: language — the settings' language popup lists the server's languages; choosing one restarts the app in it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees its own server instance.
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
    public void choosingALanguageInThePopupRestartsTheAppInThatLanguage() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        // Checking the English "See all" first means its later absence on the Spanish home screen
        // shows a switch, not a screen that never had it.
        assertTrue(AppRun.texts(home).contains("See all"));

        Activity settings = AppRun.openFromDrawer(home, "Settings");
        AppRun.texts(settings); // lays the list out
        // The click goes to the RecyclerView row that holds the label, not to the TextView itself.
        View languageRow = rowWithText(settings.getWindow().getDecorView(), "Language");
        assertNotNull(languageRow);
        languageRow.performClick();
        AppRun.settle(2000);

        // the popup renders the server's language structure: a drop-down of the languages it serves
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Spinner spinner = AppRun.find(popup.getWindow().getDecorView(), Spinner.class);
        spinner.performClick();
        AppRun.settle(500);
        // The opened drop-down lives in its own window, not in the popup's decor view, so the
        // search runs over every window root of the activity.
        ListView choices = find(settings, ListView.class);
        assertEquals(List.of("English", "español"), texts(choices));
        // only the current language is checked
        assertEquals(View.VISIBLE, choices.getChildAt(0).findViewById(R.id.check_icon).getVisibility());
        // Either INVISIBLE or GONE passes; only VISIBLE is refused.
        assertTrue(choices.getChildAt(1).findViewById(R.id.check_icon).getVisibility() != View.VISIBLE);

        // Position 1 is "español", and the item id comes from the list's adapter for that
        // position.
        choices.performItemClick(choices.getChildAt(1), 1, choices.getItemIdAtPosition(1));
        Intent restart = AppRun.nextActivity(settings, 5000);
        assertEquals(AppRun.launcherIntent().getComponent(), restart.getComponent());
        assertEquals("es", NitroApplication.getInstance().getSettingsManager().appLocale.value());

        // the restarted app shows the server's Spanish texts
        Activity spanishHome = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        List<String> texts = AppRun.texts(spanishHome);
        assertTrue(texts.toString(), texts.contains("Ver todo"));
        assertFalse(texts.contains("See all"));
        // and the server's structures in Spanish
        assertTrue(texts.toString(), texts.contains("Más populares"));
        assertFalse(texts.contains("Most popular"));
        assertTrue(texts.toString(), texts.contains("4,99 EUR al mes"));
    }

    /** The list row that shows this text. */
    private static View rowWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs until the parent is a RecyclerView, or until the parent is no longer a View,
            // which means the top of the tree was reached.
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            // A matching text outside any RecyclerView gives null, which lets the caller's loop go
            // on searching the remaining siblings.
            return row.getParent() instanceof RecyclerView ? row : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Searches depth-first in child order, so the first match in layout order wins.
                View found = rowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type in the windows of the activity (its screen, dialogs and pop-ups). */
    private static <T extends View> T find(Activity activity, Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> roots = new ArrayList<>(windows.getViews());
        // Newer windows come later in the list, so walking backwards over roots [screen, dialog,
        // drop-down] checks the drop-down first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            T found = AppRun.find(roots.get(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * getChildCount counts only the rows that are laid out, and each row contributes the text of
     * the first TextView that AppRun.find returns for it.
     */
    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(AppRun.find(list.getChildAt(i), TextView.class).getText().toString());
        }
        return texts;
    }
}
