/*
 * Receives Firebase push messages and tokens, and routes them by whether a CleverTap config was
 * given at construction. Incoming data is copied into a string Bundle so CleverTap can judge
 * whether it sent the message. The non-CleverTap path builds a notification from the notification
 * payload, or from the "title" and "body" data keys, and the notification opens the main activity.
 * A new token goes either to Adjust or to a CleverTap instance built from the config's account id
 * and token.
 */
package app.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannedString;

import com.adjust.sdk.Adjust;
import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.CleverTapInstanceConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.NotificationUtils;

import java.util.HashMap;
import java.util.Map;

import app.analytics.CleverTapClient;
import notifications.NotificationResolver;

/**
 * Without a CleverTap config: shows the app's own push messages (those not from CleverTap) and hands
 * new tokens to Adjust. With one: renders CleverTap's messages and registers new tokens with
 * CleverTap, while the CleverTap client is enabled.
 */
public class PushHandler implements NotificationResolver {
    private final CleverTapClient.CleverTapConfig cleverTapConfig;

    /**
     * With no CleverTap config, messages take the app-notification path and tokens go to Adjust.
     */
    public PushHandler() {
        this(null);
    }

    public PushHandler(CleverTapClient.CleverTapConfig cleverTapConfig) {
        this.cleverTapConfig = cleverTapConfig;
    }

    @Override
    public void onMessageReceived(Context context, RemoteMessage message) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        // The bundle of data values is what CleverTap inspects to decide whether the message came
        // from it.
        boolean fromCleverTap = CleverTapAPI.getNotificationInfo(extras).fromCleverTap;
        if (cleverTapConfig != null) {
            if (fromCleverTap && cleverTapConfig.isClientEnabled()) {
                CleverTapAPI.createNotification(context, extras);
            }
            // With a config, the method stops here even for messages not from CleverTap, so those
            // produce no notification on this path.
            return;
        }
        if (fromCleverTap) {
            return;
        }
        // A notification payload wins over the data keys; a missing title or body becomes an empty
        // string further down.
        String title = message.getNotification() != null ? message.getNotification().getTitle() : message.getData().get("title");
        String body = message.getNotification() != null ? message.getNotification().getBody() : message.getData().get("body");
        // The message data goes to the main activity as the "data" extra (MainActivity opens its popupKey).
        Intent intent = new Intent(context, NitroApplication.getInstance().getMainActivityClass());
        intent.putExtra("data", new HashMap<String, Object>(message.getData()));
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with the same
        // request code; FLAG_IMMUTABLE keeps the intent from being altered by the receiver.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationUtils.REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed notification id means a new push replaces the previous one instead of stacking.
        NotificationUtils.getManager().notify(NotificationUtils.NOTIFICATION_ID_PUSH,
                NotificationUtils.getNotificationBuilder(new SpannedString(title == null ? "" : title),
                        new SpannedString(body == null ? "" : body), pendingIntent).build());
    }

    @Override
    public void onNewToken(Context context, String token) {
        if (cleverTapConfig == null) {
            Adjust.setPushToken(token, context);
            return;
        }
        String accountId = cleverTapConfig.getAccountId();
        String accountToken = cleverTapConfig.getToken();
        // If the client is switched off or either credential is null, the token is not registered
        // anywhere.
        if (!cleverTapConfig.isClientEnabled() || accountId == null || accountToken == null) {
            return;
        }
        CleverTapAPI cleverTap = CleverTapAPI.instanceWithConfig(context,
                CleverTapInstanceConfig.createInstance(context, accountId, accountToken));
        // A null instance skips registration.
        if (cleverTap != null) {
            cleverTap.pushFcmRegistrationId(token, true);
        }
    }
}
