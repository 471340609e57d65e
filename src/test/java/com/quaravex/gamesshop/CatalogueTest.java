/*
 * Checks the catalogue screens by running the app under Robolectric against a stub backend. Each
 * test starts the key store and server in setUp and stops both in tearDown, waits for
 * MainActivity, then opens a genre list or a section's See all and checks adapter item counts and
 * the texts on screen. The helpers walk the view tree depth first for the first RecyclerView with
 * a renderable adapter, scroll a cell into view before clicking it, and fake a finger drag with
 * raw touch events so the list asks for its next page. One test binds each of three templates
 * twice and compares child counts.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.templates.RenderableCategoryDetailsActivity;
import com.quaravex.nitro.templates.RenderableHeaderList;
import com.quaravex.nitro.templates.RenderableRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.BackendServer;

/** Job: catalogue lists — a genre opened from the home screen lists its games page by page as the user scrolls; a section's See all lists its games. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Created anew in each setUp and stopped in tearDown, so no test sees another's server.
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
    public void aGenreOpenedFromHomePagesItsGamesAsTheUserScrolls() throws Exception {
        // runUntil waits up to 20000 ms; the assertion message names the activity actually
        // reached, so a stall on another screen shows which one.
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        assertTrue("reached " + home.getClass().getSimpleName(), home instanceof MainActivity);
        AppRun.settle(2000);
        // the home lists show their headings, and their cells the games and genres by title
        List<String> texts = AppRun.texts(home);
        // One containsAll checks both list headings and cell titles; the message prints every text
        // found, so a missing one can be spotted.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Most popular", "Turbo Karts", "Nebula Forge", "Genres", "Action")));

        cellWithId(home, "puzzle").performClick();
        // nextActivity only returns the intent the home screen started within 5000 ms; the screen
        // does not run until AppRun.start launches it.
        Intent next = AppRun.nextActivity(home, 5000);
        assertEquals(RenderableCategoryDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity genre = AppRun.start(next);
        AppRun.settle(3000);

        // the first page holds the server's first 21 puzzle games by title; the 22nd comes when the user scrolls
        RecyclerView list = list(genre.getWindow().getDecorView(), null);
        assertEquals(21, list.getAdapter().getItemCount());
        texts = AppRun.texts(genre);
        // Pebble Puzzle 18 present and Word Garden absent shows that page one is shown and the
        // next page is not yet loaded.
        assertTrue(texts.toString(), texts.contains("Pebble Puzzle 18") && !texts.contains("Word Garden"));
        // The drag scrolls the list so the adapter asks for more; settle then gives the reply time
        // to arrive, taking the count from 21 to 22.
        swipeUp(list);
        AppRun.settle(3000);
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(AppRun.texts(genre).contains("Word Garden"));
    }

    @Test
    public void aTextImageOrButtonTemplateBoundAgainShowsItsViewOnce() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        // One JSON object with text and icon custom properties is bound to each of the three
        // layouts.
        JsonObject json = JsonParser.parseString(
                "{\"data\":{\"customProperties\":{\"text\":\"Puzzle\",\"icon\":\"ic_image_placeholder\"}}}").getAsJsonObject();
        for (int layout : new int[] {com.quaravex.nitro.R.layout.renderable_text_view,
                com.quaravex.nitro.R.layout.renderable_image_view, com.quaravex.nitro.R.layout.renderable_button}) {
            // With attachToRoot false the parent only supplies layout params, so the template
            // stays off the screen.
            ViewGroup template = (ViewGroup) LayoutInflater.from(home).inflate(layout, (ViewGroup) home.findViewById(android.R.id.content), false);
            ((Renderable) template).setJson(json);
            // Child count after the first bind is the baseline; a second bind that added its views
            // again would raise it.
            int children = template.getChildCount();
            // a list cell bound again, as a recycled row is
            ((Renderable) template).setJson(json);
            // The message names the layout resource, so a failure tells which of the three
            // templates changed.
            assertEquals(home.getResources().getResourceEntryName(layout), children, template.getChildCount());
        }
    }

    @Test
    public void seeAllOfPlayOnlineListsTheOnlineGames() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        AppRun.texts(home); // lays the screen out
        // findAll gathers every RenderableHeaderList into the given list; get() fails the test if
        // none has structure id "online".
        RenderableHeaderList online = AppRun.findAll(home.getWindow().getDecorView(), RenderableHeaderList.class, new ArrayList<>())
                .stream().filter(section -> "online".equals(section.getStructureId())).findFirst().get();
        AppRun.tap(online, "See all");
        Activity list = AppRun.start(AppRun.nextActivity(home, 5000));
        AppRun.settle(3000);
        // the server's two online games, and only those
        assertEquals(2, list(list.getWindow().getDecorView(), null).getAdapter().getItemCount());
        List<String> texts = AppRun.texts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Word Garden", "Maze Runner Jr")));
    }

    /** The user's finger drags the list upwards. */
    private static void swipeUp(View list) {
        // All events share one down time; moves come 20 ms apart and the up at 80 ms. With a
        // height of 800 the finger goes 600, 400, 200.
        long start = SystemClock.uptimeMillis();
        // x stays at the middle, so the drag is purely vertical.
        int x = list.getWidth() / 2;
        int[] ys = {list.getHeight() * 3 / 4, list.getHeight() / 2, list.getHeight() / 4};
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        // The up is at the last move's y, so release adds no movement.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 80, MotionEvent.ACTION_UP, x, ys[2], 0));
    }

    /** The row of a home list whose cell shows the item with this id, scrolled into view the way a user would. */
    private static View cellWithId(Activity activity, String id) {
        // The adapter is scanned rather than the laid-out rows, since a row off screen has no view
        // yet.
        RecyclerView list = list(activity.getWindow().getDecorView(), id);
        RenderableRecyclerViewAdapter adapter = (RenderableRecyclerViewAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // String.valueOf turns a missing id into "null", which never equals a real id.
            if (id.equals(String.valueOf(adapter.getItem(i).getData().get("id")))) {
                list.scrollToPosition(i);
                // Laying the screen out again gives the scrolled row a view holder; without it
                // findViewHolderForAdapterPosition could return null.
                AppRun.texts(activity);
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        // Null when no item in that list has the id.
        return null;
    }

    /** The first rendered list on the screen that holds an item with this id (any list when id is null). */
    private static RecyclerView list(View view, String id) {
        // A RecyclerView with another adapter is passed over here but still searched below for
        // nested lists.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof RenderableRecyclerViewAdapter) {
            RenderableRecyclerViewAdapter adapter = (RenderableRecyclerViewAdapter) ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // With a null id the first item matches, so any list with items is returned; an
                // empty list never is.
                if (id == null || id.equals(String.valueOf(adapter.getItem(i).getData().get("id")))) {
                    return (RecyclerView) view;
                }
            }
        }
        // Children are searched in order and the first match wins, so a matching outer list is
        // returned before any list nested in it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
