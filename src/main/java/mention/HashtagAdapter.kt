/*
 * Binds one hashtag row: it shows the hashtag text, hides the avatar view, and makes a tap on the
 * row call onClick with that item.
 */
package mention

import android.view.View
import clicks.bindClick
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView

class HashtagAdapter(val onClick: (HashtagSearchItem) -> Unit) : MentionAdapter<HashtagSearchItem>() {

    override fun bind(itemView: View, nameDisplayable: HashtagSearchItem, position: Int) {
        itemView.findViewById<DTextView>(R.id.text)?.text = nameDisplayable.text
        itemView.findViewById<DImageView>(R.id.avatar).visibility = View.GONE

        // The listener is bound again on each bind, so a recycled row reports the item it now
        // shows, not the one it first showed.
        bindClick(itemView) { onClick(nameDisplayable) }
    }
}
