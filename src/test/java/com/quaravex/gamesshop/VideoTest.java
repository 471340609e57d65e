package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;
import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableFullscreenVideoActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.gamesshop.activities.artworks.RenderableGameArtworksActivity;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.gamesshop.templates.RenderableCellGameVideo;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.templates.RenderableCellGridVideo;
import com.quaravex.nitro.templates.RenderableHeaderList;
import com.quaravex.nitro.templates.RenderableVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

import co.uk.infomedia.humley.orangejuegos.R;
import player.PlaybackManager;
import stubs.server.BackendServer;

/**
 * Job: video — a game's trailer starts on its details screen and goes full screen in the same player; autoplay waits
 * for Wi-Fi when set so; streaming usage reaches the server at the configured interval. The stand-in serves no
 * decodable media, so each player ends in a source error: the tests check the item prepared and the states that arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static final String GAME_ID = "1005";
    private static final String USER = "34600000001";
    private static final String TRAILER = "http://127.0.0.1:8089/media/video/1005/trailer.mp4";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        PlaybackManager.INSTANCE.release(); // the shared player belongs to the ended "process"
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void aGamesTrailerPlaysOnItsDetailsAndGoesFullScreenInTheSamePlayer() throws Exception {
        Activity details = openDetails();
        // the trailer takes the focus of the artworks list and autoplay starts it in the shared player
        View trailer = ((RecyclerView) details.findViewById(R.id.artworks_view)).findViewHolderForAdapterPosition(0).itemView;
        PlayerView trailerView = trailer.findViewById(R.id.playerView);
        SimpleExoPlayer player = PlaybackManager.INSTANCE.getExoPlayer();
        assertSame(player, trailerView.getPlayer());
        assertEquals(Uri.parse(TRAILER), player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState()); // prepared, then the stand-in's bytes fail to decode
        assertNotNull(player.getPlayerError());
        player.seekTo(4000);

        // a tap on the shown controls opens the full-screen viewer on the trailer
        assertTrue(trailerView.isControllerVisible());
        trailerView.findViewById(R.id.exo_controller).performClick();
        Intent next = AppRun.nextActivity(details, 3000);
        assertEquals(RenderableGameArtworksActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("selectedArtworkPosition", -1));
        ActivityController<RenderableGameArtworksActivity> full = Robolectric.buildActivity(RenderableGameArtworksActivity.class, next).setup();
        AppRun.settle(1000);
        // it plays the same item on, from the same position, in its own view
        assertSame(player, PlaybackManager.INSTANCE.getExoPlayer());
        assertNull(trailerView.getPlayer());
        assertEquals(Uri.parse(TRAILER), PlaybackManager.INSTANCE.getCurrentUri());
        assertEquals(4000, player.getCurrentPosition());

        // leaving it gives the player back to the trailer, still at the same position
        full.get().onBackPressed();
        full.pause().stop().destroy();
        assertSame(player, trailerView.getPlayer());
        assertEquals(4000, player.getCurrentPosition());
    }

    @Test
    public void withAutoplayOnWifiOnlyTheTrailerWaitsOnMobileDataAndStartsOnWifi() throws Exception {
        AppRun.runUntil(MainActivity.class, 20000);
        GamesSettingsManager.getInstance().autoPlayVideoSetting.setValue("wifiOnly");
        assertFalse(GamesSettingsManager.getInstance().autoPlayVideo.value()); // the device is on mobile data

        Activity details = openDetails();
        View trailer = ((RecyclerView) details.findViewById(R.id.artworks_view)).findViewHolderForAdapterPosition(0).itemView;
        assertNull(PlaybackManager.INSTANCE.getCurrentUri());
        assertEquals(View.VISIBLE, trailer.findViewById(R.id.play).getVisibility());

        // Wi-Fi connects: the trailer in focus starts
        ConnectivityManager connectivity = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        AppRun.settle(500);
        assertTrue(GamesSettingsManager.getInstance().autoPlayVideo.value());
        assertEquals(Uri.parse(TRAILER), PlaybackManager.INSTANCE.getCurrentUri());
    }

    @Test
    public void streamingUsageReachesTheServerAtTheConfiguredInterval() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        // a streaming ticket for the game's video from the server
        HashMap<String, Object> body = new HashMap<>();
        body.put("articleId", GAME_ID);
        JsonObject[] answer = new JsonObject[1];
        APIManager.getInstance().performCall("gatewayVideos", "downloadVideo",
                (call, headers, result, error, code) -> answer[0] = (JsonObject) result, body);
        AppRun.settle(1000);
        String ticket = answer[0].get("ticket").getAsString();

        RenderableVideoView video = (RenderableVideoView) LayoutInflater.from(home)
                .inflate(com.quaravex.nitro.R.layout.renderable_video_view, (ViewGroup) home.findViewById(android.R.id.content), false);
        video.playVideo(answer[0].get("url").getAsString(), GAME_ID, ticket, null);
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) video.findViewById(com.quaravex.nitro.R.id.playerView)).getPlayer();
        assertEquals(Uri.parse(TRAILER), player.getCurrentMediaItem().playbackProperties.uri);
        // the player's states reach the view (the undecodable source ends idle, still set to play): it counts seconds
        AppRun.settle(1000);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNotNull(player.getPlayerError());
        // each second counted goes on; the first report reaches the server at 10 seconds, the config's timer
        long reported = -1;
        for (int second = 0; second < 20 && reported < 0; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitForServer(300);
            reported = server.streamingUsage(ticket);
        }
        assertEquals(10, reported);
    }

    @Test
    public void aTrailerInTheHomeTrailersListGoesFullScreenFromItsPlayer() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        GamesSettingsManager.getInstance().autoPlayVideoSetting.setValue("disabled"); // the user starts the trailer
        AppRun.settle(2000);
        AppRun.texts(home);
        RenderableCellGameVideo cell = AppRun.find(home.getWindow().getDecorView(), RenderableCellGameVideo.class);
        cell.findViewById(R.id.play).performClick();
        AppRun.settle(500);
        SimpleExoPlayer player = PlaybackManager.INSTANCE.getExoPlayer();
        assertEquals(Uri.parse(TRAILER), player.getCurrentMediaItem().playbackProperties.uri);

        // a tap on its shown controls opens the full-screen player, which plays the same item on
        cell.findViewById(R.id.exo_controller).performClick();
        Intent next = AppRun.nextActivity(home, 3000);
        assertEquals(RenderableFullscreenVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(TRAILER), next.getParcelableExtra(RenderableFullscreenVideoActivity.EXTRA_VIDEO_URI));
        Robolectric.buildActivity(RenderableFullscreenVideoActivity.class, next).setup();
        AppRun.settle(1000);
        assertSame(player, PlaybackManager.INSTANCE.getExoPlayer());
        assertEquals(Uri.parse(TRAILER), PlaybackManager.INSTANCE.getCurrentUri());
    }

    @Test
    public void aVideoStarredInTheTrailersListIsInMyLibraryUntilUnstarred() throws Exception {
        server.setNetworkMsisdn(USER);
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        AppRun.texts(home);
        // the trailers' "See all" opens the videos list; a tap on a video opens its game's details
        View trailers = AppRun.textView(home.getWindow().getDecorView(), "Trailers");
        while (!(trailers instanceof RenderableHeaderList)) {
            trailers = (View) trailers.getParent();
        }
        AppRun.tap(trailers, "See all");
        Activity videos = AppRun.start(AppRun.nextActivity(home, 5000));
        AppRun.settleUntil(() -> !AppRun.texts(videos).isEmpty() && AppRun.cellOfGame(videos.getWindow().getDecorView(), "4" + GAME_ID) != null, 10000);
        View video = AppRun.cellOfGame(videos.getWindow().getDecorView(), "4" + GAME_ID);
        video.performClick();
        Intent next = AppRun.nextActivity(videos, 5000);
        assertEquals(RenderableGamesDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GAME_ID, ((HashMap<?, ?>) next.getSerializableExtra("data")).get("id"));

        // its star keeps it in My library; unstarred there, it leaves
        video.findViewById(R.id.favourite).performClick();
        AppRun.settleUntil(() -> server.library(USER).contains("4" + GAME_ID), 10000);
        Activity library = AppRun.openFromDrawer(home, "My library");
        AppRun.settleUntil(() -> !AppRun.texts(library).isEmpty() && AppRun.cellOfGame(library.getWindow().getDecorView(), "4" + GAME_ID) != null, 10000);
        View kept = AppRun.cellOfGame(library.getWindow().getDecorView(), "4" + GAME_ID);
        assertNotNull(kept);
        kept.findViewById(R.id.favourite).performClick();
        AppRun.settleUntil(() -> server.library(USER).isEmpty(), 10000);
        library.finish();
        Activity again = AppRun.openFromDrawer(home, "My library");
        AppRun.settleUntil(() -> AppRun.texts(again).contains("No data found"), 10000);
        assertTrue(AppRun.texts(again).contains("No data found"));
    }

    @Test
    public void aHomeTrailerScrolledIntoViewStartsInItsCell() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000); // autoplay: always, the default
        AppRun.settle(2000);
        AppRun.texts(home);
        RenderableCellGameVideo cell = AppRun.find(home.getWindow().getDecorView(), RenderableCellGameVideo.class);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        AppRun.find(home.getWindow().getDecorView(), NestedScrollView.class).scrollTo(0, at[1] - 300);
        AppRun.settleUntil(() -> Uri.parse(TRAILER).equals(PlaybackManager.INSTANCE.getCurrentUri()), 20000);
        assertEquals(Uri.parse(TRAILER), PlaybackManager.INSTANCE.getCurrentUri());
        // the player fills the cell's video area, above the game's title
        AppRun.texts(home);
        View player = cell.findViewById(R.id.playerView);
        TextView title = cell.findViewById(R.id.title);
        assertTrue(player.getHeight() > 0 && title.getTop() >= player.getBottom());
        assertEquals("Turbo Karts", title.getText().toString());
    }

    @Test
    public void aVideoCollectionWithoutAnEpisodeCountIsShownInTheVideosList() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        RenderableCellGridVideo cell = (RenderableCellGridVideo) LayoutInflater.from(home).inflate(
                com.quaravex.nitro.R.layout.renderable_cell_grid_video, (ViewGroup) home.findViewById(android.R.id.content), false);
        HashMap<String, Object> collection = new HashMap<>();
        collection.put("id", "4" + GAME_ID);
        collection.put("contentType", "VIDEOCOLLECTION");
        cell.setData(collection);
        assertEquals(View.GONE, cell.findViewById(R.id.download).getVisibility());
    }

    /** Waits in real time, without moving the app's clock, for the calls in flight. */
    private void waitForServer(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** From the launcher to the details of the game, tapped in a home list. */
    static Activity openDetails() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        AppRun.texts(home);
        AppRun.cellOfGame(home.getWindow().getDecorView(), GAME_ID).performClick();
        Activity details = AppRun.start(AppRun.nextActivity(home, 5000));
        AppRun.settle(3000);
        AppRun.texts(details);
        return details;
    }
}
