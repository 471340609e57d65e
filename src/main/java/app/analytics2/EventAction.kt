package app.analytics2

import app.analytics.AnalyticsClient

/**
 * An event that is not sent but acts on every client that receives it.
 */
interface EventAction : Event {
    fun action(client: AnalyticsClient<*, *>)
}
