/*
 * Shows a friend search result as a name label and an avatar, and reports taps on the row through
 * viewClick. The adapter calls bindCustomView, which casts the element to SearchItem and hands it
 * to bindElement. bindElement stores the bound MemberItem in currentItem, and the click handler
 * registered once in init reads the friend from it.
 */
package app.search.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import clicks.bind
import app.glide.ImageLoader
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R

internal class FriendViewHolder(val rootView: View, val viewClick: (Friend) -> Unit) : BaseEndlessListViewHolder2(rootView) {
    val label by lazy { rootView.findViewById<TextView>(R.id.label) }
    val image by lazy { rootView.findViewById<ImageView>(com.appsflyer.R.id.image) }

    private var currentItem: SearchItem.MemberItem? = null

    init {
        rootView.bind {
            // currentItem is null until the first MemberItem is bound, so a tap before that does
            // nothing.
            currentItem?.let {
                viewClick(it.friend)
            }
        }
    }

    override fun bindCustomView(element: Identifiable, ev: Any?) {
        bindElement(element as SearchItem, ev as Void?)
    }

    fun bindElement(element: SearchItem, ev: Void?) {
        // Any other SearchItem type leaves the label, the image and currentItem as they were.
        if (element is SearchItem.MemberItem) {
            currentItem = element

            label.text = element.friend.displayName
            image.run {
                // The view is cleared before loading, so a recycled holder drops its earlier image
                // request before the new avatar is requested.
                ImageLoader.clear(this)
                ImageLoader.loadAvatar(element.friend.avatar, this, element.friend.id.toLong(), 100f)
            }
        }
    }
}
