/*
 * Provides range builders over IntProgression and IntRangeSeq, plus Int and Long min, max and
 * clamp helpers.
 */
package ranges

internal inline fun IntProgression.step(step: Int): IntProgression {
    checkStepIsPositive(step > 0, step)
    // The new step keeps the receiver's direction, so a descending progression stepped by 2 gets a
    // step of -2.
    return IntProgression.fromClosedRange(first, last, if (this.step > 0) step else -step)
}

internal inline infix fun Int.until(to: Int): IntRangeSeq {
    // Nothing lies below Int.MIN_VALUE, and to - 1 would wrap to Int.MAX_VALUE, so this case
    // returns EMPTY.
    if (to <= Int.MIN_VALUE) return IntRangeSeq.EMPTY
    return IntRangeSeq(this, to - 1)
}

internal inline fun maxOf(a: Int, b: Int): Int {
    return if (a >= b) a else b
}

internal inline fun maxOf(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

internal inline fun minOf(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

internal inline fun minOf(a: Long, b: Long): Long {
    return if (a <= b) a else b
}

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

/**
 * Builds a descending progression with step -1; for example, 5.downTo(2) yields 5, 4, 3, 2.
 */
fun Int.downTo(to: Int): IntProgression {
    return IntProgression.fromClosedRange(this, to, -1)
}
