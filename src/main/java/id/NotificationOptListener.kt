package id

/**
 * A client that follows the user's push notification opt-in.
 */
interface NotificationOptListener {
    fun optInNotifications()
    fun optOutNotifications()

    interface Source {
        val isOptedInNotifications: Boolean
    }
}
