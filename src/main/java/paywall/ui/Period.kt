package paywall.ui

import java.math.BigInteger
import java.time.Period

// Derives an int from the UTF-8 bytes of the period's text form
internal fun Period.periodToInt(): Int {
    // The sign is taken from the first byte, and toInt keeps only the lowest 32 bits, so long
    // texts can collide.
    return BigInteger(this.toString().toByteArray()).toInt()
}
