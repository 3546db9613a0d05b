/*
 * Binds one MusicAlbum to a list row, showing its name, release date, a type icon and the loaded
 * cover image, and reports taps on the whole row. The bound album is kept so the click listener
 * set once in init can hand the current item to the callback.
 */
package app.music.albums

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import app.glide.ImageScaleType
import media.MediaType2
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.odins.R

class MusicAlbumViewHolder(root: View, onClick: (MusicAlbum, Int) -> Unit) : BaseEndlessListViewHolder<MusicAlbum>(root, onClick) {

    private val rootView: View = root

    /**
     * Null until the first bind, so a tap before then does nothing.
     */
    private var album: MusicAlbum? = null

    private val titleView: TextView? by lazy {
        rootView.findViewById<TextView>(R.id.album_name)
    }
    private val cardImage by lazy {
        rootView.findViewById<ImageView>(R.id.album_image)
    }
    private val albumDate by lazy {
        rootView.findViewById<TextView>(R.id.album_date)
    }
    internal var imageHeight = 80f

    init {
        rootView.setOnClickListener { view -> onRootClick(onClick, view) }
    }

    override fun bind(element: MusicAlbum) {
        album = element
        // The title is set only when providerCode is null; otherwise it is cleared.
        if (element.providerCode == null) {
            titleView?.text = element.name
        } else {
            titleView?.text = null
        }
        // Zero means there is no icon for that type, so the previous image resource is left as it
        // is.
        drawableForType(element).let {
            if (it != 0)
                cardImage.setImageResource(it)
        }

        ImageLoader.load(element.imageVersions, cardImage, ImageScaleType.PLAIN, 800f)
        albumDate.text = element.formattedReleaseDate
    }

    /**
     * AUDIO and DOCUMENT get icons; any other type gives 0.
     */
    private fun drawableForType(album: MusicAlbum) = when (album.providerType) {
        MediaType2.AUDIO -> R.drawable.icon_archive_music
        MediaType2.DOCUMENT -> R.drawable.icon_archive_document
        else -> 0
    }

    private fun onRootClick(onClick: (MusicAlbum, Int) -> Unit, view: View) {
        // The index is always passed as 0.
        album?.let { onClick(it, 0) }
    }
}
