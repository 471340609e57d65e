/*
 * Holds a map, a string flag and a value; as a data class it compares and hashes on all three.
 */
package com.quaravex.nitro.event

data class ArticleFlagChangedEvent(
        val articleMap: HashMap<String, Any>,
        val flag: String,
        val value: Any
)
