package app.ui2

import android.view.View
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder

/**
 * A row that shows its own layout as it is (an empty or no-connection row); it binds nothing.
 */
class CustomItemViewHolder(root: View, listener: (Identifiable, Int) -> Unit) : BaseEndlessListViewHolder<Identifiable>(root, listener)
