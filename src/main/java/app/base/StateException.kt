/*
 * Final unchecked exception that carries only a message.
 */
package app.base

class StateException(message: String) : RuntimeException(message)
