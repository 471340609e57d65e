package app.analytics2

import android.os.Bundle

/**
 * An analytics event: an optional [name] and its [properties] (category, action, value, type and
 * extras, all as strings).
 */
open class AppEvent(val name: String?, val properties: Bundle) : Event {

    fun getProperty(key: String): String? = properties.getString(key)

    override fun toString() = "AppEvent(name=$name, properties=$properties)"
}
