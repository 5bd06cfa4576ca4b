package com.fenvozo.base.network

/**
 * A received HTTP response, whatever its status. allHeaderFields keeps the header names as the
 * server spelled them, with the last value of a repeated header.
 */
class Response(
    val statusCode: Int,
    val body: ByteArray,
    val allHeaderFields: Map<String, String>
) {
    fun isSuccess(): Boolean = statusCode in 200..299
}
