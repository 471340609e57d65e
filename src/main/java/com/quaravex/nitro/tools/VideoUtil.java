package com.quaravex.nitro.tools;

import android.content.Context;

import com.google.android.exoplayer2.upstream.f_2;
import com.google.android.exoplayer2.upstream.j_2;
import com.google.android.exoplayer2.upstream.p_2;
import com.quaravex.nitro.VideoDownloadTracker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import m5.d_2;

import n3.i0_2;

import o4.o_2;

import p5.a_2;
import p5.c_2;
import p5.q_2;
import p5.s_2;

/**
 * Process-wide download and cache objects, created lazily. Every getter synchronizes on the class,
 * so each object is built once.
 */
public final class VideoUtil {
  private static final String TAG = "VideoUtil";

  public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";

  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
  private static final String DOWNLOAD_ACTION_FILE = "actions";
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

  private static f_2.a_2 dataSourceFactory;
  private static p_2.b_2 httpDataSourceFactory;
  private static o_2 downloadManager;
  private static a_2 downloadCache;
  private static VideoDownloadTracker videoDownloadTracker;
  private static d_2 downloadNotificationHelper;
  private static q3.b_2 databaseProvider;
  private static File downloadDirectory;

  private VideoUtil() {}

  /** Returns whether extension renderers should be used. */
  public static boolean useExtensionRenderers() {
    return false;
  }

  /**
   * The mode is 0 while useExtensionRenderers returns false. When it returns true, the mode is 2
   * if extension decoders are preferred, otherwise 1.
   */
  public static i0_2 buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
    int extensionRendererMode =
        useExtensionRenderers()
            ? (preferExtensionDecoders
                ? 2
                : 1)
            : 0;
    n3.f_2 renderersFactory = new n3.f_2(context.getApplicationContext());
    renderersFactory.b = extensionRendererMode;
    return renderersFactory;
  }

  /**
   * Reads downloaded media from the cache and falls back to the network through the HTTP factory.
   * The static field keeps only the application context.
   */
  public static synchronized f_2.a_2 getDataSourceFactory(Context context) {
		if (dataSourceFactory == null) {
			context = context.getApplicationContext();
			f_2.a_2 upstreamFactory =
					new j_2(context, getHttpDataSourceFactory(context));
			dataSourceFactory = buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache(context));
		}
		return dataSourceFactory;
	}

  public static synchronized p_2.b_2 getHttpDataSourceFactory(Context context) {
		if (httpDataSourceFactory == null) {
			context = context.getApplicationContext();
			u3.d_2 networkClient = new u3.d_2(context);
			httpDataSourceFactory = new u3.c_2(networkClient, Executors.newSingleThreadExecutor());
		}
		return httpDataSourceFactory;
	}

  public static synchronized o_2 getDownloadManager(Context context) {
		ensureDownloadManagerInitialized(context);
		return downloadManager;
	}

  public static synchronized d_2 getDownloadNotificationHelper(Context context) {
		if (downloadNotificationHelper == null) {
			downloadNotificationHelper =
					new d_2(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
		}
		return downloadNotificationHelper;
	}

  public static synchronized VideoDownloadTracker getDownloadTracker(Context context) {
		ensureDownloadManagerInitialized(context);
		return videoDownloadTracker;
	}

  /**
   * Both action files are upgraded into the index before the manager is created, so their entries
   * are in the index when the manager starts. Entries from the tracker file are added as
   * completed. The manager gets a fixed pool of 6 threads.
   */
  private static synchronized void ensureDownloadManagerInitialized(Context context) {
    if (downloadManager == null) {
      o4.c_2 downloadIndex = new o4.c_2(getDatabaseProvider(context));
      upgradeActionFile(
          context, DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
      upgradeActionFile(
          context,
          DOWNLOAD_TRACKER_ACTION_FILE,
          downloadIndex,
          /* addNewDownloadsAsCompleted= */ true);
      downloadManager =
          new o_2(
              context,
              getDatabaseProvider(context),
              getDownloadCache(context),
              getHttpDataSourceFactory(context),
              Executors.newFixedThreadPool(/* nThreads= */ 6));
      videoDownloadTracker =
          new VideoDownloadTracker(
              context, getHttpDataSourceFactory(context), downloadManager);
    }
  }

  /**
   * The cache sits in "downloads" under the download directory and shares its database provider
   * with the download index.
   */
  private static synchronized a_2 getDownloadCache(Context context) {
		if (downloadCache == null) {
			File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
			downloadCache = new s_2(downloadContentDirectory, new q_2(), getDatabaseProvider(context));
		}
		return downloadCache;
	}

  /**
   * getExternalFilesDir returns null when external storage is unavailable; internal storage is
   * used then. The choice is made once per process.
   */
  private static synchronized File getDownloadDirectory(Context context) {
		if (downloadDirectory == null) {
			downloadDirectory = context.getExternalFilesDir(null);
			if (downloadDirectory == null) {
				downloadDirectory = context.getFilesDir();
			}
		}
		return downloadDirectory;
	}

  private static c_2.c_3 buildReadOnlyCacheDataSource(
      f_2.a_2 upstreamFactory, a_2 cache) {
    c_2.c_3 cacheDataSourceFactory = new c_2.c_3();
    cacheDataSourceFactory.a = cache;
    cacheDataSourceFactory.f = upstreamFactory;
    // no write sink: the cache is only read from here
    cacheDataSourceFactory.c = null;
    cacheDataSourceFactory.e = true;
    cacheDataSourceFactory.g = 2;
    return cacheDataSourceFactory;
  }

  /**
   * A failed upgrade is only logged, so the download manager is still created afterwards.
   */
  private static synchronized void upgradeActionFile(
      Context context,
      String fileName,
      o4.c_2 downloadIndex,
      boolean addNewDownloadsAsCompleted) {
    try {
      o4.b_2.a(
          new File(getDownloadDirectory(context), fileName),
          /* downloadIdProvider= */ null,
          downloadIndex,
          /* deleteOnFailure= */ true,
          addNewDownloadsAsCompleted);
    } catch (IOException e) {
      LoggerManager.error("Failed to upgrade action file: " + fileName, e);
    }
  }

  /**
   * One database provider is shared by the download index, the manager and the cache.
   */
  private static synchronized q3.b_2 getDatabaseProvider(Context context) {
    if (databaseProvider == null) {
      databaseProvider = new q3.c_2(context);
    }
    return databaseProvider;
  }
}
