/*
 * Connects the app's analytics events to the Adjust SDK. The base client builds the SDK instance
 * lazily through createClient. That method applies the stored opt-in state, picks the environment
 * and log level, starts the session, routes activity pause and resume into it, and forwards a push
 * token. AdjustEventAdapter turns an app event into a name made from its action and value. It
 * looks that name up in the JSON event mapper, first by exact key and then by pattern keys, and
 * builds an Adjust event with the mapped token and optional revenue. publishEvent tracks that
 * event, and optIn and optOut switch the SDK's enabled flag.
 */
package app.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import ab.getEventType
import app.analytics.AnalyticsClient.ClientSettings
import app.analytics2.AppEvent
import id.Analytics
import java.util.regex.Pattern
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustInstance
import com.adjust.sdk.LogLevel
import com.google.gson.JsonObject
import wc.Diagnostics

class AdjustAnalyticsClient(
    context: Context,
    val adjustSettings: AdjustSettings,
    val optInSettings: Analytics.Settings,
    eventAdapter: AnalyticsClient.EventAdapter<AdjustEvent>,
    eventFilter: AnalyticsClient.EventFilter,
) : AnalyticsClient<AdjustEvent, AdjustInstance>(
    context, adjustSettings, optInSettings, eventAdapter, eventFilter
), Analytics {
    /**
     * eventMapper is a JSON object keyed by event name, either the action alone or action/value.
     * Each entry may hold token, a revenue object with value and currency, and patternMatch.
     */
    interface AdjustSettings: ClientSettings{
        val token: String
        val isDebugModeEnabled: Boolean
        /**
         * Passed to the SDK in createClient only when it is not null.
         */
        val pushToken: String?
        val eventMapper: JsonObject?
    }

    /**
     * Runs on the instance before onCreate, so the opt-in state held in optInSettings is in force
     * from the first session. optIn and optOut change it afterwards.
     */
    val initializer: (AdjustInstance) -> Unit = { adjustInstance: AdjustInstance ->
        adjustInstance.setEnabled(optInSettings.isOptedInAnalytics)
    }

    /**
     * Registered on the Application in createClient. Only pause and resume reach the SDK; the
     * other callbacks do nothing.
     */
    val lifecycleCallbacks = object :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {
            Diagnostics.log(this@AdjustAnalyticsClient, "Pausing session on activity -> $activity")

            val adjustInstance = client as? AdjustInstance
            adjustInstance?.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Diagnostics.log(this@AdjustAnalyticsClient, "Resuming session on activity -> $activity")

            val adjustInstance = client as? AdjustInstance
            adjustInstance?.onResume()
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            bundle: Bundle,
        ) {
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
    }

    override fun createClient(): AdjustInstance {
        // Configures the SDK's default instance rather than building a new one.
        val adjustInstance = Adjust.getDefaultInstance()
        initializer(adjustInstance)
        // Debug mode selects the sandbox environment and verbose logging; otherwise production and
        // suppressed logging are used.
        val config = AdjustConfig(
            context,
            adjustSettings.token,
            if (adjustSettings.isDebugModeEnabled) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        val logLevel =
            if (adjustSettings.isDebugModeEnabled) LogLevel.VERBOSE else LogLevel.SUPRESS

        config.setLogLevel(logLevel)

        // An invalid config or a second start is only logged by the SDK, so creation continues
        // with the instance as it stands.
        adjustInstance.onCreate(config)
        // The lifecycle callbacks are registered only after this, so the session is resumed here
        // by hand. Later pauses and resumes arrive through lifecycleCallbacks.
        adjustInstance.onResume()

        // A non-Application context throws only after onCreate and onResume have already run.
        // Because client is a lazy value, the failed creation is not cached, and the next access
        // of client runs createClient again.
        val application = context as? Application
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        } else {
            throw IllegalArgumentException("Context for Adjust must be of Application supertype")
        }

        val token = adjustSettings.pushToken
        if (token != null) {
            adjustInstance.setPushToken(token, context)
        }

        Diagnostics.log(this, "Initialized with -> $adjustInstance")
        return adjustInstance
    }

    /**
     * Reading client builds and starts the SDK instance on first use, so the first published event
     * can be what triggers createClient.
     */
    override fun publishEvent(event: AdjustEvent) {
        Diagnostics.log(
            this,
            "Publishing Event -> $event"
        )
        val adjustInstance = client as? AdjustInstance

        adjustInstance?.trackEvent(event)
    }


    override fun optIn() {
        Diagnostics.log(this, "Updating State -> OptingIn Analytics")

        // Like publishEvent, this creates the instance if it does not exist yet. The initializer
        // then applies the stored state before this call overrides it.
        when(val client = this.client as? AdjustInstance) {
            is AdjustInstance -> client.setEnabled(true)
            else -> {}
        }
    }

    override fun optOut() {
        Diagnostics.log(this, "Updating State -> OptingOut Analytics")


        when(val client = this.client as? AdjustInstance) {
            is AdjustInstance -> client.setEnabled(false)
            else -> {}
        }
    }

    /**
     * Returns null when no mapping is found, and for any settings object that is not
     * AdjustSettings.
     */
    class AdjustEventAdapter() : AnalyticsClient.EventAdapter<AdjustEvent> {
        override fun adapt(
            settings: ClientSettings?,
            event: AppEvent
        ): AdjustEvent? {
            val category = event.getEventType()
            val action =
                when (category) {
                    "Event" -> event.getProperty("Event Action")
                    "View" -> event.getProperty("Page Title")
                    else -> null
                }
            var eventValue = event.getProperty("Event Value")
            if (eventValue == null || eventValue.isBlank()) {
                eventValue = null
            }
            // Example: category Event with Event Action Purchase and Event Value 5 gives
            // Purchase/5. A missing or blank value, such as spaces only, gives just Purchase with
            // no slash.
            val eventName = action + (if (eventValue == null) "" else "/" + eventValue)


            val mapping = when(settings) {
                is AdjustSettings ->  {
                    val eventMapper = settings.eventMapper
                    // An exact key match is used as it is, whatever its patternMatch flag says.
                    var p : JsonObject? = eventMapper?.get(eventName)?.asJsonObject

                    if (p == null) {
                        // Fall back to the first key that occurs anywhere in the event name
                        val patternMapper = settings.eventMapper
                        val matched = patternMapper?.entrySet()?.firstOrNull {
                            // The key is inserted unquoted, so it is read as a regular expression.
                            // [\w\W]* matches any characters, line breaks included, on both sides.
                            // For example, a key Purchase with patternMatch true matches the name
                            // Purchase/5.
                            val matcher = Pattern.compile("[\\w\\W]*" + it.key + "[\\w\\W]*").matcher(eventName)
                            matcher.matches() && (it.value as? JsonObject)?.get("patternMatch")?.asBoolean == true
                        }?.value?.asJsonObject

                        // The first matching key whose entry has patternMatch set to true is
                        // used; when no such key exists there is no mapping.
                        p = if (matched != null && matched.get("patternMatch")?.asBoolean == true) {
                            matched
                        } else {
                            null
                        }
                    }

                    p

                }

                else -> null
            }

            if (mapping != null) {
                Diagnostics.log(this, "Adapting event -> $eventName with token $mapping")

                // The token is read as text from the mapping entry.
                val token = mapping.get("token")?.asString
                val adjustEvent = AdjustEvent(token)
                if (getRevenueNode(mapping) != null && getRevenueAmount(mapping) != null && getCurrency(mapping) != null) {
                    val amount = getRevenueAmount(mapping)?.toDouble() ?: 0.0
                    val currency = getCurrency(mapping)
                    // A rejected revenue, such as a negative amount or an empty currency, is only
                    // logged by the SDK; the event is still returned without revenue.
                    adjustEvent.setRevenue(amount, currency)
                }

                return adjustEvent
            } else {
                return null
            }
        }

        /**
         * Gives null when the mapping is null or has no revenue key.
         */
        fun getRevenueNode(mapping: JsonObject?): JsonObject? {
            return mapping?.get("revenue")?.asJsonObject
        }

        fun getCurrency(mapping: JsonObject?): String? {
            return getRevenueNode(mapping)?.get("currency")?.asString
        }

        /**
         * Returns the amount as text; adapt parses it.
         */
        fun getRevenueAmount(mapping: JsonObject?): String? {
            return getRevenueNode(mapping)?.get("value")?.asString
        }
    }

}
