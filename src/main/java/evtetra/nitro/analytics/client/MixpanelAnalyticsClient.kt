/*
 * Sends analytics events to Mixpanel and keeps its opt-in state, visitor identity and push token
 * in line with dependencies. createClient builds and primes a MixpanelAPI; the other methods reach
 * it through the inherited client and do nothing while that is null. Opt-in and visitor changes
 * both go through optInAction and updateVisitorIdAction, which read dependencies at call time.
 */
package evtetra.nitro.analytics.client

import ab.addMetadata
import ab.getEventType
import ab.toHashMap
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.firebase.iid.FirebaseInstanceId
import com.mixpanel.android.mpmetrics.MixpanelAPI
import app.analytics.AnalyticsClient
import app.analytics.AnalyticsClient.ClientSettings
import app.analytics.AnalyticsClient.EventAdapter
import app.analytics.AnalyticsClient.EventFilter
import app.analytics.MixpanelPushTokenTask
import app.analytics2.AppEvent
import id.Analytics
import id.NotificationOptListener
import id.VisitorListener
import org.json.JSONObject
import wc.Diagnostics

class MixpanelAnalyticsClient(
    context: Context,
    override val config: Config,
    val dependencies: Dependencies,
    eventAdapter: EventAdapter<MixpanelEvent>,
    eventFilter: EventFilter
) : AnalyticsClient<MixpanelAnalyticsClient.MixpanelEvent, MixpanelAPI?>(
    context = context,
    config = config,
    analyticsSettings = dependencies,
    eventAdapter = eventAdapter,
    eventFilter = eventFilter
), LifecycleObserver, Analytics, NotificationOptListener, VisitorListener {

    /**
     * A null token means no client is created; a null preferenceKeyUUID skips storing the visitor
     * id as a people property.
     */
    interface Config : ClientSettings {
        val token: String?
        val preferenceKeyUUID: String?
    }

    interface Dependencies : NotificationOptListener.Source, Analytics.Settings, VisitorListener.Source

    data class MixpanelEvent(
        val name: String,
        val properties: JSONObject
    )

    class EventFactory : EventAdapter<MixpanelEvent> {
        override fun adapt(config: ClientSettings?, event: AppEvent)
                : MixpanelEvent {
            val name = event.name ?: event.addMetadata(config)
            // Any type other than "Event" is labelled "Screen View"; the label is written into the
            // incoming event's own properties before they are copied to JSON.
            val eventType = if (event.getEventType() == "Event") "Event" else "Screen View"
            event.properties.putString("Event Type", eventType)
            return MixpanelEvent(name = name, properties = JSONObject(event.properties.toHashMap()))
        }
    }

    class ClientFilter : EventFilter {
        override fun filter(settings: ClientSettings?, filterOptions: Int): Boolean {
            // Passes only enabled clients whose options have bit 0 or 1 set: 2 passes, 4 is
            // rejected.
            return (settings?.isClientEnabled == true)
                    && (filterOptions and 3 != 0)
        }
    }

    override fun createClient(): MixpanelAPI?
            = config.token?.let {
            MixpanelAPI.getInstance(context, it)
    }.also { mixpanel ->
            if (mixpanel == null) {
                Diagnostics.log(this, "Initialization Failed -> No token configured")
            }

            Diagnostics.log(this, "Initialized with instance -> $mixpanel")
            mixpanel?.apply {
                // Starts from a clean set so only the configured super properties remain, then
                // applies the current opt-in and visitor id.
                clearSuperProperties()
                config.superProperties?.let { registerSuperProperties(JSONObject(it.toHashMap())) }
                optInAction(this)
            }
        }

    private val mixpanel: MixpanelAPI?
        get() = client

    override fun publishEvent(event: MixpanelEvent) {
        Diagnostics.log(this, "Publishing event -> $event")
        mixpanel?.apply {
            // Super properties are reset and re-registered before every track, so each event
            // carries the current config.superProperties.
            clearSuperProperties()
            config.superProperties?.let { registerSuperProperties(JSONObject(it.toHashMap())) }
            track(event.name, event.properties)
        }
    }

    override fun optInNotifications() {
        Diagnostics.log(this, "Updating State -> Opting in notifications")
        syncPushToken(true)
    }

    override fun optIn() {
        Diagnostics.log(this, "Updating State -> Opting in analytics")
        // optIn and optOut run the same action; the tracking direction comes from
        // dependencies.isOptedInAnalytics, not from which method was called.
        mixpanel?.let { optInAction(it) }
    }

    override fun optOut() {
        Diagnostics.log(this, "Updating State -> Opting out analytics")
        mixpanel?.let { optInAction(it) }
    }

    override fun optOutNotifications() {
        Diagnostics.log(this, "Updating State -> Opting out notifications")
        syncPushToken(false)
    }

    override fun updateVisitorId(newVisitorId: String?) {
        Diagnostics.log(this, "Updating State -> Updating visitor Id")
        // With a visitor id, identify under it; with none, reset the Mixpanel instance.
        dependencies.visitorId?.let { uuid ->
            mixpanel?.let { updateVisitorIdAction(it, uuid) }
        } ?: mixpanel?.reset()
    }

    /**
     * Applies the opted-in flag to tracking and to the people profile's analyticsEnabled property,
     * then re-identifies when a visitor id exists.
     */
    val optInAction: (MixpanelAPI) -> Unit = { mixpanel ->
        val optedIn = dependencies.isOptedInAnalytics
        val uuid = dependencies.visitorId

        if (optedIn) {
            // Opt back in to tracking and record the opt-in event
            mixpanel.optInTracking()
        } else {
            mixpanel.optOutTracking()
        }

        mixpanel.people["analyticsEnabled"] = optedIn

        if (uuid != null) {
            updateVisitorIdAction(mixpanel, uuid)
        }
    }

    /**
     * Identifies both event tracking and the people profile with uuid, and stores it under
     * preferenceKeyUUID when that key is set.
     */
    val updateVisitorIdAction: (MixpanelAPI, String) -> Unit = { mixpanel, uuid ->
        mixpanel.apply {
            identify(uuid)

            people?.let { people ->
                people.identify(uuid)
                config.preferenceKeyUUID?.let { people[it] = uuid }
            }
        }
    }

    /**
     * Runs when an observed lifecycle reaches ON_STOP, sending queued events.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun flushEvents() {
        mixpanel?.flush()
    }

    fun syncPushToken(newToken: Boolean) {
        val visitorId = dependencies.visitorId
        // TextUtils.isEmpty also returns true for null, so the later !! cannot fail.
        if (TextUtils.isEmpty(visitorId)) return
        // Fetches the Firebase instance id asynchronously and hands the result, the flag and the
        // visitor id to MixpanelPushTokenTask.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(
            MixpanelPushTokenTask(
                this, newToken, visitorId!!
            )
        )
    }

}
