package ab

import android.os.Bundle
import app.analytics.AnalyticsClient.ClientSettings
import app.analytics2.AppEvent
import app.analytics2.AppEventFactory

/**
 * "Event" or "View", as AppEventFactory stored it.
 */
fun AppEvent.getEventType(): String? = getProperty(AppEventFactory.EVENT_TYPE)

/**
 * The name of an event that has none: "<category> - <action>", from the event or page properties.
 */
@Suppress("UNUSED_PARAMETER")
fun AppEvent.addMetadata(settings: ClientSettings?): String {
    val view = getEventType() == "View"
    val category = getProperty(if (view) AppEventFactory.PAGE_CATEGORY else AppEventFactory.EVENT_CATEGORY)
    val action = getProperty(if (view) AppEventFactory.PAGE_TITLE else AppEventFactory.EVENT_ACTION)
    return listOfNotNull(category, action).joinToString(" - ")
}

fun Bundle.toHashMap(): HashMap<String, Any?> {
    val map = HashMap<String, Any?>()
    for (key in keySet()) {
        @Suppress("DEPRECATION")
        map[key] = get(key)
    }
    return map
}
