/*
 * Creates one analytics client for each of Mixpanel, GTM, Facebook, Adjust and CleverTap when the
 * manager is constructed. Every client is subscribed to a shared InitializationStream and enqueued
 * on a shared EventStream. Events published through publishEvent or publishWrapper are emitted
 * into that EventStream. initialize() must be called afterwards. It replaces the stream's
 * always-true enabled check with the analytics setting and runs the initialization stream on a
 * GlobalScope coroutine. Only the Adjust client is kept in a field, because the Mixpanel
 * configurator reads Adjust attribution through it.
 */
package com.quaravex.nitro.analytics

import android.os.Bundle

import androidx.lifecycle.ProcessLifecycleOwner

import com.adjust.sdk.AdjustInstance

import com.quaravex.nitro.NitroApplication

import app.analytics.AdjustAnalyticsClient
import app.analytics.AnalyticsClient
import app.analytics.AttributionBundleWriter
import app.analytics.CleverTapClient
import app.analytics.FacebookClient
import trackers.GtmClient

import app.analytics2.Event
import app.analytics2.EventWrapper

import streams.EventStream
import streams.InitializationStream

import evtetra.nitro.analytics.client.MixpanelAnalyticsClient

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NitroAnalyticsManager(
        private val application: NitroApplication,
        private val superPropertiesComposer: SuperPropertiesComposer = SuperPropertiesComposer(application),
        private val debugModePredicate: () -> Boolean
) : AnalyticsManager {
    /**
     * Until initialize() replaces it, the enabled check always returns true, whatever the
     * analytics setting says.
     */
    private val eventStream: EventStream by lazy {
        EventStream().apply {
            enabledCheck = { true }
        }
    }

    private val initializationStream: InitializationStream by lazy { InitializationStream() }

    /**
     * Stays null until initializeAdjustAnalytics runs. The Mixpanel referral provider reads it
     * each time it is invoked, so it picks up the client once assigned.
     */
    private var adjustTracker: AdjustAnalyticsClient? = null

    private fun initializeAdjustAnalytics() {
        adjustTracker = AdjustAnalyticsClient(
                context = application,
                AdjustConfigurator(
                        application = application,
                        superPropertiesComposer = superPropertiesComposer,
                        debugModePredicate = debugModePredicate
                ),
                AnalyticsStateProvider(application),
                AdjustAnalyticsClient.AdjustEventAdapter(),
                object : AnalyticsClient.EventFilter {
                    // Lets events through only when settings exist and the client is enabled. Null
                    // settings count as disabled, and eventCategory is ignored.
                    override fun filter(clientSettings: AnalyticsClient.ClientSettings?, eventCategory: Int): Boolean =
                            clientSettings?.isClientEnabled ?: false
                }
        ).apply {
            subscribeToInitializer(initializationStream)
            enqueue(eventStream)
        }
    }

    private fun initializeCleverTapAnalytics() {
        CleverTapClient(
                context = application,
                CleverTapConfigurator(
                        application = application,
                        superPropertiesComposer = superPropertiesComposer
                ),
                AnalyticsStateProvider(application),
                CleverTapClient.CleverTapEventMapper(),
                CleverTapClient.CleverTapEventFilter()
        ).apply {
            subscribeToInitializer(initializationStream)
            enqueue(eventStream)
        }
    }

    private fun initializeFacebookAnalytics() {
        FacebookClient(
                context = application,
                FacebookConfigurator(
                        application = application,
                        superPropertiesComposer = superPropertiesComposer,
                        debugModePredicate = debugModePredicate
                ),
                AnalyticsStateProvider(application),
                FacebookClient.FacebookEventMapper(),
                FacebookClient.FacebookEventFilter()
        ).apply {
            subscribeToInitializer(initializationStream)
            enqueue(eventStream)
        }
    }

    private fun initializeGtmAnalytics() {
        GtmClient(
                context = application,
                GtmConfigurator(
                        application = application,
                        superPropertiesComposer = superPropertiesComposer
                ),
                AnalyticsStateProvider(application),
                GtmClient.GtmEventMapper(application.settingsManager.getJsonValueFromAnalyticsClient("GTM", "specialKeys")),
                GtmClient.GtmEventFilter()
        ).apply {
            subscribeToInitializer(initializationStream)
            enqueue(eventStream)
        }
    }

    private fun initializeMixpanelTracker() {
        // Supplies the Adjust attribution to Mixpanel once the Adjust client is ready and enabled.
        val referralSourceProvider: () -> Bundle? = {
            adjustTracker?.run {
                // Reads attribution when the client has finished initializing or was never
                // subscribed. A subscribed client that is still initializing yields null.
                if (initialized || !subscribed) {
                    if (adjustSettings.isClientEnabled) {
                        // A null client or null attribution gives a null Bundle. Otherwise
                        // AttributionBundleWriter fills a new Bundle from the attribution.
                        val adjustInstance = client as AdjustInstance?
                        adjustInstance?.attribution?.let { Bundle().apply(AttributionBundleWriter(it)) }
                    } else null
                } else null
            }
        }

        MixpanelAnalyticsClient(
                context = application,
                MixpanelConfigurator(
                        application = application,
                        superPropertiesComposer = superPropertiesComposer,
                        attributionPropertiesRetriever = referralSourceProvider
                ),
                AnalyticsStateProvider(application),
                MixpanelAnalyticsClient.EventFactory(),
                MixpanelAnalyticsClient.ClientFilter()
        ).apply {
            subscribeToInitializer(initializationStream)
            // Only the Mixpanel client is registered as a process lifecycle observer.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            enqueue(eventStream)
        }
    }

    /**
     * Mixpanel is built before Adjust, so adjustTracker is still null at this point. The referral
     * provider works because it reads the field lazily, when it is called.
     */
    private fun initializeTrackers() {
        initializeMixpanelTracker()
        initializeGtmAnalytics()
        initializeFacebookAnalytics()
        initializeAdjustAnalytics()
        initializeCleverTapAnalytics()
    }

    /**
     * All clients are created and attached to both streams during construction, before
     * initialize() can be called.
     */
    init {
        initializeTrackers()
    }

    override fun initialize() {
        // From here on, emissions depend on the current isAnalyticsEnabled setting. The setting is
        // read on every check, not captured once.
        eventStream.enabledCheck = { application.settingsManager.isAnalyticsEnabled }

        // initialize() returns before the clients finish initializing. The coroutine is not tied
        // to any lifecycle.
        GlobalScope.launch {
            initializationStream.runInitialization()
        }
    }

    /**
     * Pairs the event with its category so client filters can see both.
     */
    override fun publishEvent(event: Event, eventCategory: Int) = eventStream.emit(EventWrapper(event, eventCategory))

    override fun publishWrapper(wrapper: EventWrapper) = eventStream.emit(wrapper)
}
