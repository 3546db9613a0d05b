/*
 * Pairs a row's root view with the binding that ItemViewHolder drives.
 */
package app.recycler

import android.view.View
import app.lifecycle.ViewModelView
import model.Identifiable

interface ItemViewModel {
    val view: View
    val binding: ViewModelView<Identifiable>
}
