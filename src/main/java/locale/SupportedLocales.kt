package locale

import android.os.LocaleList

/**
 * Provides the language tags of the locales supported by the application.
 */
object SupportedLocales {

    /**
     * Read on every access to languageTags, so replacing it affects later calls.
     */
    var availableLanguages: Array<String> = AvailableLocales.AVAILABLE_LANGUAGES

    /**
     * @return dynamically all the available languages in the user device , supported by the application.
     */
    val languageTags: String
        get() {

            // Set the fallback language.
            var availableLanguages: Array<String> = this.availableLanguages
            // An empty list falls back to English, so at least one tag is always returned.
            if (availableLanguages.isEmpty()) {
                availableLanguages = arrayOf("en")
            }

            // Get the supported languages of the application.
            var availableLanguagesList = availableLanguages.toList()

            // Get the available primary locale of the application.
            val defaultPrimaryLanguage = LocaleList.getDefault().get(0).language

            if (availableLanguagesList.contains(defaultPrimaryLanguage)) {
                // If the current locale phone it is supported by the application temporary change the order of supported languages so the user phone language will be the preferred.
                availableLanguagesList = (listOf(defaultPrimaryLanguage) + availableLanguagesList.filter { it != defaultPrimaryLanguage }).toList()
            }

            // Comma-separated tags are the format LocaleList.forLanguageTags parses.
            return availableLanguagesList.joinToString(separator = ",")
        }
}
