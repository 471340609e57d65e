package player

/**
 * Player settings handed to a view when the shared player is attached to it, so the view's own
 * controls show the player's current state.
 */
data class PlayerViewSettings(val muteVolume: Boolean)
