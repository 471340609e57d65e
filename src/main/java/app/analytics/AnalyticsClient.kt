/*
 * Base for analytics backends. It builds the SDK client on the first access of client and runs
 * collection jobs keyed by JobKey. Once subscribeToInitializer has been called, jobs enqueued
 * before initialization are stored unstarted. InitializerCallback starts every stored job when the
 * initializer emits true and the client is enabled, and then stops listening.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import app.analytics2.AppEvent
import id.Analytics
import id.Backend
import jd.Initializer
import jd.JobKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import java.util.HashMap

abstract class AnalyticsClient<PublishableEvent, Client>(
    val context: Context,
    open val config: ClientSettings,
    val analyticsSettings: Analytics.Settings,
    var eventAdapter: EventAdapter<PublishableEvent>,
    var eventFilter: EventFilter,
) : Backend {

    var initialized = false
    val lazyClient: Lazy<Client> = lazy { createClient() }

    // Lazyjobs
    val jobs = HashMap<JobKey, Job>()
    var subscribed = false
        private set

    abstract fun createClient(): Client

    val client: Client
        get() {
            return lazyClient.value
        }

    /**
     * A job is held back only when subscribeToInitializer ran first. A job enqueued before
     * subscribing, or after initialization, starts at once. Every job is stored by key, replacing
     * any entry with the same key.
     */
    fun enqueue(key: JobKey) {
        synchronized(jobs) {
            // Held back until the initializer reports readiness
            val deferred = !initialized && subscribed
            val job = GlobalScope.launch(start = CoroutineStart.LAZY) { CollectionJob(key, this@AnalyticsClient).run() }

            if (!deferred) {
                job.start()
            }

            this.jobs[key] = job
        }
    }

    fun subscribeToInitializer(initializer: Initializer) {
        // This is set before collection begins, so enqueue calls from here on hold their jobs.
        this.subscribed = true

        GlobalScope.launch(Dispatchers.Default) {
            val callback = InitializerCallback(
                this@AnalyticsClient,
                this
            )
            initializer.flow.collect(callback)
        }
    }

    abstract fun publishEvent(event: PublishableEvent)

    interface ClientSettings {
        val isClientEnabled: Boolean
        fun getConfigValue(key: String): String?
        val superProperties: Bundle?
    }

    interface EventAdapter<PublishableEvent> {
        fun adapt(settings: ClientSettings?, event: AppEvent): PublishableEvent?
    }


    interface EventFilter {
        fun filter(settings: ClientSettings?, eventCode: Int): Boolean
    }

    class InitializerCallback(
        val client: AnalyticsClient<*, *>,
        val scope: CoroutineScope
    ) : FlowCollector<Boolean> {
        override suspend fun emit(initialized: Boolean) {
            // A false emission or a disabled client changes nothing, and collection goes on. The
            // lock pairs with enqueue, so no job can be stored unstarted after the flag flips.
            if (initialized && client.config.isClientEnabled) {
                synchronized(client.jobs) {
                    client.initialized = true
                    client.jobs.forEach { (_, v) ->
                        v.start()
                    }
                }

                // Cancels the coroutine collecting the flow, so later emissions are not handled.
                scope.cancel()

            }

        }
    }
}
