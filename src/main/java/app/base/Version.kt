/*
 * Three-part version whose parts, each 0..255, are packed into one Int that drives ordering,
 * equality and hashing.
 */
package app.base

class Version(val major: Int, val minor: Int, val patch: Int): Comparable<Version> {
    val packed: Int

    override fun compareTo(other: Version): Int {
        // The subtraction cannot overflow, because packed never exceeds 16777215.
        return packed - other.packed
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        if (other !is Version) { return false }
        return packed == other.packed
    }

    override fun hashCode(): Int {
        return packed
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        val BASELINE = Version(1, 5, 30)
    }

    init {
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        // Example: 1.5.30 packs to 65536 + 1280 + 30 = 66846. The range check keeps each part in
        // its own byte, so packed order matches part-by-part order.
        packed = (this.major shl 16) + (this.minor shl 8) + patch
    }
}
