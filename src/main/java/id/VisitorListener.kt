package id

/**
 * A client that identifies the user by the visitor (user uuid); null after logout.
 */
interface VisitorListener {
    fun updateVisitorId(newVisitorId: String?)

    interface Source {
        val visitorId: String?
    }
}
