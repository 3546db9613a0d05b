/*
 * Base RecyclerView adapter for suggestion lists: it holds the current items, inflates the same
 * row layout for every position, and passes each row's view and item to the subclass's bind.
 */
package mention

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.odins.R
import app.ui3.inflateLayout

abstract class MentionAdapter<T> : RecyclerView.Adapter<SuggestionViewHolder>() {

    private val items = arrayListOf<T>()

    /**
     * Replaces the whole list and redraws every row. The items are copied, so later changes to
     * newItems don't reach the adapter.
     */
    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    abstract fun bind(itemView: View, item: T, position: Int)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder
            = SuggestionViewHolder(parent.inflateLayout(R.layout.item_atmention_user))

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val item = items[position]
        bind(holder.itemView, item, position)
    }
}
