/*
 * Supplies CleverTap with its enable flag, account ID, token and push opt-in, all read from the
 * app's settings on every access.
 */
package com.quaravex.nitro.analytics

import app.analytics.CleverTapClient
import com.quaravex.nitro.NitroApplication

class CleverTapConfigurator(
    application: NitroApplication,
    superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application)
) :
    Configurator(application, superPropertiesComposer), CleverTapClient.CleverTapConfig {

    companion object {
        private const val KEY_CLEVER_TAP = "CleverTap"
    }

    override val clientConfigurationsKey: String
        get() = KEY_CLEVER_TAP

    /**
     * The account ID and token come from the same "CleverTap" section as clientConfigurationsKey,
     * so the enable flag and the credentials always come from one entry.
     */
    override val accountId: String
        get() = application.settingsManager.getStringValueFromAnalyticsClient(
            KEY_CLEVER_TAP,
            "accountId"
        )
    override val token: String
        get() = application.settingsManager.getStringValueFromAnalyticsClient(
            KEY_CLEVER_TAP,
            "token"
        )
    /**
     * Reads the same setting as AnalyticsStateProvider.isOptedInNotifications and also treats an
     * unset value as false.
     */
    override val isPushNotificationsOptedIn: Boolean
        get() = application.settingsManager.pushNotificationOption.value() ?: false
}
