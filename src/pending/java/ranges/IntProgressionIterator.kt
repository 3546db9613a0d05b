package ranges

import java.util.NoSuchElementException

import collections.IntIterator

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
internal class IntProgressionIterator(first: Int, val last: Int, val step: Int) : IntIterator() {
    /**
     * The progression is empty when the step points away from last, e.g. 5 to 1 with step 1.
     */
    private var hasNextFlag: Boolean = if (step > 0) first <= last else first >= last
    /**
     * When empty, next is set to last so the first nextInt call takes the last-value branch and
     * throws.
     */
    private var next: Int = if (hasNextFlag) first else last

    override fun hasNext(): Boolean = hasNextFlag

    override fun nextInt(): Int {
        val value = next
        // Checking before adding step means next never moves past last, so a last of Int.MAX_VALUE
        // cannot overflow.
        if (value == last) {
            // A second call at last, or any call on an empty progression, ends here.
            if (!hasNextFlag) throw NoSuchElementException()
            hasNextFlag = false
        }
        else {
            // Example: first 1, last 5, step 2 yields 1, 3, 5.
            next += step
        }
        return value
    }
}
