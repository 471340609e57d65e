package streams

import app.analytics.EventSource
import app.analytics2.EventWrapper
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The published events, shared by every client's collection job. The last events are replayed to
 * a job that starts later (jobs wait for the initialization), so nothing published before it is
 * lost.
 */
class EventStream : EventSource {
    var enabledCheck: () -> Boolean = { true }

    private val events = MutableSharedFlow<EventWrapper>(
        replay = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override val flow: Flow<EventWrapper>
        get() = events

    /**
     * Dropped while enabledCheck says no.
     */
    fun emit(wrapper: EventWrapper) {
        if (enabledCheck()) {
            events.tryEmit(wrapper)
        }
    }
}
