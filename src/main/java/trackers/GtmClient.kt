package trackers

import android.content.Context
import ab.EventHelpers
import ab.toHashMap
import app.analytics.AnalyticsClient
import app.analytics2.AppEvent
import com.google.android.gms.tagmanager.DataLayer
import com.google.android.gms.tagmanager.TagManager
import com.google.gson.JsonObject
import id.Analytics
import id.VisitorListener
import wc.Diagnostics

/**
 * [AnalyticsClient] that pushes events to the Google Tag Manager data layer, configured through
 * [Config] and [Preferences].
 */
class GtmClient(
    context: Context,
    private val config2: Config,
    private val preferences: Preferences,
    adapter: AnalyticsClient.EventAdapter<GtmEvent>,
    filter: AnalyticsClient.EventFilter
) : AnalyticsClient<GtmClient.GtmEvent, DataLayer>(
    context, config2, preferences, adapter, filter
), Analytics, VisitorListener {

    data class GtmEvent(val name: String, val properties: Map<String, Any?>)

    interface Config : ClientSettings {
        fun saveVisitorId(visitorId: String?)
        val savedVisitorID: String?
    }

    interface Preferences : Analytics.Settings, VisitorListener.Source

    /**
     * Names the event like the other clients and sends its properties with the super properties
     * on top. A property named in [specialKeys] is sent under the key given there.
     */
    class GtmEventMapper(private val specialKeys: JsonObject?) : EventAdapter<GtmEvent> {
        override fun adapt(settings: ClientSettings?, event: AppEvent): GtmEvent {
            val properties = EventHelpers.overlayBundle(event.properties, settings?.superProperties).toHashMap()
                .mapKeys { (key, _) -> specialKeys?.get(key)?.asString ?: key }
            return GtmEvent(EventHelpers.resolveEventName(event, settings), properties)
        }
    }

    /** Passes intents with bit 0x10 or 0x01 (the opt-in toggles' intent) set, with enabled settings */
    class GtmEventFilter : EventFilter {
        override fun filter(settings: ClientSettings?, eventCode: Int): Boolean =
            (eventCode and 0x11) != 0 && settings?.isClientEnabled == true
    }

    override fun createClient(): DataLayer {
        val dataLayer = TagManager.getInstance(context).dataLayer
        val visitorId = preferences.visitorId ?: config2.savedVisitorID
        dataLayer.push(DataLayer.mapOf("visitorId", visitorId, "analyticsEnabled", preferences.isOptedInAnalytics))
        Diagnostics.log(this, "Initialized with visitor id -> $visitorId")
        return dataLayer
    }

    override fun publishEvent(event: GtmEvent) {
        Diagnostics.log(this, "Publishing event -> $event")
        client.push(HashMap<String, Any?>(event.properties).apply { put(DataLayer.EVENT_KEY, event.name) })
    }

    override fun optIn() {
        Diagnostics.log(this, "Updating State -> Opting in analytics")
        client.push("analyticsEnabled", true)
    }

    override fun optOut() {
        Diagnostics.log(this, "Updating State -> Opting out analytics")
        client.push("analyticsEnabled", false)
    }

    override fun updateVisitorId(newVisitorId: String?) {
        Diagnostics.log(this, "Updating State -> Updating visitor id")
        config2.saveVisitorId(newVisitorId)
        client.push("visitorId", newVisitorId)
    }
}
