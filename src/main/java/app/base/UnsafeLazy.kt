/*
 * Lazy value for single-threaded use. The first read runs the initializer and caches the result,
 * with no lock and no volatile publication.
 */
package app.base

import java.io.Serializable

class UnsafeLazy<out T>(initializer: () -> T): Lazy<T>, Serializable {
    private var initializer: (() -> T)?
    private var cachedValue: Any? = UNINITIALIZED_VALUE

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    /**
     * Serializes as an InitializedValue, computing the value first if needed.
     */
    private fun writeReplace(): Any {
        return InitializedValue(value)
    }

    override val value: T
        get() {
            // An exception from the initializer leaves the value uncomputed, so a later read
            // retries.
            if (this.cachedValue === UNINITIALIZED_VALUE) {
                this.cachedValue = this.initializer!!()
                this.initializer = null
            }

            return this.cachedValue as T
        }

    override fun toString(): String {
        return if (this.cachedValue !== UNINITIALIZED_VALUE) {
            this.value.toString()
        } else {
            "Lazy value not initialized yet."
        }
    }

    init {
        this.initializer = initializer
    }
}

// Marks a value not computed yet; kotlin.UNINITIALIZED_VALUE is internal to the stdlib.
internal object UNINITIALIZED_VALUE
