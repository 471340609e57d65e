/*
 * Runs queued video downloads as an ExoPlayer foreground service, keeps a progress notification up
 * to date and tells the rest of the app about progress over EventBus. While downloads are listed,
 * getForegroundNotification posts a progress event for each active download and puts an article
 * title on the shared notification; when the list is empty it posts a finish event instead.
 * getDownloadManager attaches a TerminalStateNotificationHelper, which posts a separate
 * notification for each completed or failed download and records the outcome in the article state
 * manager.
 */
package com.quaravex.nitro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.util.Util;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.VideoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class VideoDownloadService
        extends DownloadService
{

    /**
     * Job id for the PlatformScheduler returned by getScheduler.
     */
    private static final int JOB_ID = 1;
    /**
     * Id of the ongoing progress notification; terminal notifications start one above it, at 2, so
     * they never replace it.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    public VideoDownloadService()
    {
        // Shows the foreground notification under id 1, refreshes it every 1000 ms and uses 0 for
        // the channel description resource.
        super(
            FOREGROUND_NOTIFICATION_ID,
            1000L,
            "download_channel",
            R.string.exo_download_notification_channel_name,
            0
        );
    }

    @Override
    public DownloadManager getDownloadManager()
    {
        // The manager and notification helper come from VideoUtil; this method only adds the
        // terminal-state listener before returning the manager.
        DownloadManager downloadManager = VideoUtil.getDownloadManager( this );
        DownloadNotificationHelper downloadNotificationHelper = VideoUtil.getDownloadNotificationHelper( this );
        downloadManager.addListener(
            new TerminalStateNotificationHelper(
                this,
                downloadNotificationHelper,
                FOREGROUND_NOTIFICATION_ID + 1
            )
        );
        return downloadManager;
    }

    @Override
    public Notification getForegroundNotification( List<Download> downloads )
    {
        // Stays null unless some download is active and below 100 percent, and then holds the
        // title of the last such download in list order.
        String title = null;
        // The service passes its current downloads; an empty list is the only case that posts the
        // finish event.
        if ( downloads.size() > 0 )
        {
            for ( Download download: downloads )
            {
                if ( download.state == Download.STATE_DOWNLOADING )
                {
                    LoggerManager.debug( " percent-download for articleId " + download.request.id + " is: " + download.getPercentDownloaded() );
                    // The percentage is cast to int, so 45.7 percent is reported as 45, while the
                    // byte counts are passed on unchanged.
                    FileDownloadingProgressEvent downloadProgressEvent = new FileDownloadingProgressEvent(
                        (int) download.getPercentDownloaded(),
                        download.request.id,
                        download.getBytesDownloaded(),
                        download.contentLength
                    );
                    if ( download.getPercentDownloaded() < 100 )
                    {
                        EventBus.getDefault().post( downloadProgressEvent );
                        // Article ids are looked up as strings, so the request id is converted
                        // first.
                        HashMap<String, Object> articleMap = DataManager.getInstance().getArticleById( String.valueOf( download.request.id ) );
                        title = (String) articleMap.get( "title" );
                    }
                }
            }
        }
        else
        {
            NitroEvent nitroEvent = new NitroEvent( "download_finish" );
            EventBus.getDefault().post( nitroEvent );
        }

        DownloadNotificationHelper downloadNotificationHelper = VideoUtil.getDownloadNotificationHelper( this );
        // The progress is the average over the restarting and downloading entries whose
        // percentage is known; the title says downloading, else removing.
        return downloadNotificationHelper.buildProgressNotification(
            this,
            R.drawable.ic_download,
            null,
            title,
            downloads
        );
    }

    @Override
    public PlatformScheduler getScheduler()
    {
        // Below API 21 no scheduler is returned.
        return Util.SDK_INT >= 21 ? new PlatformScheduler( this, JOB_ID ) : null;
    }

    public static final class TerminalStateNotificationHelper
            implements DownloadManager.Listener
    {

        private final Context context;
        private final DownloadNotificationHelper notificationHelper;

        /**
         * Rises by one for each completed or failed download, so each one gets its own
         * notification instead of replacing an earlier one.
         */
        private int nextNotificationId;

        public TerminalStateNotificationHelper(
            Context context,
            DownloadNotificationHelper notificationHelper,
            int firstNotificationId
        )
        {
            // Keeps the application context, so the listener holds no reference to the service
            // itself.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(
            DownloadManager downloadManager,
            Download download,
            Exception finalException
        )
        {
            Notification notification;
            // The article is fetched on every state change, before the state is checked, because
            // both terminal branches need its title and state record.
            HashMap<String, Object> articleMap = DataManager.getInstance().getArticleById( String.valueOf( download.request.id ) );
            if ( download.state == Download.STATE_COMPLETED )
            {
                notification = notificationHelper.buildDownloadCompletedNotification(
                    context,
                    R.drawable.ic_download,
                    null,
                    (String) articleMap.get( "title" )
                );
                // The article's DOWNLOADING operation is finished only on completion and failed
                // only on failure; other states change nothing.
                Library.getStateManager().finishOperation( articleMap, ArticleState.DOWNLOADING );
            }
            else if ( download.state == Download.STATE_FAILED )
            {
                notification =
                    notificationHelper.buildDownloadFailedNotification(
                        context,
                        R.drawable.ic_download,
                        null,
                        (String) articleMap.get( "title" )
                    );
                Library.getStateManager().failOperation( articleMap, ArticleState.DOWNLOADING );
            }
            else
            {
                // Queued, downloading, stopped and removing states leave the id counter unchanged
                // and post nothing.
                return;
            }
            int notificationId = nextNotificationId++;
            NotificationManager notificationManager =
                (NotificationManager) context.getSystemService( NOTIFICATION_SERVICE );
            // Throws if the notification service cannot be obtained, before any notify or cancel
            // call.
            Objects.requireNonNull( notificationManager );
            if ( notification != null )
            {
                notificationManager.notify( notificationId, notification );
            }
            else
            {
                // If the helper built no notification, whatever is shown under this id is cleared.
                notificationManager.cancel( notificationId );
            }
        }

        /**
         * Removal gets no notification and does not touch the article state.
         */
        @Override
        public void onDownloadRemoved(
            DownloadManager downloadManager,
            Download download
        )
        {
        }

        /**
         * Initialization, idle, pause and requirement changes need no notification, so these
         * callbacks are left empty.
         */
        @Override
        public void onInitialized( DownloadManager downloadManager )
        {
        }

        @Override
        public void onIdle( DownloadManager downloadManager )
        {
        }

        @Override
        public void onDownloadsPausedChanged( DownloadManager downloadManager, boolean paused )
        {
        }

        @Override
        public void onWaitingForRequirementsChanged(
            DownloadManager downloadManager,
            boolean waitingForRequirements
        )
        {
        }

        @Override
        public void onRequirementsStateChanged(
            DownloadManager downloadManager,
            Requirements requirements,
            int notMetRequirements
        )
        {
        }

    }

}
