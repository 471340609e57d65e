/*
 * Base settings for each analytics client. A subclass supplies only its configuration key, and
 * that key decides whether the client is enabled. The super properties are rebuilt by the composer
 * on every read.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import app.analytics.AnalyticsClient
import com.quaravex.nitro.NitroApplication

abstract class Configurator(
    val application: NitroApplication,
    val superPropertiesComposer: SuperPropertiesComposer
) : AnalyticsClient.ClientSettings {

    abstract val clientConfigurationsKey: String

    override val isClientEnabled: Boolean
        get() = application.settingsManager.isAnalyticsClientEnabled(clientConfigurationsKey)

    /**
     * Looks up the key directly, without scoping it to clientConfigurationsKey, so every client
     * reads the same value for a given key.
     */
    override fun getConfigValue(key: String): String? =
        application.settingsManager.getAnalyticsValue(key)

    override val superProperties: Bundle?
        get() = superPropertiesComposer()
}
