/*
 * Global mutable test-mode flag; enable sets it, and enabled can also be assigned directly.
 */
package app.testing

import kotlin.jvm.JvmStatic

object TestMode {
    var enabled = false

    val TAG = TestMode::class.java.canonicalName

    @JvmStatic
    fun enable() {
        enabled = true
    }
}
