package locale

import android.content.Context

/**
 * Applies the supported locales of the [LocaleApplication] to the given context,
 * or returns the context unchanged when that is not possible.
 */
fun wrapWithLocale(context: Context): Context {
    // Returns the context unchanged when the application is not a LocaleApplication or its holder
    // is still null.
    return (context.applicationContext as? LocaleApplication)?.localeContextHolder?.applyLocales(context) ?: context
}
