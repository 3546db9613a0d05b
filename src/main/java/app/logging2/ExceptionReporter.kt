/*
 * Reports a throwable to Logcat under the class's simple name and to Sentry with a message hint.
 */
package app.logging2

import android.util.Log
import io.sentry.Hint
import io.sentry.Sentry
import kotlin.reflect.KClass

fun KClass<*>.reportException(throwable: Throwable, title: String? = null) {
    val title2: String = if (title.isNullOrEmpty()) "" else title
    // No separator is added: app.Foo with title "load" gives "app.Fooload".
    val messageKey = "${java.canonicalName}$title2"
    Log.e(simpleName.toString(), messageKey, throwable)
    Sentry.captureException(throwable, Hint().also { it.set("message", messageKey) })
}

/**
 * reportException in the static form some callers use.
 */
@JvmName("reportExceptionOf")
fun reportException(kClass: KClass<*>, throwable: Throwable, title: String? = null) = kClass.reportException(throwable, title)
