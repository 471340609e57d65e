/*
 * Checks the news feed two ways. One test starts the stub backend, waits for the home screen,
 * opens News from the drawer and expands an article cell. The other calls RSSArticleHelper
 * directly to see which image URL it picks from an article map. Each test begins with the key
 * store installed in setUp and ends the app process in tearDown. The UI test stops its own server
 * in a finally block, so a failed assertion still shuts it down.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.RenderableExpandableRSSArticleCell;
import com.quaravex.nitro.tools.RSSArticleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.BackendServer;

/** Job: RSS articles — the news screen lists the server's articles, which expand to their summary; the image rule. */
@RunWith(RobolectricTestRunner.class)
public class RssArticlesTest {

    @Before
    public void setUp() {
        // Runs before each test, so every app run in this class starts with the key store in
        // place.
        AppRun.installKeyStore();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after each test, even one whose assertions failed.
        AppRun.endProcess();
    }

    @Test
    public void anArticleOfTheNewsListExpandsToItsSummary() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // The drawer can only be used once the start-up flow has reached MainActivity; 20000
            // is the wait limit handed to AppRun.
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
            AppRun.settle(2000);
            Activity news = AppRun.openFromDrawer(home, "News");
            List<String> texts = AppRun.texts(news);
            // The full list of texts is the failure message, so a missing title shows what the
            // screen held instead.
            assertTrue(texts.toString(), texts.contains("Turbo Karts gets a new track"));
            assertTrue(texts.contains("Asteroid Miner reaches the outer belt"));

            RenderableExpandableRSSArticleCell article = AppRun.find(news.getWindow().getDecorView(), RenderableExpandableRSSArticleCell.class);
            View summary = article.findViewById(R.id.summaryContainer);
            // The same summary view goes from GONE to VISIBLE, so the cell toggles that view in
            // place rather than swapping it out.
            assertEquals(View.GONE, summary.getVisibility());
            article.findViewById(R.id.expandButton).performClick();
            AppRun.settle(1000);
            assertEquals(View.VISIBLE, summary.getVisibility());
            assertTrue(AppRun.texts(news).contains("Show less"));
        } finally {
            // In finally, so the server stops even when an assertion above throws.
            server.stop();
        }
    }

    @Test
    public void anArticleImageIsItsImageEnclosureElseTheFirstImageOfItsSummary() {
        RSSArticleHelper helper = new RSSArticleHelper();
        HashMap<String, Object> article = new HashMap<>();
        article.put("summary", "<p>News</p><img class=\"hero\" src='summary.png'><img src=\"second.png\">");
        // The summary holds two images, and the first one wins even though its src comes after a
        // class attribute and is single-quoted.
        assertEquals("summary.png", helper.extractImageUrl(article));
        // an enclosure that is no image is passed over; an image enclosure wins over the summary
        List<Map<String, Object>> enclosures = new ArrayList<>();
        enclosures.add(new HashMap<>(Map.of("type", "audio/mpeg", "url", "talk.mp3")));
        article.put("enclosures", enclosures);
        // An audio enclosure alone does not replace the summary's image.
        assertEquals("summary.png", helper.extractImageUrl(article));
        enclosures.add(new HashMap<>(Map.of("type", "image/jpeg", "url", "enclosure.jpg")));
        // An image enclosure, added here after the audio one, takes precedence over the summary's
        // image.
        assertEquals("enclosure.jpg", helper.extractImageUrl(article));
        // neither: no image
        article.clear();
        article.put("summary", "<p>No picture</p>");
        // clear() also drops the enclosures list, so only an image-free summary remains and the
        // result is null.
        assertNull(helper.extractImageUrl(article));
    }
}
