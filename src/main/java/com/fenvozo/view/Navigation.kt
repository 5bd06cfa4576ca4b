/*
 * Parcelable set of four navigation-bar button flags, which can be written to a JSON object keyed
 * by the property names and read back from that JSON text.
 */
package com.fenvozo.view

import android.os.Parcelable

import com.fenvozo.base.json.putIgnoreException

import kotlinx.parcelize.Parcelize

import org.json.JSONException
import org.json.JSONObject

/**
 * 네비게이션 바 표시 여부
 */
@Parcelize
data class Navigation(
    val enableBackButton: Boolean = true,
    val enableForwardButton: Boolean = true,
    val enableRefreshButton: Boolean = true,
    val enableHomeButton: Boolean = true,
) : Parcelable {
    companion object {
        /**
         * Parses text in the shape toJSONObject writes. All four keys must be present as booleans,
         * since the constructor defaults are not used here, and any parse failure or missing key
         * returns null instead of throwing.
         */
        fun from(jsonString: String): Navigation? {
            try {
                val jsonObject = JSONObject(jsonString)
                return Navigation(
                    enableBackButton = jsonObject.getBoolean("enableBackButton"),
                    enableForwardButton = jsonObject.getBoolean("enableForwardButton"),
                    enableRefreshButton = jsonObject.getBoolean("enableRefreshButton"),
                    enableHomeButton = jsonObject.getBoolean("enableHomeButton"),
                )
            } catch (ex: JSONException) {
                return null
            }
        }
    }

    /**
     * Writes each flag under its property name, the same four keys that from reads.
     */
    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.putIgnoreException("enableBackButton", enableBackButton)
        jsonObject.putIgnoreException("enableForwardButton", enableForwardButton)
        jsonObject.putIgnoreException("enableRefreshButton", enableRefreshButton)
        jsonObject.putIgnoreException("enableHomeButton", enableHomeButton)
        return jsonObject
    }
}
