/*
 * Exposes the app's settings as the read-only state that the CleverTap, GTM and Mixpanel clients
 * query. Each getter reads the settings manager on every access, so changes show up at once. Unset
 * notification and subscription values count as false.
 */
package com.quaravex.nitro.analytics

import app.analytics.CleverTapClient
import trackers.GtmClient
import com.quaravex.nitro.NitroApplication
import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

class AnalyticsStateProvider(private val application: NitroApplication) : CleverTapClient.CleverTapPreferences, GtmClient.Preferences,
    MixpanelAnalyticsClient.Dependencies {

    override val isOptedInNotifications: Boolean
        get() = application.settingsManager.pushNotificationOption.value() ?: false

    override val isOptedInAnalytics: Boolean
        get() = application.settingsManager.isAnalyticsOptedIn()

    override val isSubscribed: Boolean
        get() = application.settingsManager.subscribed.value() ?: false

    /**
     * Passed through unchanged, so this is null when no user UUID is stored.
     */
    override val visitorId: String?
        get() = application.settingsManager.userUuid.value()
}
