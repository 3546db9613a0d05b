/*
 * Row holder that binds its view to one item at a time; bind unsubscribes the view first, so a
 * recycled row stops observing its previous item.
 */
package app.recycler

import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.lifecycle.ViewModelView
import model.Identifiable

abstract class BindingViewHolder<VM : Identifiable, W>(
    val view: W) : LifecycleViewHolder(view)
        where W : View, W : ViewModelView<VM> {

    open fun bind(owner: LifecycleOwner, vm: VM) {
        view.unsubscribe()
        view.bind(owner, vm)
    }

    open fun onViewAttached() {}

    open fun onViewDetached() {}
}
