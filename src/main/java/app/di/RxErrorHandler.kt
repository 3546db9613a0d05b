/*
 * Logs each throwable it receives and reports it to Sentry, attaching a hint with a fixed message.
 */
package app.di

import android.util.Log
import io.reactivex.functions.Consumer
import io.sentry.Hint
import io.sentry.Sentry

object RxErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("RxErrorHandler", "Detected missing onError() callback", t)
        Sentry.captureException(t, Hint().also { it.set("message", "Captured error in the global error handler") })
    }
}
