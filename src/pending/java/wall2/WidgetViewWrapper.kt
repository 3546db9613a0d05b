package wall2

import android.view.View
import common.Identifiable
import items.ItemViewModel
import app.lifecycle.ViewModelView

class WidgetViewWrapper<out VM : Identifiable, out V>(
        private val view: V
) : ItemViewModel where V : View, V : ViewModelView<VM> {
    override fun getView() = view

    /**
     * VM is bounded by Identifiable, so this cast only widens the type argument to its bound.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getWidgetView(): ViewModelView<Identifiable> = view as ViewModelView<Identifiable>
}
