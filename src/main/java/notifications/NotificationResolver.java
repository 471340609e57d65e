package notifications;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Handles the push messages and tokens that the messaging service receives.
 */
public interface NotificationResolver {
    void onMessageReceived(Context context, RemoteMessage message);

    void onNewToken(Context context, String token);
}
