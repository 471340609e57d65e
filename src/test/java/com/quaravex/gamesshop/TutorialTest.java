/*
 * Launches the app to its home screen, finds the newest-games list by the tag its first cell
 * carries, and scrolls it so it comes to rest; the test then checks the tutorial dialog fragment,
 * the text of the popup bubble and the stored "newestGame" flag. After the dialog is closed, a
 * scroll back and a second rest must not add the dialog again. Each test installs the key store
 * and starts its own backend server in setUp, and stops both in tearDown. listWithTag and texts
 * walk the view tree depth-first.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.R;
import com.quaravex.nitro.managers.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.BackendServer;

/** Job: tutorials — the home screen shows the tutorial of its newest-games list once, when the list comes to rest. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Started anew for each test and stopped in tearDown, so no state carries from one test to the
     * next.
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
    public void theHomeScreenShowsItsTutorialOnce() throws Exception {
        FragmentActivity home = (FragmentActivity) AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        AppRun.texts(home); // lays the screen out
        // the server tags the newest-games list's cells with the view tag of a tutorial in TutorialConfig.json
        RecyclerView newest = listWithTag(home.getWindow().getDecorView(), "newestGame");
        assertNotNull(newest);
        // A horizontal scroll of 100 pixels followed by settling lets the list come to rest, which
        // is when the tutorial is shown.
        newest.smoothScrollBy(100, 0);
        AppRun.settle(1500);

        DialogFragment tutorial = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tutorialDialog");
        assertTrue(tutorial.getDialog().isShowing());
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(bubble.getContentView()).contains("Tap a game to see its details"));
        // Once shown, the tutorial's tag is stored as TRUE in the settings.
        assertEquals(Boolean.TRUE, SettingsManager.fetchValue("newestGame"));

        // closed, it does not come back when the list comes to rest again
        tutorial.getDialog().findViewById(R.id.tutorial_close_button).performClick();
        AppRun.settle(500);
        // Scrolls back by the same 100 pixels, so the list comes to rest a second time.
        newest.smoothScrollBy(-100, 0);
        AppRun.settle(1500);
        // A null lookup shows that the closed dialog was not added again.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("tutorialDialog"));
    }

    /** The recycler view whose rows carry this view tag. */
    private static RecyclerView listWithTag(View view, String tag) {
        // Matches only a recycler view that has at least one child, comparing the tag of its first
        // child; an empty list is never matched, so the cells must already be laid out.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0
                && tag.equals(((RecyclerView) view).getChildAt(0).getTag())) {
            return (RecyclerView) view;
        }
        // Searches the children in order and returns the first match at any depth, or null when
        // none is found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listWithTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Each TextView adds its own text before any of its children's texts, so the list follows
        // the view tree in pre-order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
