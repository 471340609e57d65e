package publications

import app.analytics.AnalyticsClient
import app.analytics2.EventAction

/**
 * Runs [block] on every client that receives it.
 */
class TrackerAction(private val block: (AnalyticsClient<*, *>) -> Unit) : EventAction {
    override fun action(client: AnalyticsClient<*, *>) = block(client)
}
