/*
 * The verbs Network sends; a GET goes without a body.
 */
package com.fenvozo.base.network

enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
