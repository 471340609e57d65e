/*
 * Passes a notification opt-in change to a client only if it implements NotificationOptListener;
 * any other client is left untouched.
 */
package app.analytics2

import app.analytics.AnalyticsClient
import id.NotificationOptListener

/**
 * The push notification opt-in changed to [optedIn].
 */
class ActivityToggle(val optedIn: Boolean) : EventAction {
    override fun action(client: AnalyticsClient<*, *>) {
        if (client is NotificationOptListener) {
            if (optedIn) client.optInNotifications() else client.optOutNotifications()
        }
    }
}
