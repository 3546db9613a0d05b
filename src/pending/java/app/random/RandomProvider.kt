/*
 * Supplies RandomSource with ThreadLocalRandom.current(), giving each calling thread its own
 * generator.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import randomsource.RandomSource

class RandomProvider : RandomSource() {

    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
