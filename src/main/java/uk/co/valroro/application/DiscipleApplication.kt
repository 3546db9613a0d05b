/*
 * Runs process-wide start-up for the app and tracks whether it is in the foreground. onCreate sets
 * up themed inflation, the analytics tracker, the RxJava error handler and the init hooks, and
 * dependencies come lazily from a Hilt entry point. onActivityStarted cancels any pending
 * background timer, resubscribes to configuration updates and may show a force-upgrade prompt.
 * scheduleBackgroundCheck arms a timer that marks the app as backgrounded after two seconds. The
 * flags inBackground, subscriptionStale and softUpgradeShown are shared by these paths and the
 * configuration-update callback, and appVisible is exposed statically.
 */
package uk.co.valroro.application

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.work.Configuration
import app.di.RxErrorHandler
import app.di.SentryConfigurer
import app.logging2.LiveStreamLogger
import app.logging2.LogHub
import app.logging2.NoOpLogger
import app.logging2.RemoteLogger
import app.media.FacebookHelper
import util.getVersionCode
import app.ui.share.VisibilityListener
import billing7.SubscriptionRepository
import config.ConfigurationRepository
import locale.LocaleApplication as BaseApplication
import crash.CrashReporting
import theme.CustomTheme
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptorWrapper
import ui.theme.ColorSchemeProvider
import ui.theme.SwitchTintHelper
import ui.theme.ThemeSetup
import ui.theme.createEdgeEffectInterceptor
import ui.theme.nestedScrollViewInterceptor
import ui.theme.scrollViewInterceptor
import com.google.android.gms.analytics.GoogleAnalytics
import uk.co.valroro.analytics.AnalyticsEventsFacade
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.app.ForceUpgradeListener
import uk.co.valroro.disciple.core.service.config.dto.ConfigurationDto
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

abstract class DiscipleApplication : BaseApplication(), Configuration.Provider {

    companion object {
        /**
         * Delay before a scheduled background check marks the app as hidden: the conversion gives
         * 2000 ms, so an activity started within that window cancels the timer and the app never
         * counts as backgrounded.
         */
        val backgroundTimeoutMillis = TimeUnit.SECONDS.toMillis(2)

        /**
         * Set true in onActivityStarted and set false only by the background timer task; other
         * code reads it statically, for example through wasAppDead.
         */
        var appVisible = false

        /**
         * True while no activity of the app is in the foreground, as when a push comes to a closed app.
         */
        @JvmStatic
        fun wasAppDead(): Boolean = !appVisible

        /**
         * True from the moment the start screen is created.
         */
        var startupInProgress = false
            private set

        /**
         * The only way to change startupInProgress from outside this companion, since its setter
         * is private.
         */
        @JvmStatic
        fun setStartupActive(active: Boolean) {
            startupInProgress = active
        }

        /**
         * Returns whatever getVersionCode reports for the given context, as a Long.
         */
        @JvmStatic
        fun storageSize(context: Context): Long {
            return getVersionCode(context)
        }

        /**
         * Handles every configuration emission. It clears subscriptionStale so that the next
         * onActivityStarted clears the stored configuration again, and for a non-null DTO it
         * repeats the force-upgrade check. A soft upgrade is shown once per process because
         * softUpgradeShown is shared with onActivityStarted, a hard upgrade is shown on every
         * emission, and nothing is shown once the weak listener has been collected.
         * emitInitialState runs even when the DTO is null.
         */
        private fun onConfigurationUpdate(
            application: DiscipleApplication,
            dto: ConfigurationDto?
        ) {
            application.subscriptionStale = false
            if (dto != null) {
                val isEnterpriseDistribution = application.component.appRepository.enterpriseDistribution
                val forceUpdateType =
                    application.component.appRepository.getForceUpdateType(isEnterpriseDistribution)
                application.upgradeListener?.get()?.let {
                    if (forceUpdateType == ForceUpgradeListener.ForceUpgradeType.SOFT && !application.softUpgradeShown) {
                        application.upgradeListener?.get()?.onShowForceUpgrade(forceUpdateType)
                        application.softUpgradeShown = true
                    } else if (forceUpdateType == ForceUpgradeListener.ForceUpgradeType.HARD) {
                        application.upgradeListener?.get()?.onShowForceUpgrade(forceUpdateType)
                    }
                }
            }

            application.component
                .subscriptionRepository
                .emitInitialState()
        }
    }

