/*
 * Builds the JSON sent with the crash-log policy check and with each stored trace. create puts the
 * trace under "log" inside a fresh set of the policy fields, so both carry the same
 * identification.
 */
package com.fenvozo.base.log.formatter

import android.content.Context
import android.os.Build
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.util.Utils
import org.json.JSONObject

/**
 * Puts what identifies the app, the device and the user around each trace; the crash-log target
 * endpoint decides on the same fields.
 */
class LogFormatter(context: Context) {
    /**
     * The application context, so a formatter made from an activity does not keep that activity
     * alive.
     */
    private val appContext = context.applicationContext

    @Volatile
    private var externalId: String? = null

    @Volatile
    private var userInfo: JSONObject? = null

    fun create(payload: JSONObject): JSONObject = policyRequest().apply { putIgnoreException("log", payload) }

    /**
     * Rebuilt on every call, so an id or user info set later shows in the next request. A null
     * external id or user info leaves its key out, and service_id is empty until Constants are
     * fetched.
     */
    fun policyRequest(): JSONObject = JSONObject().apply {
        putIgnoreException("service_id", Constants.get("service_id", ""))
        putIgnoreException("app_version", Utils.getAppVersion(appContext))
        putIgnoreException("sdk_version", "2.8.3")
        putIgnoreException("os_name", "android")
        putIgnoreException("os_version", Build.VERSION.RELEASE)
        putIgnoreException("device_name", Build.MODEL)
        putIgnoreException("device_id", Utils.getDeviceId(appContext))
        putIgnoreException("transaction_id", Utils.getTransactionId())
        putIgnoreException("external_id", externalId)
        putIgnoreException("user_info", userInfo)
    }

    fun setExternalId(id: String) {
        externalId = id
    }

    fun setUserInfo(userInfo: JSONObject?) {
        this.userInfo = userInfo
    }
}
