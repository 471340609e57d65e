/*
 * Lazy holding an already known value; isInitialized reports true at all times.
 */
package app.base

import java.io.Serializable

class InitializedValue<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true
    override fun toString(): String = value.toString()
}
