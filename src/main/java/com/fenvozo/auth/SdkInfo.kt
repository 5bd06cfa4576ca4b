package com.fenvozo.auth

import android.content.Context
import com.fenvozo.base.constants.Constants
import com.fenvozo.base.json.putIgnoreException
import com.fenvozo.base.localization.Localization
import org.json.JSONObject

/**
 * The values the SDK's web pages may ask for: the session and the game's settings.
 */
object SdkInfo {
    fun getAllValue(context: Context): JSONObject {
        val values = JSONObject()
        values.putIgnoreException("access_token", Auth.accessToken?.token)
        values.putIgnoreException("member_no", Auth.accessToken?.user?.memberNumber)
        values.putIgnoreException("client_id", Constants.get("client_id", ""))
        values.putIgnoreException("service_id", Constants.get("service_id", ""))
        values.putIgnoreException("market_game_id", Constants.get("market_game_id", ""))
        values.putIgnoreException("nation", Constants.get("nation", ""))
        values.putIgnoreException("lang", Localization.getLanguageString(context))
        values.putIgnoreException("sdk_version", "2.8.3")
        return values
    }

    /** {key: value}, without the key when there is no such value. */
    fun getValue(context: Context, key: String?): JSONObject {
        val value = JSONObject()
        key?.let { value.putIgnoreException(it, getAllValue(context).opt(it)) }
        return value
    }
}
