/*
 * Opens game 1005 from home and taps the last entry of its artworks list. It then checks the
 * intent that follows, which must name the viewer and carry the zoom extras. Finally it starts the
 * viewer from that intent and checks the page it opens on and its page counter.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: a game's artworks — a tapped artwork opens the viewer at that artwork, with the counter and zoom that the structure asks for. */
@RunWith(RobolectricTestRunner.class)
public class GameArtworksTest {

    /**
     * Fresh stub backend for each test, stopped in tearDown.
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
    public void aTappedScreenshotOpensTheViewerAtItWithTheCounterAndZoomOfTheStructure() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        RenderableGamesDetailsActivity details = AppRun.openGame(home, "1005");
        RecyclerView artworks = details.findViewById(R.id.artworks_view);
        // With a trailer and three screenshots the count is 4 and last is 3; the check that
        // follows needs at least one item after position 0.
        int last = artworks.getAdapter().getItemCount() - 1; // the trailer comes first, then the screenshots
        assertTrue(last > 0);

        artworks.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent next = AppRun.nextActivity(details, 5000);
        assertEquals(RenderableGameArtworksActivity.class.getName(), next.getComponent().getClassName());
        // zoom as the details structure asks (imageArtworksScaleEnabled, imageArtworksMaxScaleFactor)
        assertTrue(next.getBooleanExtra("imageArtworksScaleEnabled", false));
        // A delta of 0 makes the max scale factor exactly 3; the default of 0f would mean the
        // extra is missing.
        assertEquals(3f, next.getFloatExtra("imageArtworksMaxScaleFactor", 0f), 0f);

        Activity viewer = AppRun.start(next);
        AppRun.settle(1000);
        // The pager's page index must equal the list position, so the viewer's pages follow the
        // same order as the list, trailer included.
        assertEquals(last, ((ViewPager) viewer.findViewById(R.id.artworksPager)).getCurrentItem());
        TextView counter = viewer.findViewById(R.id.pagesIndicator);
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The counter is one-based and shows the current page over the total, so with last = 3 it
        // reads "4 / 4".
        assertEquals((last + 1) + " / " + (last + 1), counter.getText().toString());
    }
}
