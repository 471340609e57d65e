/*
 * Takes an offline video through the download tracker and the download service: one test calls the
 * tracker directly with the trailer of the game whose details are open, and the other taps the
 * download and delete icons of a cell in the videos list. Robolectric does not run a started
 * service by itself, so each start intent the app sends is read from the application shadow and
 * passed to runService, which builds VideoDownloadService. Before the service runs, the test marks
 * the active network as validated. The service controller is kept in a field between runs, so each
 * new run first checks that the previous instance stopped itself and then destroys it; tearDown
 * destroys the last one.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.VideoDownloadService;
import com.quaravex.nitro.VideoDownloadTracker;
import com.quaravex.nitro.templates.DynamicVideoAction;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.tools.VideoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.HashMap;

import stubs.server.BackendServer;

/** Rule of the video job: an offline video download runs in the download service, marks the article, and a delete removes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    /**
     * The trailer of game 1005 on the local server, downloaded directly through the tracker in the
     * first test.
     */
    private static final String TRAILER = "http://127.0.0.1:8089/media/video/1005/trailer.mp4";
    /** The gameplay video of game 1005, as the server lists it and streams it. */
    private static final String VIDEO_ID = "41005";
    /**
     * The address that the download request must carry once the gameplay video's download icon is
     * tapped.
     */
    private static final String GAMEPLAY = "http://127.0.0.1:8089/media/video/1005/gameplay.mp4";
    private BackendServer server;
    /**
     * The most recently built service; it is null until runService first runs and is replaced on
     * each later run.
     */
    private ServiceController<VideoDownloadService> service;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stays null when a test ends before any service has been run.
        if (service != null) {
            service.destroy(); // the ended process's download service goes with it
        }
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void aDownloadedVideoMarksItsArticleAndADeleteRemovesIt() throws Exception {
        // The article map of the opened details screen; the tracker records the download's state
        // on this same map.
        HashMap<String, Object> article = ((RenderableActivity) VideoTest.openDetails()).mData;
        Application app = RuntimeEnvironment.getApplication();
        MediaItem video = new MediaItem.Builder().setUri(TRAILER)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(String.valueOf(article.get("title"))).build()).build();
        VideoDownloadTracker tracker = VideoUtil.getDownloadTracker(app);

        tracker.downloadVideo(video, VideoUtil.buildRenderersFactory(app, false), article, null);
        AppRun.settle(500);
        // The article already reads DOWNLOADING before any service runs, so the tracker marks it
        // when the request is sent.
        assertTrue(ArticleState.checkCurrentState(Library.getStateManager().getArticleState(article), ArticleState.DOWNLOADING));
        // the device's network is up and validated, as the download manager requires
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        // The intent that downloadVideo started; runService asserts that it exists and that it
        // targets VideoDownloadService.
        runService(shadowOf(app).getNextStartedService());
        AppRun.settle(3000);
        // After three seconds of settling, the service has finished the download and the article
        // has moved to DOWNLOADED.
        assertTrue(tracker.isDownloaded(video));
        assertTrue(ArticleState.checkCurrentState(Library.getStateManager().getArticleState(article), ArticleState.DOWNLOADED));

        // The removal goes through a new service intent; runService first checks that the finished
        // download's service stopped itself.
        tracker.removeVideo(video);
        runService(shadowOf(app).getNextStartedService());
        AppRun.settle(2000);
        assertFalse(tracker.isDownloaded(video));
    }

    @Test
    public void aVideoTappedForDownloadInTheServedListIsKeptOfflineAndItsDeletePopupRemovesIt() throws Exception {
        // a gameplay video on the home screen opens the videos list
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        AppRun.texts(home);
        // A tap on the home cell for VIDEO_ID starts the videos list, and that next activity is
        // then built through AppRun.start.
        AppRun.cellOfGame(home.getWindow().getDecorView(), VIDEO_ID).performClick();
        Activity videos = AppRun.start(AppRun.nextActivity(home, 5000));
        AppRun.settle(2000);
        // its cell shows the video's title, its 16:9 thumbnail and a favourite toggle that reads no ON/OFF
        assertTrue(AppRun.texts(videos).contains("Turbo Karts gameplay"));
        assertFalse(AppRun.texts(videos).contains("OFF"));
        // A height above zero shows that the thumbnail was laid out inside the cell.
        assertTrue(AppRun.cellOfGame(videos.getWindow().getDecorView(), VIDEO_ID).findViewById(com.quaravex.nitro.R.id.videoThumbnail).getHeight() > 0);
        DynamicVideoAction action = AppRun.find(AppRun.cellOfGame(videos.getWindow().getDecorView(), VIDEO_ID), DynamicVideoAction.class);
        assertEquals(View.VISIBLE, action.mDownloadImageView.getVisibility());

        // its download icon: the server's streaming address goes to the download service, the view shows the progress
        action.mDownloadImageView.performClick();
        AppRun.settle(1500);
        Application app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        // The request is read from the start intent before the service runs, so this checks the
        // address the tap sent.
        assertEquals(Uri.parse(GAMEPLAY), ((DownloadRequest) start.getParcelableExtra(DownloadService.KEY_DOWNLOAD_REQUEST)).uri);
        // The progress layout is already visible before the service has run.
        assertEquals(View.VISIBLE, action.mDownloadProgressLayout.getVisibility());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        runService(start);
        AppRun.settle(3000);
        VideoDownloadTracker tracker = NitroApplication.getInstance().getVideoDownloadTracker();
        // A MediaItem built from the same URI is enough for the tracker to recognise the download.
        assertTrue(tracker.isDownloaded(MediaItem.fromUri(GAMEPLAY)));
        assertEquals(View.VISIBLE, action.mDownloadDoneImageView.getVisibility());

        // the delete popup, confirmed, removes the download and offers the download again
        action.mDeleteImageView.performClick();
        AppRun.settle(500);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(popup).contains("Delete download"));
        // Finds the popup's "Delete" button by its text in the dialog's decor view.
        textView(popup.getWindow().getDecorView(), "Delete").performClick();
        Intent remove = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.ACTION_REMOVE_DOWNLOAD, remove.getAction());
        runService(remove);
        // Waits up to 5000 ms for the tracker to report the item as no longer downloaded.
        AppRun.settleUntil(() -> !tracker.isDownloaded(MediaItem.fromUri(GAMEPLAY)), 5000);
        assertFalse(tracker.isDownloaded(MediaItem.fromUri(GAMEPLAY)));
        assertEquals(View.VISIBLE, action.mDownloadImageView.getVisibility());
    }

    /**
     * Returns the first view, in depth-first order, whose text matches exactly; contentEquals
     * compares the characters of the CharSequence, and the method returns null when no view
     * matches.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The ViewGroup check is part of the loop condition, so a leaf view gets no iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The host's part: the system ends the service that stopped itself once idle and starts the one asked for. */
    private void runService(Intent intent) {
        assertNotNull(intent);
        assertEquals(VideoDownloadService.class.getName(), intent.getComponent().getClassName());
        if (service != null) {
            // Like the system, the test only lets a new run replace a service that has already
            // stopped itself.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
        // Creates the service and delivers the intent with no flags and start id 1.
        service = Robolectric.buildService(VideoDownloadService.class, intent).create().startCommand(0, 1);
    }
}
