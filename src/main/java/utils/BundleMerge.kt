package utils

import android.os.Bundle

/**
 * Copies [other] into this bundle; its values win on equal keys.
 */
fun Bundle.merge(other: Bundle?) {
    other?.let { putAll(it) }
}
