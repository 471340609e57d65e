package id

/**
 * A client that follows the user's analytics opt-in.
 */
interface Analytics {
    fun optIn()
    fun optOut()

    interface Settings {
        val isOptedInAnalytics: Boolean
    }
}
