/*
 * Notified when a group item is clicked, receiving that item's view model.
 */
package group

interface GroupEntryListener {
    fun onEntryClicked(vm: GroupItemViewModel)
}
