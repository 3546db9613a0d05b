package locale

import android.app.Application
import android.content.Context
import android.content.res.Configuration

/**
 * BaseApplication class which supports locale switching from a list of predefined languages.
 * Any custom Application class should derive from this class in order to have the locale switching capability at any time.
 */
abstract class LocaleApplication : Application() {

    /**
     * Holder that applies the supported locales, also read by [wrapWithLocale].
     */
    var localeContextHolder: LocaleContextHolder? = null

    override fun attachBaseContext(base: Context) {
        // LocaleApplication::attachBaseContext is called before LocaleApplication::onCreate
        localeContextHolder = LocaleContextHolder(base)
        // The base context handed to super is already localized, so application resources resolve
        // in the supported locales from the start.
        super.attachBaseContext(localeContextHolder?.applyLocales(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // When the configuration changes in the application context we need to do again with the new config the locale switching.
        localeContextHolder?.updateConfiguration(newConfig)
    }

    /**
     * The default configuration must be stored here, or the first configuration change throws in
     * updateConfiguration.
     */
    override fun onCreate() {
        // LocaleApplication::onCreate is called after LocaleApplication::attachBaseContext.
        // We are getting the default configuration here.
        localeContextHolder?.setDefaultConfiguration(this)
        super.onCreate()
    }
}
