/*
 * Models an inclusive Int range with step 1 on top of IntProgression, with start and endInclusive
 * reading first and last.
 */
package ranges

internal class IntRangeSeq(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1) {
    val start: Int get() = first
    val endInclusive: Int get() = last

    override fun isEmpty(): Boolean = first > last

    /**
     * Empty ranges are all equal whatever their bounds, so 5..2 equals EMPTY (1..0); hashCode
     * returns -1 for each of them to match.
     */
    override fun equals(other: Any?): Boolean =
        other is IntRangeSeq && (isEmpty() && other.isEmpty() ||
            first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * first + last)

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Int. */
        val EMPTY: IntRangeSeq =
            IntRangeSeq(1, 0)
    }
}
