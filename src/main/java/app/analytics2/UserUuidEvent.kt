package app.analytics2

import app.analytics.AnalyticsClient
import id.VisitorListener

/**
 * The user's uuid changed; null after logout.
 */
class UserUuidEvent(val uuid: String?) : EventAction {
    override fun action(client: AnalyticsClient<*, *>) {
        if (client is VisitorListener) {
            client.updateVisitorId(uuid)
        }
    }
}
