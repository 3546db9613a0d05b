/*
 * Abstract bit source whose companion Default delegates to defaultPlatformSource. Default
 * serializes as SerializedDefault, which reads back as the same Default, keeping a single
 * instance.
 */
package app.random2

import java.io.Serializable

public abstract class IntSource {
    public abstract fun nextBits(): Int

    companion object Default : IntSource(), Serializable {
        private fun writeReplace(): Any = SerializedDefault

        object SerializedDefault : Serializable {
            private fun readResolve(): Any = Default
        }

        private val defaultSource: IntSource = defaultPlatformSource()

        override fun nextBits(): Int {
            return defaultSource.nextBits()
        }
    }
}
