/*
 * Configures the Facebook client under the "Facebook" key and takes its debug mode from a
 * predicate supplied by the caller.
 */
package com.quaravex.nitro.analytics

import app.analytics.FacebookClient
import com.quaravex.nitro.NitroApplication

class FacebookConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
    private val debugModePredicate: () -> Boolean
) : Configurator(
    application, superPropertiesComposer
), FacebookClient.FacebookConfig {

    companion object {
        private const val KEY_FACEBOOK = "Facebook"
    }

    override val clientConfigurationsKey: String
        get() = KEY_FACEBOOK

    /**
     * The predicate is called on every read, not captured once, so the debug mode follows its
     * current result.
     */
    override val isDebugModeEnabled: Boolean
        get() = debugModePredicate()
}
