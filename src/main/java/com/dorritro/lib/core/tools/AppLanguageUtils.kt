package com.dorritro.lib.core.tools

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import java.util.Locale

/** The app's ten languages by code: en, ru, ja, de, fr, pt, es, it, zh_CN, zh_TW. */
object AppLanguageUtils {

    private val languages = listOf("en", "ru", "ja", "de", "fr", "pt", "es", "it", "zh_CN", "zh_TW")

    /** [context] with its resources in [language]. */
    fun attachBaseContext(context: Context, language: String): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(getLocaleByLanguage(language))
        return context.createConfigurationContext(configuration)
    }

    /** The system's language as one of the app's codes, English when the app lacks it. */
    fun getSystemLanguage(): String {
        val locale = Resources.getSystem().configuration.locales[0]
        if (locale.language == "zh") {
            return if (locale.country in listOf("TW", "HK", "MO") || locale.script == "Hant") "zh_TW" else "zh_CN"
        }
        return if (locale.language in languages) locale.language else "en"
    }

    fun getLocaleByLanguage(language: String): Locale = when (language) {
        "zh_CN" -> Locale.SIMPLIFIED_CHINESE
        "zh_TW" -> Locale.TRADITIONAL_CHINESE
        in languages -> Locale(language)
        else -> Locale.ENGLISH
    }
}
