/*
 * The session: the JSON that MegaGateway.convert makes ({token, expires_in, refresh_token,
 * recall_token?, user}). It is stored encrypted in the preferences "com.fenvozo.auth" under
 * "access_token", next to the login histories (one entry for each member and provider signed in,
 * the latest first) under "login_histories".
 */
package com.fenvozo.auth

import android.content.Context
import android.content.SharedPreferences
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.sharedPrefrences.remove
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class LoginHistory(val providerType: Int, val memberNumber: Long)

class AccessToken(jsonObject: JSONObject) {
    val logPrefix = "AccessToken"

    lateinit var token: String
        private set
    var expiresIn = 0L
        private set
    var refreshToken: String? = null
        private set
    var recallToken: String? = null
        private set
    lateinit var user: User
        private set

    /** Runs after the token's fields change, for instance after a link or a refresh. */
    var accessTokenChangedListener: (() -> Unit)? = null

    /** Signed in with Google Play Games (provider type 101). */
    val isGooglePlayGamesLogin: Boolean
        get() = user.loginProviderType == 101

    val tokenHeader: Pair<String, String>
        get() = "Authorization" to "bearer $token"

    init {
        parse(jsonObject)
    }

    /** Takes the new fields and user from the JSON and keeps the current game profile. */
    fun parseFromJSONObjectAndSetGameProfile(jsonObject: JSONObject?) {
        val gameProfile = user.gameProfile
        parse(jsonObject ?: return)
        user.gameProfile = gameProfile
    }

    private fun parse(jsonObject: JSONObject) {
        token = jsonObject.getString("token")
        expiresIn = jsonObject.optLong("expires_in")
        refreshToken = jsonObject.optString("refresh_token").ifEmpty { null }
        recallToken = jsonObject.optString("recall_token").ifEmpty { null }
        user = User(jsonObject.getJSONObject("user"))
        user.accessTokenChangedListener = AccessTokenChangedHandler(this)
    }

    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putIgnoreException("token", token)
        jsonObject.putIgnoreException("expires_in", expiresIn.toString())
        jsonObject.putIgnoreException("refresh_token", refreshToken)
        jsonObject.putIgnoreException("recall_token", recallToken)
        jsonObject.putIgnoreException("user", user.toJSONObject())
        return jsonObject
    }

    fun saveAtStorage(context: Context) {
        preferences(context).put(context, AccessTokenKey, toJSONObject().toString())
    }

    companion object {
        private const val PreferencesName = "com.fenvozo.auth"
        private const val AccessTokenKey = "access_token"
        private const val LoginHistoriesKey = "login_histories"

        private fun preferences(context: Context): SharedPreferences =
            context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)

        /** A missing or broken copy gives null. */
        fun getAccessTokenFromStorage(context: Context): AccessToken? {
            return try {
                preferences(context).get(context, AccessTokenKey, null)?.let { AccessToken(JSONObject(it)) }
            } catch (e: JSONException) {
                null
            }
        }

        internal fun deleteAtStorage(context: Context) {
            preferences(context).remove(context, AccessTokenKey)
        }

        fun getLoginHistories(context: Context): List<LoginHistory> {
            return try {
                val array = JSONArray(preferences(context).get(context, LoginHistoriesKey, null) ?: "[]")
                (0 until array.length()).map { array.getJSONObject(it) }
                    .map { LoginHistory(it.getInt("providerType"), it.getLong("memberNumber")) }
            } catch (e: JSONException) {
                listOf()
            }
        }

        fun deleteLoginHistories(context: Context, histories: List<LoginHistory>) {
            saveLoginHistories(context, getLoginHistories(context) - histories.toSet())
        }

        internal fun saveLoginHistories(context: Context, histories: List<LoginHistory>) {
            val array = JSONArray()
            histories.forEach { array.put(JSONObject().put("providerType", it.providerType).put("memberNumber", it.memberNumber)) }
            preferences(context).put(context, LoginHistoriesKey, array.toString())
        }
    }
}
