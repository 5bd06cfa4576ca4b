/*
 * Models one outgoing HTTP request and turns it into a log-friendly JSONObject or map. The
 * constructor fields are fixed, while module and version are mutable tags set afterwards by
 * chained setters. toJSONObject copies every field, parses the body as a JSON object, a JSON array
 * or plain text by its first character, and then drops a fixed list of sensitive keys at every
 * level of nested objects. toString filters the same keys, but only in the body.
 */
package com.fenvozo.base.network

import com.fenvozo.base.extension.toMap
import com.fenvozo.base.log.Logger
import com.fenvozo.base.log.model.LogLevel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Java callers get overloads for the trailing defaults. timeoutSec reads defaultTimeoutSec when
 * each instance is built, so changing that value later leaves existing requests unchanged.
 */
data class Request @JvmOverloads constructor(
    val url: String,
    val method: HttpMethod,
    val body: ByteArray = ByteArray(0),
    val contentType: String = "application/x-www-form-urlencoded",
    val headers: Map<String, String> = mapOf(),
    val timeoutSec: Int = defaultTimeoutSec
) {

    /**
     * These are declared outside the constructor, so data-class copy() and componentN skip them,
     * and a copy starts with both empty.
     */
    internal var module = ""
    internal var version = ""
    /**
     * This mutates the instance in place and returns it so calls can be chained.
     */
    fun setModule(module: String): Request {
        this.module = module
        return this
    }

    fun setVersion(version: String): Request {
        this.version = version
        return this
    }

    fun toJSONObject(id: String): JSONObject {
        val requestObject = JSONObject()
        try {
            requestObject.apply {
                put("network_id", id)
                put("url", url)
                put("method", method.name)
                put("headers", JSONObject(headers))
                put("timeoutSec", timeoutSec)
                put("module", module)
                put("version", version)
            }

            // Without a body the object is returned as is, without key filtering
            if (body.isEmpty()) {
                return requestObject
            }
            // The body is decoded with the platform default charset and trimmed so leading
            // whitespace cannot hide the opening bracket; for example, "  [1,2]" is stored as an
            // array.
            val bodyString = String(body).trim()
            try {
                when {
                    bodyString.startsWith("{") -> {
                        val jsonBody = JSONObject(bodyString)
                        requestObject.put("body", jsonBody)
                    }
                    // The final key filter only descends into JSONObject values, so objects inside
                    // this array keep all their keys.
                    bodyString.startsWith("[") -> {
                        val jsonArray = JSONArray(bodyString)
                        requestObject.put("body_array", jsonArray)
                    }
                    else -> {
                        requestObject.put("body_string", bodyString)
                    }
                }
            } catch (e: Exception) {
                Logger.trace(LogLevel.ERROR, "Request.toJSONObject", null, mapOf("body_string" to bodyString), e)
                requestObject.put("body_string", "[invalid JSON body]")
            }
        } catch (e: Exception) {
            requestObject.put("error", "Failed to serialize Request: ${e.message}")
        }
        // For example, {"body":{"password":"x","name":"a"}} leaves body as {"name":"a"}.
        return requestObject.removeSensitiveKeys(listOf("user_id", "password", "member_id", "current_password"))
    }

    fun toMap(id: String): Map<String, Any> {
        return toJSONObject(id).toMap()
    }

    override fun toString(): String {
        val sensitiveKeys = listOf("user_id", "password", "member_id", "current_password")
        val sanitizedBody = try {
            JSONObject(String(body)).removeSensitiveKeys(sensitiveKeys).toString()
        } catch (e: Exception) {
            String(body)
        }
        return "Request(url='$url', method=$method, body=$sanitizedBody, contentType='$contentType', headers=$headers, timeoutSec=$timeoutSec, module='$module', version='$version')"
    }

    /**
     * Works on a copy made through toString, so the receiver is not changed. Top-level keys are
     * removed first, then each nested JSONObject value is filtered the same way and put back.
     */
    private fun JSONObject.removeSensitiveKeys(keys: List<String>): JSONObject {
        val sanitized = JSONObject(this.toString())
        keys.forEach { key ->
            if (sanitized.has(key)) {
                sanitized.remove(key)
            }
        }
        sanitized.keys().forEach { key ->
            val value = sanitized.opt(key)
            if (value is JSONObject) {
                val sanitizedValue = value.removeSensitiveKeys(keys)
                sanitized.put(key, sanitizedValue)
            }
        }
        return sanitized
    }

    /**
     * Covers module, version and the body content, which generated data-class equality would leave
     * out or compare by reference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Request

        if (url != other.url) return false
        if (method != other.method) return false
        if (!body.contentEquals(other.body)) return false
        if (contentType != other.contentType) return false
        if (headers != other.headers) return false
        if (timeoutSec != other.timeoutSec) return false
        if (module != other.module) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        return java.util.Objects.hash(url, method, body.contentHashCode(), contentType, headers, timeoutSec, module, version)
    }

    companion object {
        var defaultTimeoutSec = 30
    }
}
