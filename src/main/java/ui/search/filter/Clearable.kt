/*
 * Marks views that can reset their own state when told to clear.
 */
package ui.search.filter

interface Clearable {
    fun clear()
}
