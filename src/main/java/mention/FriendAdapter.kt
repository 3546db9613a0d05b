/*
 * Binds one friend row: it shows the display name, makes the avatar visible and loads the friend's
 * picture into it, and makes a tap on the row call onClick with that friend.
 */
package mention

import android.view.View
import clicks.bindClick
import app.glide.ImageLoader
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DImageView
import uk.co.valroro.theme.widget.text.DTextView

class FriendAdapter(val onClick: (Friend) -> Unit) : MentionAdapter<Friend>() {

    override fun bind(itemView: View, nameDisplayable: Friend, position: Int) {
        itemView.findViewById<DTextView>(R.id.text).text = nameDisplayable.displayName
        // The avatar is set visible on every bind, so the row shows it whatever the inflated
        // layout's default is.
        itemView.findViewById<DImageView>(R.id.avatar).visibility = View.VISIBLE

        val picture = nameDisplayable.avatar
        ImageLoader.load(picture, itemView.findViewById<DImageView>(R.id.avatar), nameDisplayable.id.toLong(), 150f)

        bindClick(itemView) { onClick(nameDisplayable) }
    }
}
