/*
 * Contract for a view that binds to, and detaches from, a view model.
 */
package app.lifecycle

import androidx.lifecycle.LifecycleOwner

interface ViewModelView<VM> {
    fun unsubscribe()
    fun bind(lifecycleOwner: LifecycleOwner, vm: VM)
    var vm: VM?
}
