package app.analytics2

import android.os.Bundle

object AppEventFactory {
    const val EVENT_TYPE = "Event Type"
    const val EVENT_CATEGORY = "Event Category"
    const val EVENT_ACTION = "Event Action"
    const val PAGE_CATEGORY = "Page Category"
    const val PAGE_TITLE = "Page Title"
    const val EVENT_VALUE = "Event Value"

    /**
     * An event keeps its category and action as "Event Category"/"Event Action", a view as "Page
     * Category"/"Page Title"; the label goes to "Event Value". [extras] then adds its own properties.
     */
    @JvmStatic
    fun create(
        type: EventType,
        name: String? = null,
        category: String?,
        action: String?,
        label: String? = null,
        extras: Bundle.() -> Unit = {}
    ): AppEvent {
        val properties = Bundle()
        properties.putString(EVENT_TYPE, type.name)
        when (type) {
            EventType.Event -> {
                properties.putString(EVENT_CATEGORY, category)
                properties.putString(EVENT_ACTION, action)
            }
            EventType.View -> {
                properties.putString(PAGE_CATEGORY, category)
                properties.putString(PAGE_TITLE, action)
            }
        }
        label?.let { properties.putString(EVENT_VALUE, it) }
        properties.extras()
        return AppEvent(name, properties)
    }
}
