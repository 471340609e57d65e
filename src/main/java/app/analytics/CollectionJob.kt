package app.analytics

import app.analytics2.AppEvent
import app.analytics2.EventAction
import app.analytics2.EventWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * A simple job with a coroutine strategy to collect [EventWrapper]s findings on the flow of the given [source]
 *
 * Each [EventWrapper] received is processed through [client]
 */
class CollectionJob<E>(
    private val source: EventSource, private val client: AnalyticsClient<E, *>
) {
    class EventCollector<E>(private val client: AnalyticsClient<E, *>) :
        FlowCollector<EventWrapper> {
        override suspend fun emit(value: EventWrapper) {
            // Events the client's filter rejects for this intent are dropped before the opt-in
            // check or any action runs.
            val canProceed = client.eventFilter.filter(client.config, value.intent)
            if (!canProceed) return
            when (val event = value.event) {
                is AppEvent -> {
                    if (client.analyticsSettings.isOptedInAnalytics) {
                        // Launched in GlobalScope on IO so emit returns without waiting;
                        // cancelling run() does not cancel publishes already launched.
                        GlobalScope.launch(Dispatchers.IO) { PublishJob(client, event).run() }
                    }
                }
                is EventAction -> {
                    // Actions run inline and are not gated by analytics opt-in.
                    event.action(client)
                }
            }
        }
    }

    suspend fun run() {
        source.flow.collect(EventCollector(client))
    }
}
