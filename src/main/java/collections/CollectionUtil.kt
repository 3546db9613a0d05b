/*
 * Provides a bounds-checked list lookup that yields null instead of throwing.
 */
package collections

object CollectionUtil {
    /**
     * The element at the index (the first by default), or null when the list has none there.
     */
    fun <T> elementOrNull(list: List<T>, index: Int = 0): T? = list.getOrNull(index)
}
