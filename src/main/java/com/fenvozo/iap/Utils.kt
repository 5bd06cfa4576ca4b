/*
 * Looks up display strings for the purchase module. `getString` checks the shared IAP resource map
 * first. If the map has no entry, it reads an Android string resource through resources localized
 * to the language chosen in Localization. `fetchMessage` builds a resource key from a numeric code
 * and resolves it through `getString`.
 */
package com.fenvozo.iap

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.fenvozo.base.localization.Language
import com.fenvozo.base.localization.Localization
import com.fenvozo.base.log.Logger
import com.fenvozo.iap.internal.IAP

object Utils {
    /**
     * When a non-system language is set, a copy of the current configuration gets that locale, and
     * a configuration context supplies the matching resources. Any exception on that path falls
     * back to the context's own resources.
     */
    fun getLocalizedResources(context: Context): Resources {
        if (Localization.getLanguage(context) != Language.System) {
            try {
                val locale = Localization.getLanguageLocale(context)
                val configuration = Configuration(context.resources.configuration)
                configuration.setLocale(locale)
                return context.createConfigurationContext(configuration).resources
            } catch (e: Exception) {
                // Fall back to the default resources below
            }
        }
        return context.resources
    }

    internal fun fetchMessage(context: Context, code: Int): String? {
        try {
            // For example, code 40004 gives the key "stove_iap_40004".
            val resourceId = "stove_iap_${code}"
            Logger.trace(null, "IAPUtils.fetchMessage", params = mapOf("resource_id" to resourceId))
            // `getString` returns "" when nothing is found, and that is turned into null so
            // callers can tell a missing message from real text.
            return getString(context, resourceId).ifEmpty { null }
        } catch (e: Resources.NotFoundException) {
            return null
        }
    }

    fun getString(context: Context, key: String): String {
        // Fall back to the app's string resources when the resource map has no entry
        val value = IAP.iapResourceMap[key] ?: try {
            // The identifier is searched in the app's own package. An unknown name gives
            // identifier 0, `getString` then throws NotFoundException, and the result is "".
            getLocalizedResources(context).getString(
                context.resources.getIdentifier(key, "string", context.packageName)
            )
        } catch (e: Resources.NotFoundException) {
            ""
        }
        // A map value that is not a String makes this cast throw ClassCastException.
        return value as String
    }
}
