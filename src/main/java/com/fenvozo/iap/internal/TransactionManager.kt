/*
 * Persists one pending transaction per product in a private SharedPreferences file named after
 * identifier. Each entry stores the transaction id and guid as a JSON string keyed by the product
 * identifier. Saving overwrites any earlier entry for that product and removing deletes it, while
 * the two readers parse the stored JSON back out.
 */
package com.fenvozo.iap.internal

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.sharedPrefrences.get
import com.fenvozo.base.sharedPrefrences.put
import com.fenvozo.base.sharedPrefrences.remove

import org.json.JSONException
import org.json.JSONObject

open class TransactionManager(activity: Activity, identifier: String) {
    val sharedPreferences: SharedPreferences = activity.getSharedPreferences("com.fenvozo.iap." + identifier, Context.MODE_PRIVATE)

    fun removeTransactionInfo(context: Context, productIdentifier: String) {
        sharedPreferences.remove(context, productIdentifier)
    }

    fun saveTransactionInfo(context: Context, productIdentifier: String, tid: String, guid: String) {
        sharedPreferences.put(context, productIdentifier, JSONObject().apply {
            putIgnoreException(KEY_TID, tid)
            putIgnoreException(KEY_GUID, guid)
        }.toString())
    }

    @Throws(JSONException::class)
    fun checkTransactionId(context: Context, productIdentifier: String): Boolean {
        val data = sharedPreferences.get(context, productIdentifier, null)
        val tid = if (data.isNullOrEmpty()) null else JSONObject(data).let { json ->
            if (json.has(KEY_TID)) {
                json.optString(KEY_TID)
            } else {
                null
            }
        }
        return !(tid == null || tid.isEmpty())
    }

    /**
     * Returns "0" when there is no entry or no tid. An entry whose tid is empty returns the empty
     * string, and malformed stored JSON throws here too.
     */
    fun getTransactionId(context: Context, productIdentifier: String): String {
        val data = sharedPreferences.get(context, productIdentifier, null)
        val json = if (data.isNullOrEmpty()) null else JSONObject(data)
        val tid = if (null != json) {
            if (json.has(KEY_TID)) json.optString(KEY_TID) else null
        } else null
        return tid ?: "0"
    }

    companion object {
        const val KEY_TID = "tid"
        const val KEY_GUID = "guid"
    }
}
