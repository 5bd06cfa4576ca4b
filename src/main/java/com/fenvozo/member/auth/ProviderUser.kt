/*
 * Holds one provider account linked to a member and converts it to and from JSON, using the same
 * key names that MegaGateway.convert writes into providerUsers entries.
 */
package com.fenvozo.member.auth

import com.fenvozo.base.json.putIgnoreException
import org.json.JSONException
import org.json.JSONObject

data class ProviderUser(
  val type: Int,
  val userId: String,
  val email: String?,
  val verifiedEmail: Boolean?
) {
  internal companion object {
    const val TypeKey = "type"
    const val UserIdKey = "userId"
    const val EmailKey = "email"
    const val VerifiedEmailKey = "verifiedEmail"

    /**
     * Returns null for invalid JSON or when type or userId is missing. email and verifiedEmail are
     * null when their keys are absent, and the others are still read.
     */
    fun from(jsonString: String): ProviderUser? {
      return try {
        val obj = JSONObject(jsonString)
        ProviderUser(type = obj.getInt(TypeKey),
          userId = obj.getString(UserIdKey),
          email = if (obj.has(EmailKey)) obj.getString(EmailKey) else null,
          verifiedEmail = if (obj.has(VerifiedEmailKey)) obj.getBoolean(VerifiedEmailKey) else null)
      } catch (e: JSONException) {
        null
      }
    }
  }

  fun toJSONObject(): JSONObject {
    return JSONObject().apply {
      putIgnoreException(TypeKey, type)
      putIgnoreException(UserIdKey, userId)
      putIgnoreException(EmailKey, email)
      putIgnoreException(VerifiedEmailKey, verifiedEmail)
    }
  }
}
