package app.media

import java.util.TreeMap

/**
 * Usage
 *
 *
 * // These two are equivalent
 * format(10000000);    // 10M
 * format(10002000);    // 10M
 *
 *
 * // These two are equivalent
 * format(15000000);    // 15M
 * format(15300000);    // 15M
 *
 * format(9000000);        // 9M
 * format(5600);         // 5.6K
 */
object CompactNumberFormatter {
    private val suffixes = TreeMap<Long, String>()

    init {
        suffixes[1_000L] = "K"
        suffixes[1_000_000L] = "M"
        suffixes[1_000_000_000L] = "B"
        suffixes[1_000_000_000_000L] = "T"
        suffixes[1_000_000_000_000_000L] = "P"
        suffixes[1_000_000_000_000_000_000L] = "E"
    }

    fun format(value: Int): String = format(value.toLong())

    fun format(value: Long): String {
        if (value == Long.MIN_VALUE) {
            // -Long.MIN_VALUE overflows back to itself, so it is formatted as MIN_VALUE + 1. That
            // gives the same text.
            return format(Long.MIN_VALUE + 1)
        }
        if (value < 0) {
            return "-${format(-value)}"
        }
        if (value < 1000) {
            return value.toString()
        }
        val (divideBy, suffix) = suffixes.floorEntry(value) ?: return ""
        // Example: 5600 uses floor key 1000. 5600 / 100 = 56 gives 5.6K. 15,300,000 / 100,000 =
        // 153 gives 15M.
        val truncated: Long = value / (divideBy / 10L) //the number part of the output times 10
        // A decimal is shown only when the leading part is below 10 and its tenths digit is
        // non-zero. 10M and 9M therefore print without ".0".
        val hasDecimal: Boolean = truncated < 100 && truncated / 10.0 != (truncated / 10L).toDouble()
        return if (hasDecimal) (truncated / 10.0).toString() + suffix else (truncated / 10L).toString() + suffix
    }
}
