/*
 * Declares the adapter for the horizontal group row: each item is a HorizontalGroupWidgetVM shown
 * in a new HorizontalGroupWidgetView, and the lifecycle owner is passed on to the base adapter.
 */
package app.horizontalgroup

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.groupwidget.HorizontalGroupWidgetVM
import app.groupwidget.HorizontalGroupWidgetView
import app.recycler.BindingListAdapter as BaseListAdapter

class HorizontalGroupAdapter(lifecycle: LifecycleOwner) : BaseListAdapter<HorizontalGroupWidgetVM, HorizontalGroupWidgetView, HorizontalGroupViewHolder>(lifecycle) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalGroupViewHolder {
        return HorizontalGroupViewHolder(HorizontalGroupWidgetView(parent.context))
    }
}
