package extensions

import android.os.Bundle
import app.analytics2.AppEvent

/**
 * Runs [block] on the event, to add parameters with [set].
 */
fun AppEvent.addParameters(block: AppEvent.() -> Unit) {
    block()
}

operator fun AppEvent.set(key: String, value: String) {
    properties.putString(key, value)
}

operator fun Bundle.set(key: String, value: String) {
    putString(key, value)
}