    lateinit var customTheme: CustomTheme
    lateinit var tracker: GoogleAnalytics

    /**
     * False means the next onActivityStarted will clear the configuration; it is set true after
     * clearing and back to false by onConfigurationUpdate.
     */
    private var subscriptionStale = false
    private var configSubscription: io.reactivex.disposables.Disposable? = null
    private var softUpgradeShown = false

    /**
     * Recreated by each scheduleBackgroundCheck and cancelled in onActivityStarted; a cancelled
     * java.util.Timer cannot schedule again, so a new Timer is needed every time.
     */
    private var backgroundTask: TimerTask? = null

    private var backgroundTimer: Timer? = null

    private var subscription: rx.Subscription? = null

    /**
     * Held weakly so the application does not keep a started activity's listener alive; every use
     * goes through get() and is skipped when that returns null.
     */
    private var upgradeListener: WeakReference<ForceUpgradeListener>? = null

    /**
     * Starts true so the first onActivityStarted is treated as a return from the background.
     */
    private var inBackground = true

    /**
     * Resolved on first access, so nothing may read it before Hilt can serve the entry point for
     * this application.
     */
    val component: AppComponent by lazy {
        dagger.hilt.EntryPoints.get(this, AppComponent::class.java)
    }

    /**
     * MultiDex is installed right after the base context is attached, before onCreate runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        androidx.multidex.MultiDex.install(this)
    }

    /**
     * WorkManager builds workers through the Hilt worker factory, so asking for this configuration
     * also resolves the lazy component.
     */
    override fun getWorkManagerConfiguration(): Configuration {
        return Configuration.Builder()
            .setWorkerFactory(component.workerFactory)
            .build()
    }

    open fun initRxHooks() {
        FacebookHelper.activateApp(this)
        FacebookHelper.initialize(this)
        FacebookHelper.fetchDeferredAppLink(this)
    }

    open fun initJobs() {
        component
            .sentryConfigurer
            .startSentryInit()
    }

    /**
     * The first two LogHub slots get NoOpLogger instances, and the third gets a RemoteLogger
     * around the live stream logger.
     */
    open fun initLogging() {
        val app = LogHub.instance
        app.setLoggers(
            NoOpLogger(),
            NoOpLogger(),
            RemoteLogger(component.liveStreamLogger, true)
        )
    }

    /**
     * Arms a fresh one-shot timer whose task, run on the Timer's own thread rather than the main
     * thread, sets inBackground and appVisible to false after backgroundTimeoutMillis. Unless
     * onActivityStarted cancels it within 2000 ms, the app counts as backgrounded. It also
     * disposes the configuration subscription, so updates stop reaching the last listener until
     * the next start.
     */
    fun scheduleBackgroundCheck() {
        backgroundTimer = Timer()
        backgroundTask = object : TimerTask() {
            override fun run() {
                inBackground = true
                appVisible = false
            }
        }
        backgroundTask?.let {
            backgroundTimer?.schedule(it, backgroundTimeoutMillis)
        }
        if (configSubscription != null && !configSubscription!!.isDisposed) {
            configSubscription?.dispose()
        }
        subscription?.let {
            if (!it.isUnsubscribed) {
                subscription?.unsubscribe()
            }
        }
    }

