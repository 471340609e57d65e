/*
 * Copies an array's elements, in order, into a new mutable ArrayList.
 */
package analytics

object ValueConverter {
    fun <T> toList(values: Array<T>): ArrayList<T> = ArrayList(values.asList())
}
