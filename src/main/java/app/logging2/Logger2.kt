/*
 * Common logging contract that LogHub, RemoteLogger and NoOpLogger implement; the debug and
 * verbose methods take any values.
 */
package app.logging2

interface Logger2 {

    fun logError(tag:String, message:String, throwable: Throwable? = null)

    fun logWarning(tag:String, message:String)

    fun logDebug(tag:String, vararg data: Any?)

    fun logInfo(tag:String, message:String)

    fun logVerbose(tag:String, vararg data: Any?)
}
