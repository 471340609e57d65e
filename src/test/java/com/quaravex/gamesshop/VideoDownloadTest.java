package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.VideoDownloadService;
import com.quaravex.nitro.VideoDownloadTracker;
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
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.HashMap;

import stubs.server.BackendServer;

/** Rule of the video job: an offline video download runs in the download service, marks the article, and a delete removes it. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    private static final String TRAILER = "http://127.0.0.1:8089/media/video/1005/trailer.mp4";
    private BackendServer server;
    private ServiceController<VideoDownloadService> service;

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
    public void aDownloadedVideoMarksItsArticleAndADeleteRemovesIt() throws Exception {
        HashMap<String, Object> article = ((RenderableActivity) VideoTest.openDetails()).mData;
        Application app = RuntimeEnvironment.getApplication();
        MediaItem video = new MediaItem.Builder().setUri(TRAILER)
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(String.valueOf(article.get("title"))).build()).build();
        VideoDownloadTracker tracker = VideoUtil.getDownloadTracker(app);

        tracker.downloadVideo(video, VideoUtil.buildRenderersFactory(app, false), article, null);
        AppRun.settle(500);
        assertTrue(ArticleState.checkCurrentState(Library.getStateManager().getArticleState(article), ArticleState.DOWNLOADING));
        // the device's network is up and validated, as the download manager requires
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        runService(shadowOf(app).getNextStartedService());
        AppRun.settle(3000);
        assertTrue(tracker.isDownloaded(video));
        assertTrue(ArticleState.checkCurrentState(Library.getStateManager().getArticleState(article), ArticleState.DOWNLOADED));

        tracker.removeVideo(video);
        runService(shadowOf(app).getNextStartedService());
        AppRun.settle(2000);
        assertFalse(tracker.isDownloaded(video));
    }

    /** The host's part: the system ends the service that stopped itself once idle and starts the one asked for. */
    private void runService(Intent intent) {
        assertNotNull(intent);
        assertEquals(VideoDownloadService.class.getName(), intent.getComponent().getClassName());
        if (service != null) {
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
        service = Robolectric.buildService(VideoDownloadService.class, intent).create().startCommand(0, 1);
    }
}
