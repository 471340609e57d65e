package wc

import com.quaravex.nitro.tools.LoggerManager

/**
 * Debug log lines of the analytics clients, tagged with the client's class.
 */
object Diagnostics {
    @JvmStatic
    fun log(source: Any, message: String) {
        LoggerManager.debug("%s: %s", source.javaClass.simpleName, message)
    }
}
