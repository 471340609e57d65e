/*
 * Serializable two-value holder whose equality and hash come from both components in order.
 */
package app.base

import java.io.Serializable

class Pair2<out A, out B>(val first: A, val second: B): Serializable {

    override fun toString(): String {
        return "(" + this.first + ", " + this.second + ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (other !is Pair2<*, *>) { return false }
        if (this.first != other.first || this.second != other.second) { return false }
        return true
    }

    /**
     * A null component counts as 0, so (null, null) hashes to 0, and (1, 2) hashes to 1*31+2 = 33.
     */
    override fun hashCode(): Int {
        return (this.first?.hashCode() ?: 0) * 31 + (this.second?.hashCode() ?: 0)
    }
}
