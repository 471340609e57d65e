/*
 * Contract for a source that exposes a flow of events with their intent flags.
 */
package app.analytics

import app.analytics2.EventWrapper
import kotlinx.coroutines.flow.Flow

interface EventSource {
    val flow: Flow<EventWrapper>
}
