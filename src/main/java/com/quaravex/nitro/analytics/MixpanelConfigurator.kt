/*
 * Configures the Mixpanel client under the "mixpanel" key. The token is read from settings, and
 * attribution properties from the injected retriever are merged into the shared super properties.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle
import com.quaravex.nitro.NitroApplication
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient
import utils.merge

class MixpanelConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
    private val attributionPropertiesRetriever: () -> Bundle?
) : Configurator(
    application, superPropertiesComposer
), MixpanelAnalyticsClient.Config {

    companion object {
        private const val KEY_MIXPANEL = "mixpanel"
    }

    override val clientConfigurationsKey: String
        get() = KEY_MIXPANEL

    /**
     * Uses the same key as clientConfigurationsKey, so the enable flag and the token come from one
     * settings entry.
     */
    override val token: String
        get() = application.settingsManager.getAnalyticsClientToken(KEY_MIXPANEL)

    override val preferenceKeyUUID: String
        get() = "uuid"

    /**
     * Merges into the bundle the composer returns. When the composer returns null, apply never
     * runs, the retriever is not called, and the result stays null, so attribution properties
     * alone are never sent.
     */
    override val superProperties: Bundle?
        get() = super.superProperties?.apply { merge(attributionPropertiesRetriever()) }
}
