/*
 * Reads the app registration on an IO thread and initialises Sentry only when its sentry section
 * is present and enabled. The DSN comes from the server config override when that is non-null,
 * else from a string resource. The sample rate is taken from the registration.
 */
package app.di

import android.app.Application
import android.util.Log
import io.sentry.android.core.SentryAndroid
import uk.co.valroro.disciple.core.repository.app.AppRepository
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers as Schedulers2
import io.reactivex.Completable

class SentryConfigurer(
    private val application: Application,
    private val appRepository: AppRepository
) {

    private var disposable: Disposable = Disposables.disposed()

    fun startSentryInit() {
        disposable = Completable
            .fromCallable {
                // A null sentry section or enabled set to false skips init, and the Completable
                // still completes normally.
                appRepository.appRegistration().sentry()?.let {
                    if (it.enabled) {
                        SentryAndroid.init(application) { options ->
                            options.dsn = config.ServerConfig.SENTRY_DSN_OVERRIDE ?: application.getString(uk.co.valroro.odins.R.string.sentry_dsn)
                            options.release = "3.61"
                            options.tracesSampleRate = it.tracesSampleRate
                            // Tags each report with the package name so reports can be filtered by
                            // application id.
                            options.setTag("disciple.application_id", application.packageName)
                        }
                    }
                }
            }
            .subscribeOn(Schedulers2.io())
            .subscribe(
                { disposable.dispose() },
                { Log.e("SentryConfig", "Can not init AppsFlyer", it) }
            )
    }

    companion object
}
