/*
 * Wraps whichever default uncaught-exception handler was installed before init, so each crash is
 * first logged and then passed on; calling init twice would log every crash twice.
 */
package crash

import android.app.Application
import app.logging2.LogHub

/**
 * Reports a crash to the app's loggers (the remote logger among them) before the default handler
 * ends the process. Sentry, when the configuration enables it, adds its own report.
 */
object CrashReporting {
    fun init(app: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            LogHub.instance.logError("CrashReporting", "Uncaught exception in ${thread.name}", throwable)
            previous?.uncaughtException(thread, throwable)
        }
    }
}
