package com.fenvozo.auth.ui

import android.content.Context
import android.content.res.Configuration
import com.fenvozo.base.localization.Localization
import org.json.JSONObject

object Utils {
    /** The string resource named key in the SDK's language (Localization), formatted with args. */
    fun getString(context: Context, key: String, vararg args: Any?): String {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Localization.getLanguageLocale(context))
        val resources = context.createConfigurationContext(configuration).resources
        return resources.getString(resources.getIdentifier(key, "string", context.packageName), *args)
    }

    /** Sets key in a token's JSON (the user's), as the token is stored again with it. */
    fun updateAccessTokenJsonObject(jsonObject: JSONObject, key: String, value: Boolean) {
        jsonObject.put(key, value)
    }

    /** Gives the context's resources the new orientation, for the screens made again after a turn. */
    @Suppress("DEPRECATION")
    fun contextOrientationUpdate(context: Context, orientation: Int) {
        val configuration = context.resources.configuration
        configuration.orientation = orientation
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
