/*
 * Publishes events to analytics, either raw Events with a numeric type or prebuilt wrappers.
 */
package com.quaravex.nitro.analytics

import app.analytics2.Event
import app.analytics2.EventWrapper

interface AnalyticsManager {
    fun initialize()

    fun publishEvent(event: Event, eventType: Int = 1)

    fun publishWrapper(event: EventWrapper)
}
