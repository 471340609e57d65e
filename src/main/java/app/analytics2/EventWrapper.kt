package app.analytics2

/**
 * An event with its intent: bit flags that each client's filter tests.
 */
data class EventWrapper(val event: Event, val intent: Int)
