/*
 * Plain RecyclerView holder that adds no fields or binding beyond the item view.
 */
package mention

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
