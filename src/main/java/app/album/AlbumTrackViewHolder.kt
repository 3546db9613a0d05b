/*
 * Holds one row's views, each looked up by id on first use, and fills them with an album's name
 * and formatted duration. The adapter owns downloadSubscription and sets the index after bind.
 */
package app.album

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import app.player.MusicPlayerViewHolder.formatTime
import rx.Subscription
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.odins.R

class AlbumTrackViewHolder(root: View, onClick: (MusicAlbum, position: Int) -> Unit) : BaseEndlessListViewHolder<MusicAlbum>(root, onClick) {
    val root = root
    private var album: MusicAlbum? = null
    val trackTitle: TextView by lazy { root.findViewById<TextView>(R.id.track_name) }
    val trackSubtitle: TextView by lazy { root.findViewById<TextView>(R.id.track_details) }
    val trackIndex: TextView by lazy { root.findViewById<TextView>(R.id.track_position) }


    init {
        // A click does nothing until bind sets album, and it always reports position 0.
        root.setOnClickListener { album?.let { onClick(it, 0) } }
    }

    var downloadSubscription: Subscription? = null

    override fun bind(element: MusicAlbum) {
        super.bind(element)
        album = element
        trackTitle.text = element.name

        trackSubtitle.text = formatTime(element.duration)
        // The index is blanked here, so bindTrackNumber must run after bind to show a number.
        trackIndex.text = ""
    }

    @SuppressLint("SetTextI18n")
    fun bindTrackNumber(position: Int) {
        // For example, position 4 shows as 5.
        trackIndex.text = (position + 1).toString()
    }

}
