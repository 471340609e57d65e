/*
 * Singleton whose text form copies the standard Unit's, kotlin.Unit.
 */
package app.base

object Unit {
    override fun toString() = "kotlin.Unit"
}
