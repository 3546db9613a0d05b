/*
 * Logger2 that discards every call, for use wherever a sink is required but no output is wanted.
 */
package app.logging2

class NoOpLogger:Logger2 {
    override fun logError(tag: String, message: String, throwable: Throwable?) {
    }

    override fun logWarning(tag: String, message: String) {
    }

    override fun logDebug(tag: String, vararg data: Any?) {
    }

    override fun logInfo(tag: String, message: String) {
    }

    override fun logVerbose(tag: String, vararg data: Any?) {
    }
}
