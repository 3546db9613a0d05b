/*
 * Supplies each thread its own java.util.Random, created on that thread's first use, as the
 * AbstractRandom implementation.
 */
package app.random2

import java.util.Random

internal class PlatformRandom : AbstractRandom() {

    private val implStorage = object : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

    override val implRandom: Random
        get() = implStorage.get()
}
