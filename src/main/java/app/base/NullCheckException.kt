/*
 * Open NullPointerException subtype created without a message.
 */
package app.base

open class NullCheckException : NullPointerException()
