/*
 * Merges an overlay bundle onto a copy of base properties, and names an event by its own name or
 * else by its "category - action" string.
 */
package ab

import android.os.Bundle
import app.analytics.AnalyticsClient.ClientSettings
import app.analytics2.AppEvent

object EventHelpers {
    /**
     * A new bundle: [properties], then [overlay] on top of them.
     */
    fun overlayBundle(properties: Bundle, overlay: Bundle?): Bundle =
        Bundle(properties).apply { overlay?.let { putAll(it) } }

    fun resolveEventName(event: AppEvent, settings: ClientSettings?): String =
        event.name ?: event.addMetadata(settings)

    fun asEventName(event: AppEvent): String? = event.getEventType()
}
