/*
 * Nullable-receiver helpers that run a side effect and return the receiver unchanged for chaining.
 */
package core.either

/**
 * Runs block with the receiver only when it is not null.
 */
inline fun <T> T?.also(block: (T) -> Unit): T? {
    if (this != null) block(this)
    return this
}

/**
 * Runs block only when the receiver is null.
 */
inline fun <T> T?.ifNull(block: () -> Unit): T? {
    if (this == null) block()
    return this
}
