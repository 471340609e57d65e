/*
 * Supplies the Adjust client's settings by reading them from the application's settings manager
 * under the client key "Adjust" each time a property is read, so values follow current settings
 * rather than a snapshot taken at construction.
 */
package com.quaravex.nitro.analytics

import app.analytics.AdjustAnalyticsClient
import com.quaravex.nitro.NitroApplication
import com.google.gson.JsonObject

/**
 * superPropertiesComposer defaults to one built from the same application, so callers pass it only
 * to override it.
 */
class AdjustConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
    private val debugModePredicate: () -> Boolean
) : Configurator(application, superPropertiesComposer), AdjustAnalyticsClient.AdjustSettings {
    override val eventMapper: JsonObject
        get() {
            return application.settingsManager.getJsonValueFromAnalyticsClient("Adjust", "eventMapper")
        }
    override val pushToken: String?
        get() = application.settingsManager.getStringValueFromAnalyticsClient("Adjust", "pushToken")
    override val token: String
        get() = application.settingsManager.getAnalyticsClientToken("Adjust")
    /**
     * The predicate is evaluated on every read, so debug mode can change while this object lives.
     */
    override val isDebugModeEnabled: Boolean
        get() = debugModePredicate()
    override val clientConfigurationsKey: String
        get() = "Adjust"
}
