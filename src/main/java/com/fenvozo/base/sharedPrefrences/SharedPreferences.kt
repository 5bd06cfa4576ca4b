/*
 * String values in SharedPreferences, stored encrypted by Utils.encryptByAES. Each function has an
 * extension form and a form that takes the preferences first; the JVM names keep the two apart.
 */
package com.fenvozo.base.sharedPrefrences

import android.content.Context
import android.content.SharedPreferences
import com.fenvozo.base.util.Utils

/**
 * A missing value, or one that does not decrypt, gives the default.
 */
fun SharedPreferences.get(context: Context, key: String, default: String?): String? {
    val stored = getString(key, null) ?: return default
    return try {
        Utils.decryptByAES(context, stored)
    } catch (e: Exception) {
        default
    }
}

fun SharedPreferences.put(context: Context, key: String, value: String) {
    edit().putString(key, Utils.encryptByAES(context, value)).apply()
}

fun SharedPreferences.remove(context: Context, key: String) {
    edit().remove(key).apply()
}

@JvmName("getFrom")
fun get(preferences: SharedPreferences, context: Context, key: String, default: String?): String? =
    preferences.get(context, key, default)

@JvmName("putTo")
fun put(preferences: SharedPreferences, context: Context, key: String, value: String) =
    preferences.put(context, key, value)

@JvmName("removeFrom")
fun remove(preferences: SharedPreferences, context: Context, key: String) = preferences.remove(context, key)
