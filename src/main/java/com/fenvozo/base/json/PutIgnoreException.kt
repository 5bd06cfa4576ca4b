package com.fenvozo.base.json

import org.json.JSONException
import org.json.JSONObject

/**
 * Puts the value and swallows the JSONException of an invalid one (such as NaN). A null value
 * removes the key, as JSONObject.put does.
 */
fun JSONObject.putIgnoreException(key: String, value: Any?) {
    try {
        put(key, value)
    } catch (e: JSONException) {
        // Ignored by design
    }
}

/**
 * The same as the extension, for callers that pass the object first. The JVM name keeps it apart
 * from the extension, whose JVM signature is the same.
 */
@JvmName("putIgnoreExceptionTo")
fun putIgnoreException(json: JSONObject, key: String, value: Any?) = json.putIgnoreException(key, value)
