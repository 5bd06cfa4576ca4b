package com.fenvozo.base.extension

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested objects become maps and arrays become lists; JSONObject.NULL values are left out.
 */
fun JSONObject.toMap(): Map<String, Any> {
    return keys().asSequence().mapNotNull { key -> toPlain(opt(key))?.let { key to it } }.toMap()
}

private fun toPlain(value: Any?): Any? {
    return when (value) {
        is JSONObject -> value.toMap()
        is JSONArray -> (0..<value.length()).mapNotNull { toPlain(value.opt(it)) }
        JSONObject.NULL, null -> null
        else -> value
    }
}