    /**
     * Stores the started activity's listener and disposes the previous configuration subscription
     * before subscribing again, so only one stays live. It then runs the same force-upgrade check
     * as onConfigurationUpdate, but takes enterpriseDistribution from the JSON configuration.
     */
    fun onActivityStarted(activity: Activity, listener: ForceUpgradeListener) {
        upgradeListener = WeakReference(listener)
        configSubscription?.dispose()
        configSubscription = component
            .appRepository
            .watchConfigurationUpdate()
            .subscribe {
                onConfigurationUpdate(this, it)
            }

        val isEnterpriseDistribution =
            component.configurationRepository.getJsonConfiguration().enterpriseDistribution
        val forceUpdateType =
            component.appRepository.getForceUpdateType(isEnterpriseDistribution)
        upgradeListener?.get()?.let {
            if (forceUpdateType == ForceUpgradeListener.ForceUpgradeType.SOFT && !softUpgradeShown) {
                upgradeListener?.get()?.onShowForceUpgrade(forceUpdateType)
                softUpgradeShown = true
            } else if (forceUpdateType == ForceUpgradeListener.ForceUpgradeType.HARD) {
                upgradeListener?.get()?.onShowForceUpgrade(forceUpdateType)
            }
        }

        // Worked cases: on the first start inBackground is true, so the configuration is cleared
        // and subscriptionStale is set. A second start within the timeout, with no configuration
        // update in between, sees false and true and skips. Once onConfigurationUpdate has reset
        // the flag, the next start clears the configuration again.
        if (inBackground || !subscriptionStale) {
            LogHub.instance.logWarning(
                "DiscipleApplication",
                "SUBSCRIPTION STATE <<RELOAD>>$inBackground $subscriptionStale"
            )
            component.configurationRepository.clearConfiguration()
            subscriptionStale = true
        }
        if (inBackground) {
            LogHub.instance.logWarning(
                "DiscipleApplication",
                "The Application is coming from the background enabling location service...."
            )
            component.analytics.sendCleanupMessage(this)
        }
        // Cancelling both stops a pending background check from flipping the flags after the app
        // is visible again; if the task had already run, inBackground was already true for the
        // checks above.
        if (backgroundTask != null) {
            backgroundTask!!.cancel()
        }
        if (backgroundTimer != null) {
            backgroundTimer!!.cancel()
        }
        // The listener receives inBackground before it is reset, so true means this start followed
        // a background period.
        if (activity is VisibilityListener) {
            (activity as VisibilityListener).onVisibilityChanged(inBackground)
        }
        inBackground = false
        appVisible = true
    }

    /**
     * Theme interceptors and the tracker are set up before super.onCreate. The hooks run after it
     * in a fixed order: Facebook activation and deferred link, crash reporting, the Sentry start
     * through the component, then logging.
     */
    override fun onCreate() {
        customTheme = CustomTheme(this)
        // The inflation pipeline of the screens' wrapped contexts: theme colours, fonts, edge glows.
        ThemeSetup.configure {
            addInterceptor(ColorSchemeProvider().also(SwitchTintHelper::applyTints).createInterceptor())
            addInterceptor(createEdgeEffectInterceptor())
            addInterceptor(nestedScrollViewInterceptor())
            addInterceptor(scrollViewInterceptor())
            addInterceptor(CalligraphyInterceptorWrapper(CalligraphyConfig.Builder().setFontAttrId(io.github.inflationx.calligraphy3.R.attr.fontPath).build()))
        }

        // setDryRun(false) lets hits be sent. The tracker is built from the xml resource named
        // global_tracker; getIdentifier looks up its id at run time and returns 0 if the resource
        // is absent.
        tracker = GoogleAnalytics.getInstance(this).also {
            it.setDryRun(false)
            it.newTracker(resources.getIdentifier("global_tracker", "xml", packageName))
        }

        super.onCreate()

        // Installs the global RxJava 2 handler for errors that cannot be delivered to a
        // subscriber.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(RxErrorHandler)

        initRxHooks()
        initCrashReporting()
        initJobs()
        initLogging()
    }

    /**
     * Sends the user to the launcher; FLAG_ACTIVITY_NEW_TASK is required because the application
     * context is not an activity.
     */
    fun goToHomeScreen() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    open fun initCrashReporting() {
        CrashReporting.init(this)
    }

    class EntryPoint : Hilt_DiscipleApplication_EntryPoint()

    /**
     * Dependencies fetched through the Hilt entry point behind component; each property is read on
     * demand rather than injected into fields.
     */
    interface AppComponent {
        val appRepository: AppRepository
        val subscriptionRepository: SubscriptionRepository
        val sentryConfigurer: SentryConfigurer
        val liveStreamLogger: LiveStreamLogger
        val analytics: AnalyticsEventsFacade
        val workerFactory: androidx.hilt.work.HiltWorkerFactory
        val configurationRepository: ConfigurationRepository
    }
}
