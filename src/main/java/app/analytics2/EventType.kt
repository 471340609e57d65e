/*
 * The two event kinds; AppEventFactory stores the constant's name as the event's type property.
 */
package app.analytics2

enum class EventType {
    Event,
    View
}
