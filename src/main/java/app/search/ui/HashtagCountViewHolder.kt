/*
 * Displays a hashtag search result with its text and a localized post count, and forwards row taps
 * to viewClick with the bound HashtagItem. bindCustomView casts the element to SearchItem and
 * passes it to bindElement. bindElement keeps the HashtagSearchItem2 in currentItem, which the
 * click listener set in init reads.
 */
package app.search.ui

import android.view.View
import android.widget.TextView
import clicks.bind
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.odins.R

internal class HashtagCountViewHolder(val rootView: View, val viewClick: (HashtagItem) -> Unit) : BaseEndlessListViewHolder2(rootView) {

    val label by lazy { rootView.findViewById<TextView>(R.id.label) }
    val count by lazy { rootView.findViewById<TextView>(R.id.count) }

    private var currentItem: SearchItem.HashtagSearchItem2? = null

    init {
        rootView.bind {
            // This stays null until a HashtagSearchItem2 has been bound, so an earlier tap is
            // ignored.
            currentItem?.let {
                viewClick(it.hashtagItem)
            }
        }
    }

    override fun bindCustomView(element: Identifiable, ev: Any?) {
        bindElement(element as SearchItem, ev as Void?)
    }

    fun bindElement(element: SearchItem, ev: Void?) {
        if (element is SearchItem.HashtagSearchItem2) {
            currentItem = element

            label.text = element.hashtagItem.text
            // The numeric count is passed as the format argument of the number_of_posts string.
            count.text = count.context.getString(R.string.number_of_posts, element.hashtagItem.count)
        }
    }
}
