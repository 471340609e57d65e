package tracking

import app.analytics2.AppEvent
import app.analytics2.EventWrapper

/**
 * Wraps the event that [create] builds with its [intent] (1 unless given).
 */
fun appEvent(intent: Int = 1, create: () -> AppEvent): EventWrapper = EventWrapper(create(), intent)
