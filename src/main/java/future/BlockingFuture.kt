/*
 * Provides a Future that another thread finishes by calling complete or completeExceptionally. get
 * blocks on a lock condition until completed is set, then returns the value or throws. Both
 * completers and cancel set the flag and signal under the same lock, so waiters wake and recheck
 * the flag.
 */
package future

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class BlockingFuture<T> : Future<T>
{

    var completed: Boolean = false
    var value: T? = null
    var error: Throwable? = null

    private val lock = ReentrantLock()
    private val condition: Condition = lock.newCondition()

    fun completeExceptionally(error: Throwable)
    {
        lock.withLock {
            completed = true
            this.error = error
            condition.signalAll()
        }
    }

    fun complete(value: T?)
    {
        lock.withLock {
            completed = true
            this.value = value
            condition.signalAll()
        }
    }

    // Marks the future done and wakes every caller blocked in get
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean
    {
        lock.withLock {
            completed = true
            condition.signalAll()
        }
        return true
    }

    override fun get(): T
    {
        lock.withLock {
            // The loop guards against spurious wakeups, and awaiting releases the lock so a
            // completer can acquire it.
            while (!completed) condition.await()
        }
        // When error is set, it is thrown wrapped in a RuntimeException; without an error, a
        // non-null value is returned.
        return value.takeIf { error == null } ?: throw RuntimeException(error)
    }

    override fun get(timeout: Long, unit: TimeUnit): T
    {
        lock.withLock {
            // Waits until completion, and throws a TimeoutException once the timeout elapses.
            var nanos = unit.toNanos(timeout)
            while (!completed)
            {
                if (nanos <= 0L) throw TimeoutException()
                nanos = condition.awaitNanos(nanos)
            }
        }
        return value.takeIf { error == null } ?: throw RuntimeException(error)
    }

    override fun isCancelled(): Boolean = false

    override fun isDone(): Boolean = completed
}
