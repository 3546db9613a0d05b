/*
 * Position-aware pair of checks for whether two list items share identity and contents.
 */
package app.recycler

interface ItemComparator<VM : ViewModelHolder> {
    fun areItemsTheSame(oldPosition: Int, oldItem: VM, newPosition: Int, newItem: VM): Boolean
    fun areContentsTheSame(oldPosition: Int, oldItem: VM, newPosition: Int, newItem: VM): Boolean
}
