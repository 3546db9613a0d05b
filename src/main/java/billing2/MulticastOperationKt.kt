/*
 * Wraps a Single-producing function so that close-together calls share one run.
 */
package billing2

import io.reactivex.Single
import java.util.concurrent.TimeUnit

fun <T> (() -> Single<T>).multicastOperation(
    timeout: Long,
    timeUnit: TimeUnit
): () -> Single<T> = MulticastOperation(this, timeout, timeUnit)
