package io2

import java.io.Closeable

public object CloseHelper {
    /** Closes [closeable]; when [cause] is given, a failure while closing is added to it as suppressed. */
    @JvmStatic
    public fun closeFinally(closeable: Closeable?, cause: Throwable?): Unit = when {
        closeable == null -> {}
        // Without a cause, a failure while closing reaches the caller.
        cause == null -> closeable.close()
        else ->
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                // The original failure stays primary and the close error is only attached to it.
                cause.addSuppressed(closeException)
            }
    }
}
