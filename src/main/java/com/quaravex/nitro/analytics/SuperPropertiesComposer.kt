/*
 * Builds the Bundle of shared super properties that each analytics configurator receives. Every
 * property is a getter, so each invoke() reads current settings, subscriptions and device values
 * rather than cached ones. Optional values are left out of the Bundle when null, while required
 * ones are always written.
 */
package com.quaravex.nitro.analytics

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.Settings

import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.Subscription
import com.quaravex.nitro.managers.SettingsManager

import java.util.Locale

open class SuperPropertiesComposer(val application: NitroApplication) {

    /**
     * Open so that subclasses can supply a different affiliate id. By default it comes from the
     * "affiliateID" analytics setting.
     */
    open val affiliateId: String?
        get() = getSettingsAnalyticsValue("affiliateID")

    private fun getSettingsAnalyticsValue(key: String) = application.settingsManager.getAnalyticsValue(key)

    private val subscriptionTypes: String
        get() = Subscription.activeSubscriptionTypesIds.toString()

    /**
     * Reported only when a campaign ID is set. Otherwise it is null, even if a stored source
     * exists.
     */
    private val campaignSource: String?
        get() {
            return if (application.settingsManager.campaignID == null) null
            else application.settingsManager.campaignSource.value()
        }

    private val campaignName: String?
        get() {
            return if (application.settingsManager.campaignID == null) null
            else application.settingsManager.campaignName.value()
        }

    /**
     * Reads Settings.Secure.ANDROID_ID. The annotation silences the lint check on hardware
     * identifiers.
     */
    @get:SuppressLint("HardwareIds")
    private val deviceId: String
        get() = Settings.Secure.getString(application.contentResolver, Settings.Secure.ANDROID_ID)

    private val environment: String
        get() = SettingsManager.getEnvironment().uppercase(Locale.US)

    /**
     * A null tracking id defaults to 1, giving "ONPORTAL", and 2 gives "OFFPORTAL". Any other
     * value, for example 3, throws IllegalArgumentException, which makes invoke() fail.
     */
    private val marketingFlavor: String
        get() = when (val value: Int = application.settingsManager.portalTrackingId.value() ?: 1) {
            1 -> "ONPORTAL"
            2 -> "OFFPORTAL"
            else -> throw IllegalArgumentException(String.format(Locale.US, "Invalid Value: %s for the Marketing Flavor", value))
        }

    /**
     * A null signed-in value counts as "Not Logged In".
     */
    private val authorizationStatus
        get() = if (application.settingsManager.signedIn.value() == true) "Logged In" else "Not Logged In"

    /**
     * Keys built from nullable values use let or run, so absent values are skipped rather than
     * stored as null.
     */
    operator fun invoke(): Bundle = Bundle().apply {
        putString("Environment", environment)
        affiliateId?.let { putString("Affiliate Id", it) }
        getSettingsAnalyticsValue("partner")?.let { putString("Partner", it) }
        getSettingsAnalyticsValue("service")?.let { putString("Service", it) }
        getSettingsAnalyticsValue("serviceCategory")?.let { putString("Service Category", it) }
        getSettingsAnalyticsValue("contentCategory")?.let { putString("Content Category", it) }
        putString("Channel", "APP Android")
        putString("Device ID", deviceId)
        putString("Package Name", application.applicationId)
        putString("Marketing Flavor", marketingFlavor)
        putString("App Version", application.versionName)
        putString("Authorization Status", authorizationStatus)
        // Stores the string form of activeSubscriptionTypesIds as it is at call time.
        putString("Subscription Types", subscriptionTypes)
        campaignSource?.run { putString("utm_source", this) }
        campaignName?.run { putString("utm_campaign", this) }
    }
}
