/*
 * Configures the GTM client under the "GTM" key. It reports the data collection setting and stores
 * the GTM visitor ID through SettingsManager's static store, not through the application's
 * settings instance.
 */
package com.quaravex.nitro.analytics

import trackers.GtmClient
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.managers.SettingsManager

class GtmConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application)
) :
    Configurator(application, superPropertiesComposer), GtmClient.Config {

    companion object {
        private const val KEY_GTM = "GTM"
        private const val GTM_VISITOR_ID = "gtmVisitorId"
    }

    override val clientConfigurationsKey: String
        get() = KEY_GTM

    /**
     * This is not an interface override. It is read straight from the settings manager on each
     * access.
     */
    val isDataCollectionEnabled: Boolean
        get() = application.settingsManager.isDataCollectionEnabled()

    /**
     * The save and read methods use the same GTM_VISITOR_ID key, so a saved ID is what
     * savedVisitorID returns. Saving null passes null to storeValue.
     */
    override fun saveVisitorId(visitorId: String?) {
        SettingsManager.storeValue(GTM_VISITOR_ID, visitorId)
    }

    /**
     * The safe cast yields null when nothing is stored or the stored value is not a String.
     */
    override val savedVisitorID: String?
        get() = SettingsManager.fetchValue(GTM_VISITOR_ID) as? String
}
