/*
 * Open ClassCastException subtype that carries a message.
 */
package app.base

open class CastFailure(message: String) : ClassCastException(message)
