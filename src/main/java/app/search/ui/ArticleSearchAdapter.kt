/*
 * Shows article search results in an endless list, with every non-article row drawn as a section
 * header. Each view type is a layout resource id. getItemViewType picks the layout,
 * inflateCustomItemLayout2 inflates that id directly, and createCustomViewHolder maps the same id
 * to a holder, so the three must stay in step.
 */
package app.search.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui2.EndlessListAdapter
import archive.ArchiveItem
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.odins.R

class ArticleSearchAdapter(
    private val articleClick: (item: ArchiveItem) -> Unit
) : EndlessListAdapter(
    R.layout.item_search_header, loadingLayout = R.layout.shimmer_item_friends_and_followings,
    listItemLayout = R.layout.item_search_member
) {

    private val articleViewType = R.layout.item_search_article
    private val headerViewType = R.layout.item_search_header

    override fun createCustomViewHolder(itemView: View, viewType: Int): BaseEndlessListViewHolder2 {
        if (viewType == articleViewType) {
            // Only the article layout gets ArticleViewHolder; the header type and any other type
            // fall through to TitleViewHolder.
            return ArticleViewHolder(itemView, articleClick)
        }
        return TitleViewHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        // With no items, the type comes from the base adapter, because indexing an empty items
        // list would throw.
        if (items.isEmpty()) return super.getItemViewType(position)
        return if (items[position] is SearchItem.ArticleItem) {
            articleViewType
        } else {
            headerViewType
        }
    }

    override fun inflateCustomItemLayout2(context: Context, viewType: Int, parent: ViewGroup): View {
        return LayoutInflater.from(context).inflate(viewType, parent, false)
    }
}
