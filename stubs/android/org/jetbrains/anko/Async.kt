// Stand-in for Anko's async (org.jetbrains.anko, anko-common), which is not served: runs a task on
// a background thread with the receiver held weakly. See README.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.async(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Callable { context.task() })
}

/**
 * Runs f on the main thread with the receiver, unless the receiver is gone; false then.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    // Always posts, even from the main thread, where Anko's uiThread runs f at once.
    Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
