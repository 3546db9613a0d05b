/*
 * Sets up the endless album list with layouts for the empty, no-internet and loading states and
 * one layout for album rows, and sizes album rows from a dimension resource.
 */
package app.music.albums

import android.content.Context
import app.ui2.BaseEndlessAdapter
import app.ui2.CustomItemViewHolder
import app.ui2.LoaderViewHolder
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.odins.R

/**
 * The caller's one-argument callback is wrapped so the row index supplied by the base class is
 * dropped.
 */
class MusicAlbumsAdapter(
        val context: Context,
        onClick: (MusicAlbum) -> Unit
)
    : BaseEndlessAdapter<MusicAlbum>(R.layout.item_album_empty to CustomItemViewHolder::class,
        R.layout.item_album_no_internet to CustomItemViewHolder::class,
        R.layout.item_album_loader to LoaderViewHolder::class,
        listOf(R.layout.item_album to MusicAlbumViewHolder::class),
        onClick = { music_album, i -> onClick(music_album) }
                ) {
    override fun configureViewHolder(newViewHolder: BaseEndlessListViewHolder<MusicAlbum>): BaseEndlessListViewHolder<MusicAlbum> {
        (newViewHolder as? MusicAlbumViewHolder)?.apply {
            imageHeight = context.resources.getDimension(R.dimen.archive_item_image_height)
        }
        return newViewHolder
    }
}
