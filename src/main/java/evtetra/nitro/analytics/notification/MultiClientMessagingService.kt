/*
 * Relays each incoming push message and each refreshed token to every resolver the Application
 * provides, after the base service's own handling.
 */
package evtetra.nitro.analytics.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import notifications.NotificationResolver
import notifications.NotificationResolverProvider

class MultiClientMessagingService : FirebaseMessagingService() {

    fun getNotificationResolvers(): ArrayList<NotificationResolver>? {
        // Null when the Application does not implement NotificationResolverProvider; messages and
        // tokens then go nowhere.
        return (application as? NotificationResolverProvider)
            ?.getNotificationResolvers()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        getNotificationResolvers()
            ?.forEach { it.onMessageReceived(applicationContext, message) }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        getNotificationResolvers()
            ?.forEach { it.onNewToken(applicationContext, token) }
    }
}
