/*
 * Reads the AppsFlyer on/off switch from the app repository's feature settings and the AppsFlyer
 * key from a string resource.
 */
package analytics2

import android.app.Application
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.odins.R

object AppsFlyerConfig {

    fun isEnabled(appRepository: AppRepository): Boolean {
        return appRepository.appFeatures().appsflyerEventsEnabled()
    }

    fun getKey(app: Application): String {
        return app.getString(R.string.appsflyer_key)
    }
}
