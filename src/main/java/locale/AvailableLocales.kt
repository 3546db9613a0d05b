/*
 * A one-entry array holding "en"; code reading it sees only English.
 */
package locale

/**
 * The languages the app has resources for.
 */
object AvailableLocales {
    val AVAILABLE_LANGUAGES = arrayOf("en")
}
