/*
 * Reads a prebuilt Notification and its int id from the extras of the broadcast intent and posts
 * it through the system NotificationManager; nothing is posted when the notification extra is
 * absent or the service is unavailable.
 */
package com.quaravex.nitro.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification that NotificationUtils.scheduleNotification put into the alarm intent,
 * under the id it put there.
 */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION = "notification";

    /**
     * The single-argument getParcelableExtra is deprecated on newer Android API levels, which this
     * annotation silences.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification != null && manager != null) {
            // A missing id extra falls back to 0, and posting again under an id already in use
            // replaces that notification.
            manager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification);
        }
    }
}
