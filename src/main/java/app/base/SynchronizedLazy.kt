/*
 * Lazy value computed at most once across threads using double-checked locking. Reads after the
 * first return the cached value without taking the lock.
 */
package app.base

import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T): Lazy<T>, Serializable {
    private var initializer: (() -> T)?
    @Volatile
    private var cachedValue: Any?
    private val lock: Any

    override val value: T
        get() {
            // This volatile read lets threads skip the lock once a value has been published.
            val result = cachedValue
            if (result !== UNINITIALIZED_VALUE) {
                return result as T // if the cached data has been obtained
            } else {
                return synchronized(lock) {
                    val result2 = cachedValue
                    if (result2 !== UNINITIALIZED_VALUE) {
                        result2 as T // if the cached data was changed while we were locking
                    } else {
                        // If the initializer throws, nothing is cached and the initializer is
                        // kept, so the next read tries again.
                        val typedValue = initializer!!()
                        cachedValue = typedValue
                        // Dropping the initializer releases whatever it captured.
                        initializer = null
                        typedValue
                    }
                }
            }
        }

    override fun isInitialized(): Boolean = cachedValue !== UNINITIALIZED_VALUE

    /**
     * Serialization forces the value and writes an InitializedValue in place of this object.
     */
    private fun writeReplace(): Any {
        return InitializedValue(this.value)
    }

    /**
     * Reading the text form never triggers computation.
     */
    override fun toString(): String {
        return if (this.cachedValue !== UNINITIALIZED_VALUE) {
            this.value.toString()
        } else {
            "Lazy value not initialized yet."
        }
    }

    init {
        this.initializer = initializer
        this.cachedValue = UNINITIALIZED_VALUE
        // Locking on the instance itself means outside code that synchronizes on this object
        // contends with the first read.
        this.lock = this
    }
}
