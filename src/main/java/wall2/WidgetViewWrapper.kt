/*
 * Lets a View that shows a view model act as a list item.
 */
package wall2

import android.view.View
import model.Identifiable
import app.recycler.ItemViewModel
import app.lifecycle.ViewModelView

class WidgetViewWrapper<VM : Identifiable, out V>(
        override val view: V
) : ItemViewModel where V : View, V : ViewModelView<VM> {

    /**
     * The cast only widens the generic type, which is erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override val binding: ViewModelView<Identifiable> get() = view as ViewModelView<Identifiable>
}
