/*
 * Binary search over sorted ints, used to map a position to a directory index.
 */
package app.text

import net.socket.BaseCommentActions

internal fun IntArray.binarySearchIndex(key: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1)
        val midVal = this[mid]

        when {
            midVal < key -> low = mid + 1
            midVal > key -> high = mid - 1
            else -> return mid
        }
    }

    // Not found: return negative insertion point
    return -low - 1
}


internal fun BaseCommentActions.segmentIndex(pos: Int): Int {
    val i = directory.binarySearchIndex(
        key = pos + 1,
        fromIndex = 0,
        toIndex = segments.size
    )
    // i.inv() equals -i - 1, turning a miss into its insertion point. With directory 3, 7, 10 and
    // pos 5, the key 6 misses and gives -2, so 1 is returned; pos 2 finds 3 at index 0.
    return if (i < 0) i.inv() else i
}
