/*
 * Sends app analytics events through the Facebook SDK's AppEventsLogger. The nested filter accepts
 * an event only when its intent has bit 8 set and the client is enabled. The mapper names each
 * event from its event or page category and merges in the settings' super-properties. createClient
 * sets SDK-wide flags before building the logger, and the stored analytics preference decides
 * whether automatic logging starts on. optIn and optOut change only that SDK-wide flag.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.appevents.AppEventsLogger
import app.analytics2.AppEvent
import ab.EventHelpers
import id.Analytics
import wc.Diagnostics

/**
 * [AnalyticsClient] implementation backed by the Facebook SDK's [AppEventsLogger], configured through
 * [FacebookConfig] and [Analytics.Settings].
 */
class FacebookClient(
    context: Context,
    private val config2: FacebookConfig,
    private val preferences: Analytics.Settings,
    adapter: AnalyticsClient.EventAdapter<FacebookEvent>,
    filter: AnalyticsClient.EventFilter
) : AnalyticsClient<FacebookClient.FacebookEvent, AppEventsLogger?>(
    context, config2, preferences, adapter, filter
), Analytics {

    /** A simple event DTO for Facebook clients as [name] and [properties] */
    data class FacebookEvent(val name: String, val properties: Bundle)

    /** An opinionated event filter for Facebook as [EventFilter] */
    class FacebookEventFilter : EventFilter {
        override fun filter(
            settings: ClientSettings?,
            i: Int
        ): Boolean {
            // For example, i = 8 or 12 passes, while i = 4 fails; a null or disabled settings
            // always fails.
            return (i and 8) != 0 && (settings != null && settings.isClientEnabled)
        }
    }

    /** A converter for adapting basic [AppEvent] instances
     * to [FacebookEvent]s, named after the event or page category
     * (empty when there is none) */
    class FacebookEventMapper : EventAdapter<FacebookEvent> {
        override fun adapt(
            settings: ClientSettings?, event: AppEvent
        ): FacebookEvent {
            val superprops = event.properties

            // An "Event" takes its name from "Event Category" and a "View" from "Page Category";
            // any other kind, or a missing property, leaves the name null.
            val eventName = when (EventHelpers.asEventName(event)) {
                "Event" -> event.getProperty("Event Category")
                "View" -> event.getProperty("Page Category")
                else -> null
            }

            val commonProps = settings?.superProperties

            val allProps = EventHelpers.overlayBundle(superprops, commonProps)

            // A null name becomes the empty string, so every adapted event has a non-null name.
            val name = eventName ?: ""

            return FacebookEvent(name, allProps)
        }
    }

    /** Client initialization settings for facebook Backend API calls */
    interface FacebookConfig :
        ClientSettings {
        val isDebugModeEnabled: Boolean
    }

    override fun createClient(): AppEventsLogger? {
        // A disabled config returns null before any SDK flag is touched.
        if (!config2.isClientEnabled) {
            Diagnostics.log(this, "Initialization Failed -> Client is not enabled/configured")
            return null
        }

        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.setAdvertiserIDCollectionEnabled(true)
        // Automatic app-event logging starts on or off according to the stored analytics
        // preference.
        FacebookSdk.setAutoLogAppEventsEnabled(preferences.isOptedInAnalytics)

        if (config2.isDebugModeEnabled) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }

        val client = AppEventsLogger.newLogger(context)

        Diagnostics.log(this, "Initialized with instance -> $client")
        return client
    }

    override fun publishEvent(event: FacebookEvent) {
        Diagnostics.log(this, "Publishing event -> $event")
        // This call is skipped when createClient returned null.
        client?.logEvent(event.name, event.properties)
    }

    /**
     * Only SDK automatic logging is switched here; CollectionJob separately checks
     * isOptedInAnalytics before it publishes app events.
     */
    override fun optIn() {
        Diagnostics.log(this, "Updating State -> Opting in analytics")
        FacebookSdk.setAutoLogAppEventsEnabled(true)
    }

    override fun optOut() {
        Diagnostics.log(this, "Updating State -> Opting out analytics")
        FacebookSdk.setAutoLogAppEventsEnabled(false)
    }
}
