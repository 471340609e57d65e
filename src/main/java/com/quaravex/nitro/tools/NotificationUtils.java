/*
 * Builds the app's notifications on one channel whose id comes from a string resource. There are
 * plain messages that open the app, and download progress notifications whose pause and cancel
 * actions go to DownloadForegroundService. Every builder goes through getNotificationBuilder,
 * which calls createChannel first, so the channel exists on API 26+ before anything is posted. One
 * delayed notification can be scheduled through AlarmManager as a broadcast to
 * NotificationReceiver and cancelled again. Both paths build the same component intent with
 * REQUEST_CODE, which is what lets stopScheduledService find the alarm.
 */
package com.quaravex.nitro.tools;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.download.DownloadForegroundService;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.receivers.NotificationReceiver;
import com.quaravex.nitro.rendering.DynamicRenderer;

public class NotificationUtils {

    /**
     * Request code for the launch PendingIntent and the alarm broadcast, also sent as the
     * notification id extra; with FLAG_CANCEL_CURRENT each new schedule replaces the previous one,
     * so at most one alarm from here is pending.
     */
    public static final int REQUEST_CODE = 1;
    private static NotificationManager mManager;

    public static int NOTIFICATION_ID_DOWNLOAD = 101;
    public static int NOTIFICATION_ID_PUSH = 102;

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    public static void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN posts without sound; once a channel with this id exists, later calls
            // only update its name, so the light, vibration and lockscreen settings take effect
            // only at first creation.
            NotificationChannel channel = new NotificationChannel(getApplicationContext().getString(R.string.notification_channel), getApplicationContext().getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getManager().createNotificationChannel(channel);
        }
    }

    public static NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public static Notification getNotification(Spanned title, Spanned content) {
        Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        // Tapping opens the app's launch activity; FLAG_CANCEL_CURRENT drops any earlier activity
        // PendingIntent with the same request code so the newest intent is used.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return getNotificationBuilder(title, content, pendingIntent).build();
    }

    public static NotificationCompat.Builder getNotificationBuilder(Spanned title, Spanned content, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = getNotificationBuilder();
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_message_color));
        builder.setAutoCancel(true);
        return builder;
    }

    public static NotificationCompat.Builder getNotificationBuilder() {
        // Runs before every builder so nothing is posted to a channel that doesn't exist yet;
        // below API 26 the channel id on the builder is ignored.
        createChannel();
        return new NotificationCompat.Builder(getApplicationContext(), getApplicationContext().getString(R.string.notification_channel));
    }

    public enum NOTIFICATION_ID {
        NORMAL_DOWNLOAD,
        ARTICLE_DOWNLOAD
    }

    /**
     * Mutates and then builds the given builder: ARTICLE_DOWNLOAD adds a tap target and service
     * actions, any other id only gets title, text and the spinner. Actions are appended, so
     * reusing one builder across calls repeats them.
     */
    public static Notification getProgressNotification(NotificationCompat.Builder builder, NOTIFICATION_ID notificationId, String title, DownloadRequest.ContentType contentType) {
        switch (notificationId) {
            case ARTICLE_DOWNLOAD:
                PendingIntent savedArticlesIntent;
                PendingIntent cancelIntent;
                Intent intentToRender = new Intent();
                if (!DownloadRequest.ContentType.VIDEO.equals(contentType)) {
                    intentToRender = DynamicRenderer.getIntentToRenderURL(
                            getApplicationContext(),
                            String.format("structureref://%s",
                                getApplicationContext().getString(R.string.structure_my_wallet_id)), null);
                    // Falls back to an empty Intent when the renderer returns null; SINGLE_TOP
                    // reuses the target activity if it is already on top.
                    if (intentToRender != null) {
                        intentToRender.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        intentToRender = new Intent();
                    }
                }
                PendingIntent actionIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentToRender, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // From API 26 a service started this way must enter the foreground, so
                // getForegroundService is used there; both intents go to DownloadForegroundService
                // with -1 and 0L and differ in the PAUSE or CANCEL action passed.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    savedArticlesIntent = PendingIntent.getService(getApplicationContext(), 0, DownloadForegroundService.getDownloadServiceIntent(getApplicationContext(), -1, 0L, DownloadForegroundService.PAUSE_SERVICE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    cancelIntent = PendingIntent.getService(getApplicationContext(), 0, DownloadForegroundService.getDownloadServiceIntent(getApplicationContext(), -1, 0L, DownloadForegroundService.CANCEL_SERVICE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    savedArticlesIntent = PendingIntent.getForegroundService(getApplicationContext(), 0, DownloadForegroundService.getDownloadServiceIntent(getApplicationContext(), -1, 0L, DownloadForegroundService.PAUSE_SERVICE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    cancelIntent = PendingIntent.getForegroundService(getApplicationContext(), 0, DownloadForegroundService.getDownloadServiceIntent(getApplicationContext(), -1, 0L, DownloadForegroundService.CANCEL_SERVICE_ACTION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                // Pause is offered only for non-video downloads; cancel is added for every content
                // type.
                if (!DownloadRequest.ContentType.VIDEO.equals(contentType)) {
                    builder.addAction(0, LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_pause), savedArticlesIntent);
                }
                builder.addAction(0, LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_cancel), cancelIntent);
                setupTheProgressNotificationBuilder(builder, title, contentType);

                // Set last, so it overrides any content intent the caller already put on the
                // builder.
                builder.setContentIntent(actionIntent);
                break;
            default:
                setupTheProgressNotificationBuilder(builder, title, contentType);
        }
        return builder.build();
    }

    /**
     * Video downloads get the install_download_inProgress text, others install_inProgress;
     * setProgress(0, 0, true) shows an indeterminate bar since there is no maximum to count
     * against.
     */
    private static void setupTheProgressNotificationBuilder(NotificationCompat.Builder builder, String title, DownloadRequest.ContentType contentType) {
        String inProgressString = (contentType == DownloadRequest.ContentType.VIDEO) ?
                LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_install_download_inProgress) :
                LocalizationManager.getInstance().getTranslatedStringById(R.string.downloadService_notification_install_inProgress);
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color));
        builder.setContentTitle(title);
        builder.setContentText(inProgressString);
        builder.setProgress(0, 0, true);
    }

    /**
     * The Notification is parceled into the broadcast extras; the alarm fires at the wall-clock
     * time returned by Utils.getTime(delay), and RTC_WAKEUP wakes the device for it. With no
     * AlarmManager nothing is scheduled and no error is raised.
     */
    public static void scheduleNotification(Notification notification, long delay) {
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION_ID, REQUEST_CODE);
        notificationIntent.putExtra(NotificationReceiver.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            long futureInMillis = Utils.getTime(delay);
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);
        }

    }

    public static void stopScheduledService() {
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
        // FLAG_NO_CREATE yields null when no matching alarm is pending, so nothing is cancelled
        // then; the intent needs no extras because extras are not part of PendingIntent matching.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, notificationIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(alarmIntent);
            }

        }
    }
}
