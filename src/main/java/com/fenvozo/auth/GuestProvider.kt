package com.fenvozo.auth

import android.app.Activity
import android.content.Context
import com.fenvozo.base.result.Result
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.sharedPrefrences.remove
import java.util.UUID

/**
 * Signs in without an account: the user_id is a GUID made on this device. A registration saves
 * it, so every GuestProvider on the device signs in as that guest until it is linked to a member
 * or the server no longer knows it.
 */
class GuestProvider : Provider {
    override val providerType = 0
    override val providerCode = "GUEST"
    override var map: Map<String, String> = mapOf()

    override fun login(activity: Activity, listener: (Result, Map<String, String>) -> Unit) {
        val context = activity.applicationContext
        map = map + ("user_id" to (preferences(context).get(context, GuidKey, null) ?: map["user_id"] ?: UUID.randomUUID().toString()))
        listener(Result.successResult, map)
    }

    fun save(context: Context) {
        map["user_id"]?.let { preferences(context).put(context, GuidKey, it) }
    }

    fun remove(context: Context) {
        preferences(context).remove(context, GuidKey)
    }

    private fun preferences(context: Context) = context.getSharedPreferences("com.fenvozo.auth.guest", Context.MODE_PRIVATE)

    private companion object {
        const val GuidKey = "guid"
    }
}
