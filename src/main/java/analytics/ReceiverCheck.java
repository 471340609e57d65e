package analytics;

import android.content.Context;

import d7.WakeLock;

import java.util.Objects;

/**
 * Holds a process-wide cache of whether the analytics receiver is declared.
 */
public final class ReceiverCheck {
    public static Boolean receiverEnabled;
    public static Object lock = new Object();
    public static WakeLock analyticsService;

    /**
     * Checks whether the AnalyticsReceiver is declared for the app; the result is cached.
     *
     * @param context
     *            current context
     * @return true if enabled
     */
    public static boolean isReceiverEnabled(Context context) {
        // The context must be non-null even when a cached answer exists.
        Objects.requireNonNull(context, "null reference");
        // The first call's answer is kept in a static for all later calls.
        if (ReceiverCheck.receiverEnabled != null) {
            return ReceiverCheck.receiverEnabled;
        }
        boolean hasReceiver = ReceiverUtils.hasReceiver(context, "com.google.android.gms.analytics.AnalyticsReceiver", false);
        ReceiverCheck.receiverEnabled = Boolean.valueOf(hasReceiver);
        return hasReceiver;
    }
}
