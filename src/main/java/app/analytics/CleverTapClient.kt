package app.analytics

import android.app.Application
import android.content.Context
import app.analytics2.AppEvent
import ab.EventHelpers
import q1.LifecycleRegistrar
import wc.Diagnostics
import com.clevertap.android.sdk.CleverTapAPI
import com.clevertap.android.sdk.CleverTapInstanceConfig

/**
 * [AnalyticsClient] implementation backed by the CleverTap SDK, configured through
 * [CleverTapConfig] and [CleverTapPreferences].
 */
class CleverTapClient(
    context: Context,
    private val config2: CleverTapConfig,
    private val preferences: CleverTapPreferences,
    adapter: AnalyticsClient.EventAdapter<CleverTapEvent>,
    filter: AnalyticsClient.EventFilter
) : AnalyticsClient<CleverTapClient.CleverTapEvent, CleverTapAPI>(
    context, config2, preferences, adapter, filter
),
    NotificationOptIn, AnalyticsOptIn, SubscriptionState, ClientLifecycle {

    /** A simple event DTO for Clevertap clients as [name] and [properties] */
    data class CleverTapEvent(val name: String, val properties: HashMap<String, Any>)

    /** A converter for adapting basic [AppEvent] instances
     * to [CleverTapEvent]s */
    class CleverTapEventMapper : EventAdapter<CleverTapEvent> {
        override fun adapt(
            settings: ClientSettings?, event: AppEvent
        ): CleverTapEvent {
            // Settings may be null; the settings' super properties are overlaid on the event's own
            // properties.
            val allProps = EventHelpers.overlayBundle(event.properties, settings?.getSuperProperties()).asMap()

            // CleverTap only receives properties that have a value
            val nonNullProps = allProps.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

            val name = EventHelpers.resolveEventName(event, settings)

            // Copied into a HashMap because CleverTapEvent requires one.
            return CleverTapEvent(name, HashMap(nonNullProps))
        }
    }

    /** An opinionated event filter for Clevertap as [AnalyticsClient.EventFilter] */
    class CleverTapEventFilter : EventFilter {
        override fun filter(settings: ClientSettings?, i: Int): Boolean {
            val canProceed = settings != null && settings.isClientEnabled()
            if (!canProceed) return false
            // Passes only with enabled settings and an intent with bit 0x01 or 0x20 set, e.g. 0x20
            // and 0x21 pass, 0x02 fails.
            return (i and 0x21) != 0
        }
    }

    /** Client initialization settings for Clevertap Backend API calls */
    interface CleverTapConfig : ClientSettings {
        fun getAccountId(): String?
        fun getToken(): String?
        fun isPushNotificationsOptedIn(): Boolean
    }

    /** Initialization settings and runtime states for [CleverTapClient] such as
     * session stored values relevant to the instance usage of the client
     */
    interface CleverTapPreferences :
        SubscriptionPreferences,
        AnalyticsPreferences,
        NotificationPreferences,
        LifecyclePreferences

    override fun buildClient(): CleverTapAPI? {
        val id = config2.getAccountId()
        val token = config2.getToken()

        // Both account id and token are required; with either missing nothing is registered or
        // created.
        if (id == null || token == null) {
            debugLog("Couldn't initialize CleverTap client with id: $id and token: $token")
            return null
        }

        // Lifecycle registration needs an Application; any other Context returns null rather than
        // leaving a half-built client.
        val activity = context as? Application ?: run {
            debugLog("Couldn't attach CleverTap lifecycle because $context is not a subclass of Application")
            return null
        }

        // bind lifecycle callbacks
        synchronized(LifecycleRegistrar::class.java) {
            LifecycleRegistrar.register(activity, null)
        }

        val config = CleverTapInstanceConfig.createInstance(context, id, token)
        config.p = -1
        val client = CleverTapAPI.instanceWithConfig(context, config)
        // Receives the inverse of the stored analytics opt-in, matching optIn() passing false and
        // optOut() passing true.
        client?.p(!preferences.isOptedInAnalytics())
        // The initial profile always sends sms, email and whatsapp as false; push comes from the
        // config here, whereas login() takes it from preferences.
        client?.b?.e?.y(
            mapOf(
                "MSG-sms" to false,
                "MSG-email" to false,
                "MSG-whatsapp" to false,
                "MSG-push" to config2.isPushNotificationsOptedIn(),
                "Subscription State" to subscriptionStateName(preferences.isSubscribed())
            )
        )

        // print init clevertap id
        val initId = client?.b?.c?.j()
        debugLog("Initialized with CleverTapID: $initId")
        return client
    }

    override fun publish(event: CleverTapEvent) {
        // Without a built client nothing is sent, but the log line is still written.
        client()?.pushEvent(event.name, event.properties)
        Diagnostics.log(this, "Published event -> $event")
    }

    override fun optInNotifications() {
        Diagnostics.log(this, "Updating State -> Opting in notifications")
        client()?.b?.e?.y(
            mapOf(
                "MSG-push" to true
            )
        )
    }

    override fun optOutNotifications() {
        Diagnostics.log(this, "Updating State -> Opting out notifications")
        client()?.b?.e?.y(
            mapOf(
                "MSG-push" to false
            )
        )
    }

    override fun optIn() {
        Diagnostics.log(this, "Updating State -> Opting in analytics")
        client()?.p(false)
    }

    override fun optOut() {
        Diagnostics.log(this, "Updating State -> Opting out analytics")
        client()?.p(true)
    }

    /** Logs the session in under the identity [visitorId]; nothing happens when it is null */
    override fun login(visitorId: String?) {
        Diagnostics.log(this, "Updating State -> Updating visitor id")
        // The log line above is written even when the login is skipped.
        if (visitorId == null) return
        client()?.onUserLogin(mapOf(
            "identity" to visitorId,
            "MSG-sms" to false,
            "MSG-email" to false,
            "MSG-whatsapp" to false,
            "MSG-push" to preferences.isOptedInNotifications(),
            "Subscription State" to subscriptionStateName(preferences.isSubscribed())
        ))
    }

    /**
     * Produces the labels sent under "Subscription State" by buildClient, login and subscription.
     */
    fun subscriptionStateName(state: Boolean) = if (state) "Subscribed" else "Unsubscribed"

    override fun subscription(yes: Boolean) {
        Diagnostics.log(this, "Updating State -> Updating subscription state")
        client()?.b?.e?.y(mapOf("Subscription State" to subscriptionStateName(yes)))
    }
}
