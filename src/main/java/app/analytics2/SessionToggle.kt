/*
 * Passes an analytics opt-in change to a client only if it implements Analytics; others ignore it.
 */
package app.analytics2

import app.analytics.AnalyticsClient
import id.Analytics

/**
 * The analytics opt-in changed to [optedIn].
 */
class SessionToggle(val optedIn: Boolean) : EventAction {
    override fun action(client: AnalyticsClient<*, *>) {
        if (client is Analytics) {
            if (optedIn) client.optIn() else client.optOut()
        }
    }
}
