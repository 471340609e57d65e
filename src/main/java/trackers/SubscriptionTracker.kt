package trackers

/**
 * A client that reports the user's subscription state.
 */
interface SubscriptionTracker {
    fun setSubscribed(subscribed: Boolean)

    interface Source {
        val isSubscribed: Boolean
    }
}
