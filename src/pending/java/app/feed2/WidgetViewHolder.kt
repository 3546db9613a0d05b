/*
 * Adapts a view that is also a ViewModelView into an ItemViewModel, returning the same object as
 * both the item view and the model view.
 */
package app.feed2

import android.view.View
import model.Identifiable
import app.lifecycle.ViewModelView
import app.recycler.ItemViewModel

internal class WidgetViewHolder<VM : Identifiable, out V>(view: V) : ItemViewModel
        where V : View, V : ViewModelView<VM> {

    private val view: View = view

    override fun itemView(): View = view
    override fun modelView(): ViewModelView<Identifiable> = view as ViewModelView<Identifiable>

}
