/*
 * Lazily builds and caches process-wide ExoPlayer download objects in static fields, each getter
 * synchronized on the class. One database provider backs the download index, the DownloadManager
 * and the SimpleCache under the app's files directory. getDataSourceFactory reads from that cache
 * with an HTTP upstream and never writes to it. The first getDownloadManager or getDownloadTracker
 * call migrates old action files into the index, then creates the manager and VideoDownloadTracker
 * together.
 */
package com.quaravex.nitro.tools;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.quaravex.nitro.VideoDownloadTracker;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public final class VideoUtil {
  private static final String TAG = "VideoUtil";

  public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";

  private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
  private static final String DOWNLOAD_ACTION_FILE = "actions";
  private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

  private static DataSource.Factory dataSourceFactory;
  private static HttpDataSource.Factory httpDataSourceFactory;
  private static DownloadManager downloadManager;
  private static Cache downloadCache;
  private static VideoDownloadTracker videoDownloadTracker;
  private static DownloadNotificationHelper downloadNotificationHelper;
  private static DatabaseProvider databaseProvider;
  private static File downloadDirectory;

  private VideoUtil() {}

  /** Returns whether extension renderers should be used. */
  public static boolean useExtensionRenderers() {
    return false;
  }

  public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionDecoders) {
    // useExtensionRenderers returns false, so the mode is always 0 and preferExtensionDecoders has
    // no effect.
    int extensionRendererMode =
        useExtensionRenderers()
            ? (preferExtensionDecoders
                ? 2
                : 1)
            : 0;
    return new DefaultRenderersFactory(context.getApplicationContext())
        .setExtensionRendererMode(extensionRendererMode);
  }

  public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
		if (dataSourceFactory == null) {
			// The factory lives in a static field, so it is built from the application context
			// rather than the caller's.
			context = context.getApplicationContext();
			DataSource.Factory upstreamFactory =
					new DefaultDataSourceFactory(context, getHttpDataSourceFactory(context));
			dataSourceFactory = buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache(context));
		}
		return dataSourceFactory;
	}

  public static synchronized HttpDataSource.Factory getHttpDataSourceFactory(Context context) {
		if (httpDataSourceFactory == null) {
			// One instance is shared by the read path, the DownloadManager and the tracker.
			httpDataSourceFactory = new DefaultHttpDataSource.Factory();
		}
		return httpDataSourceFactory;
	}

  public static synchronized DownloadManager getDownloadManager(Context context) {
		ensureDownloadManagerInitialized(context);
		return downloadManager;
	}

  public static synchronized DownloadNotificationHelper getDownloadNotificationHelper(Context context) {
		if (downloadNotificationHelper == null) {
			// Cached after the first call, so later callers' contexts are not used.
			downloadNotificationHelper =
					new DownloadNotificationHelper(context, DOWNLOAD_NOTIFICATION_CHANNEL_ID);
		}
		return downloadNotificationHelper;
	}

  /**
   * Shares initialization with getDownloadManager, so the tracker and manager are created together
   * and both are set afterwards.
   */
  public static synchronized VideoDownloadTracker getDownloadTracker(Context context) {
		ensureDownloadManagerInitialized(context);
		return videoDownloadTracker;
	}

  private static synchronized void ensureDownloadManagerInitialized(Context context) {
    if (downloadManager == null) {
      // Action files go into the index before the DownloadManager exists, through the same
      // database provider, so the manager starts with the migrated downloads; tracked actions are
      // added as completed, plain ones are not.
      DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider(context));
      upgradeActionFile(
          context, DOWNLOAD_ACTION_FILE, downloadIndex, /* addNewDownloadsAsCompleted= */ false);
      upgradeActionFile(
          context,
          DOWNLOAD_TRACKER_ACTION_FILE,
          downloadIndex,
          /* addNewDownloadsAsCompleted= */ true);
      // Up to six downloads run in parallel on the fixed pool.
      downloadManager =
          new DownloadManager(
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

  private static synchronized Cache getDownloadCache(Context context) {
		if (downloadCache == null) {
			// SimpleCache locks its folder, so only one instance per directory may exist in a
			// process, which this cached field provides; NoOpCacheEvictor never evicts, so
			// downloaded data stays until removed.
			File downloadContentDirectory = new File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY);
			downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider(context));
		}
		return downloadCache;
	}

  private static synchronized File getDownloadDirectory(Context context) {
		if (downloadDirectory == null) {
			// External app storage is preferred, with internal files when it is unavailable; the
			// first result is kept for the process.
			downloadDirectory = context.getExternalFilesDir(null);
			if (downloadDirectory == null) {
				downloadDirectory = context.getFilesDir();
			}
		}
		return downloadDirectory;
	}

  private static CacheDataSource.Factory buildReadOnlyCacheDataSource(
      DataSource.Factory upstreamFactory, Cache cache) {
    // FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall back to the upstream source instead
    // of failing.
    return new CacheDataSource.Factory()
        .setCache(cache)
        .setUpstreamDataSourceFactory(upstreamFactory)
        // no write sink: the cache is only read from here
        .setCacheWriteDataSinkFactory(null)
        .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
  }

  private static synchronized void upgradeActionFile(
      Context context,
      String fileName,
      DefaultDownloadIndex downloadIndex,
      boolean addNewDownloadsAsCompleted) {
    try {
      // The file is deleted after the upgrade, and with deleteOnFailure also when it cannot be
      // parsed; an IOException is only logged, so initialization goes on.
      ActionFileUpgradeUtil.upgradeAndDelete(
          new File(getDownloadDirectory(context), fileName),
          /* downloadIdProvider= */ null,
          downloadIndex,
          /* deleteOnFailure= */ true,
          addNewDownloadsAsCompleted);
    } catch (IOException e) {
      LoggerManager.error("Failed to upgrade action file: " + fileName, e);
    }
  }

  private static synchronized DatabaseProvider getDatabaseProvider(Context context) {
    if (databaseProvider == null) {
      databaseProvider = new ExoDatabaseProvider(context);
    }
    return databaseProvider;
  }
}
