/*
 * Gives the endless list a GIF item layout and a blank empty-state layout, and builds a
 * GiphyViewHolder for each item view that passes taps to the adapter's callback.
 */
package giphy3

import android.view.View
import app.ui2.EndlessListAdapter
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.odins.R

public class GiphyAdapter(private val onClick: (GifResult,
        View) -> Unit) : EndlessListAdapter(emptyListLayout = R.layout.empty_list_element_blank,
        listItemLayout = R.layout.item_giphy) {
    public override fun createCustomViewHolder(view: View, viewType: Int): BaseEndlessListViewHolder2 {
        return GiphyViewHolder(root = view, onClick = onClick)
    }
}
