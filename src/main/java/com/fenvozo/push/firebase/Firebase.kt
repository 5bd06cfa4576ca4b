/*
 * The Firebase Cloud Messaging side of push: the device token, its registration with the push
 * gateway (checked against the server at most once a day), its removal when the user logs out,
 * and the listener that PushMessagingService hands received messages to. What was registered is
 * kept in the preferences "com.fenvozo.push.firebase".
 */
package com.fenvozo.push.firebase

import android.content.Context
import android.content.SharedPreferences
import com.fenvozo.auth.Auth
import com.fenvozo.auth.AuthObserver
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.helper.ThreadHelper
import com.fenvozo.base.result.Result
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.sharedPrefrences.remove
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Firebase(context: Context) {

    companion object {
        private const val PreferencesName = "com.fenvozo.push.firebase"
        private const val RegisteredPushDataKey = "registeredPushData"
        private const val LastUpdateDayKey = "lastUpdateDay"

        /**
         * Gets every received message, on the UI thread.
         */
        var messageListener: ((Map<String, String?>) -> Unit)? = null
    }

    val tag = "Firebase"

    init {
        // Logging in registers the token, logging out removes it
        AuthObserver.observe(PushRegistrationToggle(this, context))
    }

    private fun preferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
    }

    fun isLogout(): Boolean = Auth.accessToken == null

    fun fetchToken(callback: (Result, String?) -> Unit) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful) {
                callback(Result.successResult, it.result)
            } else {
                callback(Result("com.fenvozo.push", -1, it.exception.toString()), null)
            }
        }
    }

    fun fetchTokenAndRegisterPush(context: Context) {
        fetchToken(TokenRegistrationCallback(this, context))
    }

    fun registerPush(context: Context, token: String, callback: (Result) -> Unit) {
        ThreadHelper.runOnDefaultThread(RegisterPushTask(token, context, this) {
            ThreadHelper.runOnUiThread(ResultCallback(callback, it))
        })
    }

    /**
     * Registered means the server holds today's registration data. Once that has been seen today,
     * the saved data answers without asking the server until the day changes.
     */
    fun isRegistered(context: Context, memberNo: Long, data: JSONObject, callback: (Boolean) -> Unit) {
        val preferences = preferences(context)
        val savedPushData = preferences.get(context, RegisteredPushDataKey, "") ?: ""
        val expectedPushData = makeRegisteredPushData(memberNo, data)
        if (preferences.get(context, LastUpdateDayKey, null) == getToday()) {
            callback(savedPushData == expectedPushData)
            return
        }
        val gatewayUrl = Constants.get("gateway_url", "https://api.gateway.example")
        Gateway.getRecipients(
            gatewayUrl,
            Auth.accessToken?.token ?: "",
            RegisteredPushDataCallback(
                DailyRegistrationCheckCallback(callback, savedPushData, expectedPushData, preferences, context, this),
                this,
                memberNo
            )
        )
    }

    /**
     * The member, the day and the registered fields, so that the same registration made on another
     * day or by another member differs.
     */
    fun makeRegisteredPushData(memberNo: Long, data: JSONObject): String {
        return listOf(
            memberNo, getToday(), data.optString("push_token"), data.optString("lang"),
            data.optString("nickname_no"), data.optString("server_id")
        ).joinToString(":")
    }

    fun saveRegisteredPushData(context: Context, registeredPushData: String) {
        preferences(context).put(context, RegisteredPushDataKey, registeredPushData)
    }

    fun removeRegisteredPushData(context: Context) {
        preferences(context).apply {
            remove(context, RegisteredPushDataKey)
            remove(context, LastUpdateDayKey)
        }
        fetchToken(DeleteRecipientsHandler(this))
    }

    fun getToday(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
