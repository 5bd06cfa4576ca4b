/*
 * The language the SDK shows and sends: System (the device's) unless the app sets another. The
 * choice is kept in the preferences "com.fenvozo.base.localization" as the Language ordinal, and
 * setting it notifies LocalizationObserver.
 */
package com.fenvozo.base.localization

import android.content.Context
import java.util.Locale

object Localization {
    private const val PreferencesName = "com.fenvozo.base.localization"
    private const val LanguageKey = "language"

    fun getLanguage(context: Context): Language {
        val preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
        return Language.from(preferences.getInt(LanguageKey, Language.System.ordinal)) ?: Language.System
    }

    fun setLanguage(context: Context, language: Language) {
        context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE)
            .edit().putInt(LanguageKey, language.ordinal).apply()
        LocalizationObserver.callback()
    }

    fun getLanguageLocale(context: Context): Locale {
        val language = getLanguage(context)
        return if (language == Language.System) {
            context.resources.configuration.locales[0]
        } else {
            Locale.forLanguageTag(language.tag)
        }
    }

    /**
     * The language tag, for example "ko" or "zh-TW"; for System the device's, such as "en-US".
     */
    fun getLanguageString(context: Context): String = getLanguageLocale(context).toLanguageTag()
}
