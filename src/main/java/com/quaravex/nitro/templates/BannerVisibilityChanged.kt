/*
 * Immutable value pairing a banner visibility flag with an animation duration.
 */
package com.quaravex.nitro.templates

data class BannerVisibilityChanged (val visible: Boolean, val animationDuration: Long)
