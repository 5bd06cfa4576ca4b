package com.fenvozo.base.result

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONObject

/**
 * The outcome of every SDK call. domain says where it comes from and errorCode is 0 on success.
 * userInfo carries extra string values, both on success and on error.
 */
data class Result(
    val domain: String,
    val errorCode: Int,
    val message: String,
    val userInfo: Map<String, String>? = null
) {
    val isSuccessful: Boolean
        get() = domain == SuccessDomain

    val isServerError: Boolean
        get() = domain == ServerDomain

    val isCanceled: Boolean
        get() = domain == CanceledDomain

    /**
     * userInfo is left out when it is null; from() reads the same shape back.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            putIgnoreException("domain", domain)
            putIgnoreException("errorCode", errorCode)
            putIgnoreException("message", message)
            userInfo?.let { putIgnoreException("userInfo", JSONObject(it)) }
        }
    }

    companion object {
        private const val SuccessDomain = "com.fenvozo.success"
        private const val ServerDomain = "com.fenvozo.server"
        private const val CanceledDomain = "com.fenvozo.canceled"

        val successResult = Result(SuccessDomain, 0, "Success")

        val canceledResult = Result(CanceledDomain, 1, "Canceled")

        fun makeServerErrorResult(code: Int, message: String, userInfo: Map<String, String>? = null): Result {
            return Result(ServerDomain, code, message, userInfo)
        }

        /**
         * Reads the shape toJSONObject writes. A string without domain or errorCode gives null.
         */
        fun from(string: String): Result? {
            return try {
                val json = JSONObject(string)
                val userInfo = json.optJSONObject("userInfo")?.let { info ->
                    info.keys().asSequence().associateWith { info.optString(it) }
                }
                Result(json.getString("domain"), json.getInt("errorCode"), json.optString("message"), userInfo)
            } catch (e: Exception) {
                null
            }
        }
    }
}
