package app.analytics2

/**
 * Anything published through the analytics manager: an [AppEvent] that clients adapt and send, or an
 * [EventAction] that acts on each client.
 */
interface Event
