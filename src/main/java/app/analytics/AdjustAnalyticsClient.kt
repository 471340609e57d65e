package app.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import ab.g_2
import app.analytics.AnalyticsClient.ClientSettings
import app.analytics2.AppEvent
import id.Analytics
import java.util.regex.Pattern
import l1.Adjust
import l1.AdjustConfig
import l1.AdjustEvent
import l1.AdjustFactory
import l1.AdjustInstance
import l1.LogLevel
import l1.a0_2
import l1.c_2
import l1.s1_2
import l1.z_2
import o9.JsonObject
import wc.k0_2

class AdjustAnalyticsClient(
    context: Context,
    val adjustSettings: AdjustSettings,
    val optInSettings: Analytics.Settings,
    eventAdapter: AnalyticsClient.EventAdapter<AdjustEvent>,
    eventFilter: AnalyticsClient.EventFilter,
) : AnalyticsClient<AdjustInstance, AdjustEvent>(
    context, adjustSettings, optInSettings, eventAdapter, eventFilter
), Analytics {
    interface AdjustSettings: ClientSettings{
        val token: String
        val isDebugModeEnabled: Boolean
        val pushToken: String?
        val eventMapper: JsonObject?
    }

    /**
     * Applies the current opt-in choice to the instance before it is configured.
     */
    val initializer: (AdjustInstance) -> Unit = { adjustInstance: AdjustInstance ->
        adjustInstance.c(optInSettings.isOptedInAnalytics)
    }

    val lifecycleCallbacks = object :
        Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {
            k0_2.c(this@AdjustAnalyticsClient, "Pausing session on activity -> $activity")

            // Reading client creates the instance on first use.
            val adjustInstance = client as? AdjustInstance
            if (adjustInstance != null && adjustInstance.a()) {
                adjustInstance.b.l()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            k0_2.c(this@AdjustAnalyticsClient, "Resuming session on activity -> $activity")

            val adjustInstance = client as? AdjustInstance
            if (adjustInstance != null && adjustInstance.a()) {
                adjustInstance.b.f()
            }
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
        // One shared instance per process, created under the class lock.
        val adjustInstance = synchronized(Adjust::class.java) {
            if (Adjust.a == null) {
                Adjust.a = AdjustInstance()
            }
            Adjust.a
        }
        initializer(adjustInstance)
        val config = AdjustConfig(
            context,
            adjustSettings.token,
            if (adjustSettings.isDebugModeEnabled) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        val logLevel =
            if (adjustSettings.isDebugModeEnabled) LogLevel.VERBOSE else LogLevel.SUPRESS

        config.f.h(logLevel, AdjustConfig.ENVIRONMENT_PRODUCTION == config.c)

        // Each failure branch only logs and does not throw, so creation continues with the
        // instance as it stands.
        if (!config.a()) {
            AdjustFactory.a().g("AdjustConfig not initialized correctly")
        } else if (adjustInstance.b != null) {
            AdjustFactory.a().g("Adjust already initialized")
        } else {
            config.e = adjustInstance.c
            config.g = adjustInstance.a
            adjustInstance.b =
                if (config.a()) c_2(config) else run {
                    AdjustFactory.a().g("AdjustConfig not initialized correctly")
                    null
                }
            s1_2.y(
                z_2(
                    adjustInstance,
                    config.a
                )
            )
        }

        if (adjustInstance.a()) {
            adjustInstance.b.f()
        }

        // The check runs after configuration. A throw here leaves the lazy unset, so the next
        // client read runs creation again.
        val application = context as? Application
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        } else {
            throw IllegalArgumentException("Context for Adjust must be of Application supertype")
        }

        val token = adjustSettings.pushToken
        // Push token handling runs only when a token is configured.
        if (token != null) {
            s1_2.y(
                a0_2(
                    adjustInstance,
                    context,
                    token
                )
            )
            if (adjustInstance.b("push token") && adjustInstance.b.isEnabled) {
                adjustInstance.b.n(token, true)
            }
        }

        k0_2.c(this, "Initialized with -> $adjustInstance")
        return adjustInstance
    }

    override fun publishEvent(event: AdjustEvent) {
        k0_2.c(
            this,
            "Publishing Event -> $event"
        )
        val adjustInstance = client as? AdjustInstance

        if (adjustInstance != null && adjustInstance.a()) {
            adjustInstance.b.trackEvent(event)
        }
    }


    override fun optIn() {
        k0_2.c(this, "Updating State -> OptingIn Analytics")

        // Reading client here creates and configures the instance if no event has done so yet.
        when(val client = this.client as? AdjustInstance) {
            is AdjustInstance -> client.c(true)
            else -> {}
        }
    }

    override fun optOut() {
        k0_2.c(this, "Updating State -> OptingOut Analytics")


        when(val client = this.client as? AdjustInstance) {
            is AdjustInstance -> client.c(false)
            else -> {}
        }
    }

    class AdjustEventAdapter() : AnalyticsClient.EventAdapter<AdjustEvent> {
        override fun adapt(
            settings: ClientSettings,
            event: AppEvent
        ): AdjustEvent? {
            val category = g_2.j(event)
            // Any category other than "Event" or "View" gives a null action. String concatenation
            // then turns it into the text "null".
            val action =
                when (category) {
                    "Event" -> event.getProperty("Event Action")
                    "View" -> event.getProperty("Page Title")
                    else -> null
                }
            var eventValue = event.getProperty("Event Value")
            // A blank value counts as absent.
            if (eventValue == null || eventValue.isBlank()) {
                eventValue = null
            }
            // Example: action "Signup" with value "3" gives "Signup/3"; a blank value gives
            // "Signup".
            val eventName = action + (if (eventValue == null) "" else "/" + eventValue)


            val mapping = when(settings) {
                is AdjustSettings ->  {
                    val eventMapper = settings.eventMapper
                    // Exact match on the full event name is tried first.
                    var p : JsonObject? = eventMapper?.get(eventName)?.asJsonObject

                    if (p == null) {
                        // Fall back to the first key that occurs anywhere in the event name
                        val patternMapper = settings.eventMapper
                        val matched = patternMapper?.entrySet()?.firstOrNull {
                            // Keys go into the regex unescaped, so regex characters in a key act
                            // as a pattern. [\w\W] also matches line breaks.
                            val matcher = Pattern.compile("[\\w\\W]*" + it.key + "[\\w\\W]*").matcher(eventName)
                            matcher.matches()
                        }?.value?.asJsonObject

                        // Only the first key that matches is considered. If that entry lacks
                        // patternMatch set to true, there is no mapping, even when a later key
                        // would qualify.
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
                k0_2.c(this, "Adapting event -> $eventName with token $mapping")

                val logger = AdjustEvent.d
                // A mapping without a "token" gives a null token.
                val token = mapping.get("token")?.asString
                val adjustEvent = AdjustEvent(token)
                if (getRevenueNode(mapping) != null && getRevenueAmount(mapping) != null && getCurrency(mapping) != null) {
                    val amount = getRevenueAmount(mapping)?.toDouble() ?: 0.0
                    val currency = getCurrency(mapping)
                    val revenue: Double? = amount
                    var valid = true
                    // amount is never null here, so this branch never runs.
                    if (revenue == null) {
                        if (currency != null) {
                            valid = false
                            logger.g("Revenue must be set with currency")
                        }
                    } else if (revenue < 0.0) {
                        valid = false
                        logger.g("Invalid amount %.5f", revenue)
                    } else if (currency == null) {
                        valid = false
                        logger.g("Currency must be set with revenue")
                    } else if (currency == "") {
                        logger.g("Currency is empty")
                        valid = false
                    }
                    // A rejected revenue, such as a negative amount or an empty currency, is only
                    // logged; the event is still returned without revenue.
                    if (valid) {
                        adjustEvent.revenue = amount
                        adjustEvent.currency = currency
                    }
                }

                return adjustEvent
            } else {
                return null
            }
        }

        fun getRevenueNode(mapping: JsonObject?): JsonObject? {
            return mapping?.get("revenue")?.asJsonObject
        }

        fun getCurrency(mapping: JsonObject?): String? {
            return getRevenueNode(mapping)?.get("currency")?.asString
        }

        fun getRevenueAmount(mapping: JsonObject?): String? {
            return getRevenueNode(mapping)?.get("value")?.asString
        }
    }

}
