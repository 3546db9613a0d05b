/*
 * Logs analytics events to AppsFlyer once its SDK has been started in the background, always
 * passing them to a delegate first. When enabled, the constructor runs initAppsFlyer on the io
 * scheduler; on success the subscription disposes itself, and on failure the error is logged.
 * Until that work sets the library field, and whenever the feature is disabled, events reach only
 * the delegate.
 */
package analytics2

import android.app.Application
import android.util.Log
import io.reactivex.schedulers.Schedulers as Schedulers2
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import io.reactivex.disposables.Disposable as Disposal
import io.reactivex.disposables.Disposables as Disposals
import io.reactivex.Completable as Completion

class AppsFlyerAnalytics(private val appFlyerkey: String,
                         enabledConfig: Boolean,
                         private val application: Application,
                         private val delegate: Analytics) : Analytics {

    /**
     * Null until initAppsFlyer finishes, so logEvent2 skips AppsFlyer while disabled, during
     * startup, or after a failed init.
     */
    private var appsFlyer: AppsFlyerLib? = null
    /**
     * Starts already disposed, so it is never a live handle when init is not scheduled.
     */
    private var disposable: Disposal = Disposals.disposed()

    init {
        if (enabledConfig) {
            disposable = Completion.fromCallable(this::initAppsFlyer)
                    .subscribeOn(Schedulers2.io())
                    .subscribe(this::disposeSubscription, this::logInitError)
        }
    }

    private fun initAppsFlyer() {
        val conversionListener = object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(map: Map<String, Any>) {
                // nothing to do
            }

            override fun onConversionDataFail(s: String) {
                // nothing to do
            }

            override fun onAppOpenAttribution(map: Map<String, String>) {
                // nothing to do
            }

            override fun onAttributionFailure(s: String) {
                // nothing to do
            }
        }

        val lib = AppsFlyerLib.getInstance()
        // The SDK is initialised with the key and listener before start, and the instance is
        // stored only after both calls return, so a throw leaves appsFlyer null.
        lib.init(appFlyerkey, conversionListener, application)
        lib.start(application)
        appsFlyer = lib
    }

    override fun logEvent2(eventName: String, properties: Map<String, Any?>?) {
        delegate.logEvent2(eventName, properties)
        appsFlyer?.logEvent(application, eventName, properties)
    }

    private fun logInitError(e: Throwable) {
        Log.e("AppsFlyerConfig", "Can not init AppsFlyer", e)
    }

    private fun disposeSubscription() {
        disposable.dispose()
    }
}
