package app.analytics

import android.os.Bundle
import app.analytics2.AppEvent

/**
 * A simple job that adapts a copy of [event] for [client] and publishes the result
 * when the client's event adapter produces one
 */
class PublishJob<E>(private val client: AnalyticsClient<E, *>, private val event: AppEvent) {
    suspend fun run() {
        // The adapter gets a cloned Bundle, so its changes stay off the shared event; a null
        // result publishes nothing.
        client.eventAdapter.adapt(
            client.config, AppEvent(event.name, event.properties.clone() as Bundle)
        )?.let { client.publishEvent(it) }
    }
}
