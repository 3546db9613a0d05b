/*
 * Predicate that is true for integers outside an inclusive range; for 2..5, both 1 and 6 return
 * true.
 */
package uk.co.valroro.view

internal class OutOfRangeFilter(private val range: IntRange) : (Int) -> Boolean {

    private fun isOutOfRange(index: Int): Boolean {
        return index < range.first || index > range.last
    }

    override fun invoke(index: Int): Boolean {
        return isOutOfRange(index)
    }
}
