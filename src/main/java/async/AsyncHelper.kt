package async

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Runs work off the main thread and hands results back to it, passing the receiver along.
 */
object AsyncHelper {
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun <T> runAsync(receiver: T, task: (T) -> Unit): Future<*> = executor.submit { task(receiver) }

    fun <T> runOnUiThread(receiver: T, task: (T) -> Unit) {
        mainHandler.post { task(receiver) }
    }
}
