package com.quaravex.nitro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.VideoUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import o4.e_2;
import o4.o_2;
import o4.v_2;

import q5.e0_2;

import org.greenrobot.eventbus.EventBus;

public class VideoDownloadService
        extends v_2
{

    private static final int JOB_ID = 1;
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    public VideoDownloadService()
    {
        super(
            FOREGROUND_NOTIFICATION_ID,
            1000L,
            "download_channel",
            R.string.exo_download_notification_channel_name,
            0
        );
    }

    @Override
    public o_2 getDownloadManager()
    {
        o_2 downloadManager = VideoUtil.getDownloadManager( this );
        m5.d_2 downloadNotificationHelper = VideoUtil.getDownloadNotificationHelper( this );
        // Terminal notifications are numbered from FOREGROUND_NOTIFICATION_ID + 1 (2 onward), so
        // they never replace the foreground notification with id 1.
        downloadManager.a(
            new TerminalStateNotificationHelper(
                this,
                downloadNotificationHelper,
                FOREGROUND_NOTIFICATION_ID + 1
            )
        );
        return downloadManager;
    }

    @Override
    public Notification getForegroundNotification( List<e_2> downloads )
    {
        String title = null;
        // An empty list posts "download_finish", leaves title null and yields a notification with
        // no title string and 0 percent.
        if ( downloads.size() > 0 )
        {
            for ( e_2 download: downloads )
            {
                // State 2: downloading.
                if ( download.b == 2 )
                {
                    LoggerManager.debug( " percent-download for articleId " + download.a.h + " is: " + download.h.b );
                    FileDownloadingProgressEvent downloadProgressEvent = new FileDownloadingProgressEvent(
                        (int) download.h.b,
                        download.a.h,
                        download.h.a,
                        download.e
                    );
                    // Progress events go out only below 100 percent. With several active
                    // downloads, the title comes from the last one in the list.
                    if ( download.h.b < 100 )
                    {
                        EventBus.getDefault().post( downloadProgressEvent );
                        HashMap<String, Object> articleMap = DataManager.getInstance().getArticleById( String.valueOf( download.a.h ) );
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

        m5.d_2 downloadNotificationHelper = VideoUtil.getDownloadNotificationHelper( this );
        int ic_download = R.drawable.ic_download;
        boolean downloadingExists = false;
        boolean removingExists = false;
        int downloadingCount = 0;
        float totalPercentage = 0;
        boolean allPercentagesUnknown = true;
        boolean bytesDownLoaded = false;

        for ( int i = 0; i < downloads.size(); i++ )
        {
            e_2 download = downloads.get( i );
            // State 5: removing; states 7 and 2: restarting and downloading.
            if ( download.b == 5 )
            {
                removingExists = true;
            }
            else if ( download.b == 7
                || download.b == 2 )
            {

                downloadingCount++;
                downloadingExists = true;
                float downloadPercentage = download.h.b;
                bytesDownLoaded |= download.h.a > 0;
                // Unknown percentages are left out of the sum but still counted in
                // downloadingCount. For 40, 80 and -1 the average is 120 / 3 = 40.
                if ( downloadPercentage != -1f ) // -1 means unknown percentage.
                {
                    allPercentagesUnknown = false;
                    totalPercentage += downloadPercentage;
                }
            }
        }

        // Initialize the default working state.
        int titleStringId = 0;
        if ( downloadingExists )
        {
            titleStringId = R.string.exo_download_downloading;
        }
        else if ( removingExists )
        {
            titleStringId = R.string.exo_download_removing;
        }
        int currentDownloadPercentage;
        boolean indeterminate = true;
        if ( downloadingExists )
        {
            // Integer truncation: 199 / 2 gives 99.
            currentDownloadPercentage = (int) ( totalPercentage / downloadingCount );
            // The bar is indeterminate only when no download reports a percentage but some bytes
            // have arrived. With no active download it stays true.
            indeterminate = allPercentagesUnknown && bytesDownLoaded;
        }
        else
        {
            currentDownloadPercentage = 0;
        }

        return downloadNotificationHelper.b(
            this,
            ic_download,
            null,
            title,
            titleStringId,
            100,// MAX_DOWNLOAD_PERCENTAGE
            currentDownloadPercentage,
            indeterminate,
            true,
            false
        );
    }

    @Override
    public PlatformScheduler getScheduler()
    {
        // When the check fails no PlatformScheduler is built and null is returned.
        return e0_2.a >= 21 ? new PlatformScheduler( this, JOB_ID ) : null;
    }

    /**
     * Posts one notification per download that completes or fails, and reports the outcome to the
     * state manager.
     */
    public static final class TerminalStateNotificationHelper
            implements o_2.d_2
    {

        private final Context context;
        private final m5.d_2 notificationHelper;

        private int nextNotificationId;

        public TerminalStateNotificationHelper(
            Context context,
            m5.d_2 notificationHelper,
            int firstNotificationId
        )
        {
            // Holds the application context rather than the service instance.
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(
            o_2 downloadManager,
            e_2 download,
            Exception finalException
        )
        {
            Notification notification;
            HashMap<String, Object> articleMap = DataManager.getInstance().getArticleById( String.valueOf( download.a.h ) );
            // State 3: completed; state 4: failed.
            if ( download.b == 3 )
            {
                notification = notificationHelper.a(
                    context,
                    R.drawable.ic_download,
                    null,
                    (String) articleMap.get( "title" ),
                    R.string.exo_download_completed
                );
                // Ends the DOWNLOADING operation for this article. The failure branch fails it
                // instead.
                Library.getStateManager().finishOperation( articleMap, ArticleState.DOWNLOADING );
            }
            else if ( download.b == 4 )
            {
                notification =
                    notificationHelper.a(
                        context,
                        R.drawable.ic_download,
                        null,
                        (String) articleMap.get( "title" ),
                        R.string.exo_download_failed
                    );
                Library.getStateManager().failOperation( articleMap, ArticleState.DOWNLOADING );
            }
            else
            {
                // Other states post nothing, use no id and leave the article state unchanged.
                return;
            }
            // Each terminal notification takes a fresh id, so earlier ones stay visible instead of
            // being replaced.
            int notificationId = nextNotificationId++;
            NotificationManager notificationManager =
                (NotificationManager) context.getSystemService( NOTIFICATION_SERVICE );
            Objects.requireNonNull( notificationManager );
            if ( notification != null )
            {
                notificationManager.notify( notificationId, notification );
            }
            else
            {
                // A null notification cancels the fresh id rather than posting.
                notificationManager.cancel( notificationId );
            }
        }

        /**
         * Only onDownloadChanged is used; these callbacks do nothing.
         */
        @Override
        public void onDownloadRemoved(
            o_2 downloadManager,
            e_2 download
        )
        {
        }

        @Override
        public void onInitialized( o_2 downloadManager )
        {
        }

        @Override
        public void onIdle( o_2 downloadManager )
        {
        }

        @Override
        public void onDownloadsPausedChanged( o_2 downloadManager, boolean paused )
        {
        }

        @Override
        public void onWaitingForRequirementsChanged(
            o_2 downloadManager,
            boolean waitingForRequirements
        )
        {
        }

        @Override
        public void onRequirementsStateChanged(
            o_2 downloadManager,
            p4.a_2 requirements,
            int notMetRequirements
        )
        {
        }

    }

}
