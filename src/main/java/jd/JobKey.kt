package jd

import app.analytics.EventSource

/**
 * A client runs one collection job per event source.
 */
typealias JobKey = EventSource
