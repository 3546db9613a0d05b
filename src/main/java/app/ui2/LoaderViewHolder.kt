package app.ui2

import android.view.View
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder

/**
 * The row shown while a list loads; it binds nothing.
 */
class LoaderViewHolder(root: View, listener: (Identifiable, Int) -> Unit) : BaseEndlessListViewHolder<Identifiable>(root, listener)
