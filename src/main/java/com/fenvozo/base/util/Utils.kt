/*
 * Device, app and platform helpers for the SDK, and the AES-GCM encryption that stored preferences
 * and logs use. encryptByAES and decryptByAES both get their key from getKey, which makes a random
 * key on first use and reads the stored one after. So text encrypted in one run decrypts in the
 * next, as long as the key preference survives. The meta-data getters read one Bundle through
 * getMetaData and give null when the meta-data is missing.
 */
package com.fenvozo.base.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object Utils {
    private const val KeyPreferencesName = "com.fenvozo.base.util"
    private const val KeyPreferencesKey = "aes_key"
    private const val IvSize = 12

    /**
     * One id for the life of the process, so every log of a session carries the same one.
     */
    private val transactionId = UUID.randomUUID().toString()

    /**
     * Null when the package lookup fails or the app declares no meta-data.
     */
    private fun getMetaData(context: Context): Bundle? {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * A number in the meta-data comes back as its text.
     */
    fun getStringFromMetaData(context: Context, key: String): String? {
        @Suppress("DEPRECATION")
        return getMetaData(context)?.get(key)?.toString()
    }

    /**
     * The containsKey check tells a missing key (null) from a stored 0. A value of another type
     * still reads as the Bundle default of 0.
     */
    fun getIntFromMetaData(context: Context, key: String): Int? {
        return getMetaData(context)?.takeIf { it.containsKey(key) }?.getInt(key)
    }

    fun getBooleanFromMetaData(context: Context, key: String): Boolean? {
        return getMetaData(context)?.takeIf { it.containsKey(key) }?.getBoolean(key)
    }

    fun getDeviceId(context: Context): String {
        // Empty when the setting is unset, so callers never get null.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    fun getAppVersion(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    fun getTransactionId(): String = transactionId

    /**
     * "GooglePlayGames" on Google Play Games for PC, "ChromeOS" on a Chromebook, else "Android".
     */
    fun getRunningPlatformType(context: Context): String {
        val packageManager = context.packageManager
        // Checked in this order, so a device that reports both features counts as GooglePlayGames.
        return when {
            packageManager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE") -> "GooglePlayGames"
            packageManager.hasSystemFeature("org.chromium.arc") -> "ChromeOS"
            else -> "Android"
        }
    }

    private fun getNetworkOperator(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // networkOperator is the MCC and MNC digits together, and it is empty without a telephony
        // service. getMcc takes the first three and getMnc takes the rest, so "123456" gives "123"
        // and "456".
        return telephonyManager?.networkOperator ?: ""
    }

    fun getMcc(context: Context): String = getNetworkOperator(context).take(3)

    fun getMnc(context: Context): String = getNetworkOperator(context).drop(3)

    fun getCarrierName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.networkOperatorName ?: ""
    }

    fun isForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as not in the foreground.
        return activityManager.runningAppProcesses?.any {
            it.pid == Process.myPid() && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    fun connectedWIFI(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // Null capabilities, for example with no active network, give false.
        return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    /**
     * RFC 3986 encoding: a space becomes %20 and only unreserved characters stay as they are.
     */
    fun percentEncode(value: String): String {
        // URLEncoder writes a space as + and leaves * unchanged, so "a b*~" becomes "a+b*%7E" and
        // then "a%20b%2A~". A literal + is already %2B, so the first replace only touches spaces.
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
    }

    fun canStartActivity(context: Context, intent: Intent): Boolean {
        return intent.resolveActivity(context.packageManager) != null
    }

    fun startActivityIfPossible(activity: Activity, intent: Intent): Boolean {
        // Gives false, and starts nothing, when no activity resolves the intent.
        if (!canStartActivity(activity, intent)) return false
        activity.startActivity(intent)
        return true
    }

    /**
     * The key is made once per app and kept in its private preferences.
     */
    @Synchronized
    private fun getKey(context: Context): SecretKeySpec {
        // @Synchronized keeps two first calls from each making and storing a different key.
        val preferences = context.getSharedPreferences(KeyPreferencesName, Context.MODE_PRIVATE)
        val stored = preferences.getString(KeyPreferencesKey, null)
        val key = if (stored != null) {
            Base64.decode(stored, Base64.NO_WRAP)
        } else {
            // A missing key gets 32 random bytes for AES-256. apply writes in the background, but
            // this preferences object sees the value at once. If the stored key is lost, nothing
            // encrypted earlier decrypts, and SharedPreferences.get falls back to its default.
            ByteArray(32).also {
                SecureRandom().nextBytes(it)
                preferences.edit().putString(KeyPreferencesKey, Base64.encodeToString(it, Base64.NO_WRAP)).apply()
            }
        }
        return SecretKeySpec(key, "AES")
    }

    /**
     * AES-GCM with a random IV; the result is Base64 of the IV followed by the cipher text.
     */
    fun encryptByAES(context: Context, plainText: String): String {
        // A fresh IV on each call makes the same text encrypt differently each time. With the
        // 128-bit tag, "abc" gives 12 + 3 + 16 = 31 bytes, which is 44 Base64 characters.
        val iv = ByteArray(IvSize).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, getKey(context), GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Throws when the text was not made by encryptByAES with this app's key.
     */
    fun decryptByAES(context: Context, encryptedText: String): String {
        val data = Base64.decode(encryptedText, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The IV comes from the first IvSize bytes, and the rest is cipher text plus tag. A
        // changed byte or a different key makes doFinal throw.
        cipher.init(Cipher.DECRYPT_MODE, getKey(context), GCMParameterSpec(128, data, 0, IvSize))
        return String(cipher.doFinal(data, IvSize, data.size - IvSize), Charsets.UTF_8)
    }
}
