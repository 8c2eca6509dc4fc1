package locale

import android.os.LocaleList

internal object SupportedLocales {
    private var supportedLanguageTags = AvailableLanguages.AVAILABLE_LANGUAGES

    /**
     * Return a comma-separated list of language tags of supported locales.
     *
     * The current device language will be moved to the beginning of the list if it is supported.
     */
    val languageTags: String
        get() {
            // An empty language list falls back to English only.
            val originalSupportedTags = supportedLanguageTags.ifEmpty { arrayOf("en") }.asList()
            val supportedLocales = originalSupportedTags

            // select locale from the top of the list
            val currentLocale = LocaleList.getDefault().get(0).language

            // move the current locale to the beginning of the list, if the locale is supported
            val orderedLocales = if (currentLocale in supportedLocales) {
                (listOf(currentLocale) + supportedLocales).distinct()
            } else {
                supportedLocales
            }
            val result = orderedLocales.joinToString(separator = ",")
            return result
        }
}
