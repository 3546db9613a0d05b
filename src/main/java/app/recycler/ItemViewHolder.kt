/*
 * Rebinds the wrapper's binding to each new item, unsubscribing first and using this holder as the
 * lifecycle owner.
 */
package app.recycler

import model.Identifiable

open class ItemViewHolder(val wrapper: ItemViewModel) : LifecycleViewHolder(wrapper.view) {

    fun <VM : Identifiable> bind(vm: VM) {
        wrapper.binding.unsubscribe()
        wrapper.binding.bind(this, vm)
    }

    open fun onViewAttached() {}

    open fun onViewDetached() {}
}
