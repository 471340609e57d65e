/*
 * One outcome type for an HTTP call: Success carries typed data, Failure an untyped error, and
 * both carry the status code.
 */
package com.quaravex.nitro.api

sealed class Result<out R> {
    data class Success<out ContentType>(val data: ContentType, override val httpStatusCode: Int) : Result<ContentType>()
    data class Failure(val error: Any?, override val httpStatusCode: Int) : Result<Nothing>()

    abstract val httpStatusCode: Int
}
