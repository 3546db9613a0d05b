/*
 * Binds album rows in an endless list and writes each row's one-based track number. On each bind,
 * the holder's earlier subscription to AlbumSelectionStore album progress is replaced with a new
 * one for the current item.
 */
package app.album

import albums.AlbumSelectionStore
import adapter.EndlessListAdapter
import app.ui2.LoaderViewHolder
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.odins.R

class AlbumListAdapter(
        private val downloadProgressMonitor: AlbumSelectionStore,
        onClick: (MusicAlbum, Int) -> Unit
) : EndlessListAdapter<MusicAlbum>(
        emptyViewMapping = R.layout.empty_list_element_blank to LoaderViewHolder::class,
        elementsMapping = listOf(
                R.layout.item_track to AlbumTrackViewHolder::class
        ),
        onClick = onClick) {

    /**
     * An id is removed here when a progress event names the bound album.
     */
    private val downloadingIds: MutableSet<Long> = HashSet()

    override fun onBindViewHolder(holder: BaseEndlessListViewHolder<*>, position: Int) {
        super.onBindViewHolder(holder, position)
        // Rows at or past the end of listState.items get only the base binding.
        if (position < listState.items.size) {
            val item: MusicAlbum = listState.items[position]
            holder.also {
                if (it is AlbumTrackViewHolder) {
                    // Holders are reused across positions, so the old subscription is dropped
                    // before one is made for the new item.
                    if (it.downloadSubscription != null) {
                        it.downloadSubscription?.unsubscribe()
                    }
                    it.downloadSubscription = downloadProgressMonitor.observeAlbum()
                            .subscribe { progress ->
                                if (item.id == progress.album?.id) {
                                    downloadingIds.remove(item.id.toLong())
                                }
                            }
                    it.bindTrackNumber(position)
                }
            }
        }
    }
}
