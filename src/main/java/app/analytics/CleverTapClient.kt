/*
 * Connects the app's analytics events to the CleverTap SDK and maps opt-in, visitor and
 * subscription changes onto the CleverTap profile. The nested mapper turns each AppEvent into a
 * name plus a map that holds only non-null values, and the nested filter accepts an event only
 * when the client is enabled and the intent shares a bit with 0x21. The createClient result is
 * held by the base class as the nullable client. Every later call goes through client?., so all of
 * them do nothing when creation failed. The preferences supply the starting opt-out, notification
 * and subscription states.
 */
package app.analytics

import android.app.Application
import android.content.Context
import app.analytics2.AppEvent
import ab.EventHelpers
import ab.toHashMap
import com.clevertap.android.sdk.ActivityLifecycleCallback
import id.Analytics
import id.NotificationOptListener
import id.VisitorListener
import trackers.SubscriptionTracker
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
) : AnalyticsClient<CleverTapClient.CleverTapEvent, CleverTapAPI?>(
    context, config2, preferences, adapter, filter
),
    NotificationOptListener, Analytics, SubscriptionTracker, VisitorListener {

    /** A simple event DTO for Clevertap clients as [name] and [properties] */
    data class CleverTapEvent(val name: String, val properties: HashMap<String, Any>)

    /** A converter for adapting basic [AppEvent] instances
     * to [CleverTapEvent]s */
    class CleverTapEventMapper : EventAdapter<CleverTapEvent> {
        /**
         * Builds the event in three steps: merge the settings' super-properties into the event
         * properties, drop entries whose value is null, then resolve the name from the event and
         * settings.
         */
        override fun adapt(
            settings: ClientSettings?, event: AppEvent
        ): CleverTapEvent {
            val allProps = EventHelpers.overlayBundle(event.properties, settings?.superProperties).toHashMap()

            // CleverTap only receives properties that have a value
            val nonNullProps = allProps.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

            val name = EventHelpers.resolveEventName(event, settings)

            // The data class requires a HashMap, but toMap only returns a Map, so the filtered
            // entries are copied into a new HashMap.
            return CleverTapEvent(name, HashMap(nonNullProps))
        }
    }

    /** An opinionated event filter for Clevertap as [AnalyticsClient.EventFilter] */
    class CleverTapEventFilter : EventFilter {
        /**
         * With a null or disabled settings the result is always false; otherwise the intent must
         * share a bit with 0x21.
         */
        override fun filter(settings: ClientSettings?, i: Int): Boolean {
            val canProceed = settings != null && settings.isClientEnabled
            if (!canProceed) return false
            // For example, i = 1 gives 1 and passes, i = 0x20 passes, and i = 2 gives 0 and is
            // rejected.
            return (i and 0x21) != 0
        }
    }

    /** Client initialization settings for Clevertap Backend API calls */
    interface CleverTapConfig : ClientSettings {
        val accountId: String?
        val token: String?
        val isPushNotificationsOptedIn: Boolean
    }

    /** Initialization settings and runtime states for [CleverTapClient] such as
     * session stored values relevant to the instance usage of the client
     */
    interface CleverTapPreferences :
        SubscriptionTracker.Source,
        Analytics.Settings,
        NotificationOptListener.Source,
        VisitorListener.Source

    /**
     * Returns null when the account id or token is missing, or when the context is not an
     * Application; in those cases the client stays null.
     */
    override fun createClient(): CleverTapAPI? {
        val id = config2.accountId
        val token = config2.token

        if (id == null || token == null) {
            Diagnostics.log(this, "Couldn't initialize CleverTap client with id: $id and token: $token")
            return null
        }

        // Lifecycle registration needs an Application, so an Activity or other plain Context ends
        // creation here.
        val activity = context as? Application ?: run {
            Diagnostics.log(this, "Couldn't attach CleverTap lifecycle because $context is not a subclass of Application")
            return null
        }

        // bind lifecycle callbacks
        ActivityLifecycleCallback.register(activity, null)

        // The instance is built only after the lifecycle callbacks are registered and both
        // credentials have been checked as non-null.
        val config = CleverTapInstanceConfig.createInstance(context, id, token)
        config.setDebugLevel(-1)
        val client = CleverTapAPI.instanceWithConfig(context, config)
        // Applies the stored analytics opt-out before the first profile push, so a user who opted
        // out earlier stays opted out in this session.
        client?.setOptOut(!preferences.isOptedInAnalytics)
        // Sets up the profile: SMS, email and WhatsApp are always off, push follows the config,
        // and the subscription label comes from the preferences.
        client?.pushProfile(
            mapOf(
                "MSG-sms" to false,
                "MSG-email" to false,
                "MSG-whatsapp" to false,
                "MSG-push" to config2.isPushNotificationsOptedIn,
                "Subscription State" to subscriptionStateName(preferences.isSubscribed)
            )
        )

        // print init clevertap id
        val initId = client?.cleverTapID
        Diagnostics.log(this, "Initialized with CleverTapID: $initId")
        return client
    }

    override fun publishEvent(event: CleverTapEvent) {
        client?.pushEvent(event.name, event.properties)
        Diagnostics.log(this, "Published event -> $event")
    }

    /**
     * Changes only the push flag; the other channels keep the values set at creation or login.
     */
    override fun optInNotifications() {
        Diagnostics.log(this, "Updating State -> Opting in notifications")
        client?.pushProfile(
            mapOf(
                "MSG-push" to true
            )
        )
    }

    override fun optOutNotifications() {
        Diagnostics.log(this, "Updating State -> Opting out notifications")
        client?.pushProfile(
            mapOf(
                "MSG-push" to false
            )
        )
    }

    override fun optIn() {
        Diagnostics.log(this, "Updating State -> Opting in analytics")
        client?.setOptOut(false)
    }

    override fun optOut() {
        Diagnostics.log(this, "Updating State -> Opting out analytics")
        client?.setOptOut(true)
    }

    /** Logs the session in under the identity [visitorId]; nothing happens when it is null */
    override fun updateVisitorId(visitorId: String?) {
        Diagnostics.log(this, "Updating State -> Updating visitor id")
        // The log line above is written even when the id is null and no login happens.
        if (visitorId == null) return
        // Logs in under the new identity and sends the channel flags and subscription state again.
        // Here the push flag comes from preferences.isOptedInNotifications, not from the config.
        client?.onUserLogin(mapOf(
            "identity" to visitorId,
            "MSG-sms" to false,
            "MSG-email" to false,
            "MSG-whatsapp" to false,
            "MSG-push" to preferences.isOptedInNotifications,
            "Subscription State" to subscriptionStateName(preferences.isSubscribed)
        ))
    }

    /**
     * true maps to "Subscribed" and false to "Unsubscribed"; createClient, updateVisitorId and
     * setSubscribed all use these labels.
     */
    fun subscriptionStateName(state: Boolean) = if (state) "Subscribed" else "Unsubscribed"

    override fun setSubscribed(yes: Boolean) {
        Diagnostics.log(this, "Updating State -> Updating subscription state")
        client?.pushProfile(mapOf("Subscription State" to subscriptionStateName(yes)))
    }
}
