package billing2

import java.util.concurrent.TimeUnit

/**
 * Extension form of the MulticastOperation constructor. timeout and timeUnit are passed through
 * unchanged.
 */
fun <T> (() -> be.t_2<T>).multicastOperation(
    timeout: Long,
    timeUnit: TimeUnit
): () -> be.t_2<T> = MulticastOperation(this, timeout, timeUnit)
