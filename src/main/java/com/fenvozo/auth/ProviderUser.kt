/*
 * Holds one linked login-provider account and converts it to and from JSON, using the key
 * constants in the companion object. `from` parses a string, requires only type and userId, and
 * fills in defaults for the optional fields. Any JSONException, whether from malformed text, a
 * missing required key or a wrongly typed value, gives null instead of an exception.
 * `toJSONObject` writes every field back under the same keys, so its output can be parsed again by
 * `from`.
 */
package com.fenvozo.auth

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONException
import org.json.JSONObject

data class ProviderUser(
    val type: Int,
    val userId: String,
    val email: String?,
    val verifiedEmail: Boolean?,
    val code: String,
    val isMain: Boolean,
    val isLogin: Boolean
) {
    companion object {
        const val TypeKey = "type"
        const val UserIdKey = "userId"
        const val EmailKey = "email"
        const val VerifiedEmailKey = "verifiedEmail"
        const val CodeKey = "code"
        const val IsMainKey = "isMain"
        const val IsLoginKey = "isLogin"

        /**
         * The input {"type":3,"userId":"a"} yields ProviderUser(3, "a", null, null, "", true,
         * true), because absent optional keys fall back to the defaults below.
         */
        fun from(jsonString: String): ProviderUser? {
            return try {
                val jsonObject = JSONObject(jsonString)
                val type = jsonObject.getInt(TypeKey)
                val userId = jsonObject.getString(UserIdKey)
                val email = if (jsonObject.has(EmailKey)) jsonObject.getString(EmailKey) else null
                val verifiedEmail =
                    if (jsonObject.has(VerifiedEmailKey)) jsonObject.getBoolean(VerifiedEmailKey) else null
                val code = if (jsonObject.has(CodeKey)) jsonObject.getString(CodeKey) else ""
                // A missing isMain or isLogin counts as true, not false.
                val isMain = if (jsonObject.has(IsMainKey)) jsonObject.getBoolean(IsMainKey) else true
                val isLogin = if (jsonObject.has(IsLoginKey)) jsonObject.getBoolean(IsLoginKey) else true

                ProviderUser(type, userId, email, verifiedEmail, code, isMain, isLogin)
            } catch (e: JSONException) {
                null
            }
        }
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putIgnoreException(TypeKey, type)
        jsonObject.putIgnoreException(UserIdKey, userId)
        jsonObject.putIgnoreException(EmailKey, email)
        jsonObject.putIgnoreException(VerifiedEmailKey, verifiedEmail)
        jsonObject.putIgnoreException(CodeKey, code)
        jsonObject.putIgnoreException(IsMainKey, isMain)
        jsonObject.putIgnoreException(IsLoginKey, isLogin)
        return jsonObject
    }
}
