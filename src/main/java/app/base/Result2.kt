/*
 * Marks failed results. A Failure wraps the throwable, and exceptionOrNull accepts any value,
 * returning the wrapped exception only for a Failure.
 */
package app.base

import java.io.Serializable

class Result2<out T>: Serializable {
    companion object {
        /**
         * Any other value, null included, counts as success and yields null.
         */
        fun exceptionOrNull(result: Any?): Throwable? {
            if (result is Failure) {
                return result.exception
            }

            return null
        }
    }

    class Failure(val exception: Throwable) : Serializable {
        override fun toString(): String {
            return "Failure(" + this.exception + ")"
        }

        /**
         * Two failures are equal when their exceptions are equal by equals.
         */
        override fun equals(other: Any?): Boolean {
            if (other is Failure && this.exception == other.exception) { return true }
            return false
        }

        override fun hashCode(): Int {
            return this.exception.hashCode()
        }
    }
}
