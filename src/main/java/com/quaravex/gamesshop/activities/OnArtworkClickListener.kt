/*
 * Callback that reports a tapped artwork's adapter position and its data map.
 */
package com.quaravex.gamesshop.activities

interface OnArtworkClickListener {
    fun onArtworkClick(position: Int, item: HashMap<String, Any>)
}
