package locale

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.LocaleList

/**
 * This class is used to apply locale and language resources to a context.
 */
class LocaleContextHolder(private val baseContext: Context) {

    private var localizedContext: Context? = null

    /**
     * Configuration saved from Application::onCreate, compared with every new configuration.
     */
    private var defaultConfiguration: Configuration? = null

    val activeContext: Context
        get() = localizedContext ?: baseContext

    /**
     * Applies the languages again when the locale part of the configuration changes.
     * @param newConfig new configuration
     */
    fun updateConfiguration(newConfig: Configuration) {
        // Throws IllegalArgumentException if a configuration change arrives before
        // setDefaultConfiguration has run.
        val currentConfiguration = requireNotNull(defaultConfiguration) {
            "Make sure to call setDefaultConfiguration from Application onCreate method"
        }
        // diff returns a bit mask of the changed fields; the languages are applied again only when
        // the locale bit is among them.
        if ((currentConfiguration.diff(Configuration(newConfig)) and ActivityInfo.CONFIG_LOCALE) != 0) {
            applyLocales(activeContext)
        }
        // A copy is stored, so the next diff compares against the last configuration seen and not
        // against the caller's object.
        defaultConfiguration = Configuration(newConfig)
    }

    /**
     * Apply the languages specified with [SupportedLocales.languageTags] to the given context.
     * @param context context to create from the new configuration.
     * @return the new localized context after the languages have been applied.
     */
    fun applyLocales(context: Context): Context {
        val locales = LocaleList.forLanguageTags(SupportedLocales.languageTags)
        // The context's own configuration is copied before setLocales, so it is left unchanged.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocales(locales)
        return context.createConfigurationContext(configuration)
    }

    /**
     * Set the current configuration as the default configuration.
     */
    fun setDefaultConfiguration(context: Context) {
        defaultConfiguration = Configuration(context.resources.configuration)
    }
}
