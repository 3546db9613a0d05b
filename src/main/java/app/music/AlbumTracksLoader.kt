/*
 * Loads one album's tracks into a page list store. loadTracks clears the store, fetches the tracks
 * on the io scheduler and maps each track to a MusicAlbum. It then writes either the items or the
 * error into the store, and observers read the resulting list state through observeResults.
 */
package app.music

import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import io.reactivex.Observable as m_2
import io.reactivex.schedulers.Schedulers as a_2
import io.reactivex.disposables.Disposable as c_2
import core.either.Either
import core.either.map
import music2.MusicMappers
import music3.MusicService2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.service.music.dto.MusicTracksDto

class AlbumTracksLoader(private val albumId: String, private val musicService: MusicService2) {

    private val albumState: EndlessManager<MusicAlbum> = PageListStore()

    /**
     * Returns the subscription so the caller can dispose of it; the store is emptied before the
     * request starts.
     */
    fun loadTracks(): c_2 {
        albumState.clearItems()
        return musicService
                .getMusicTracks(albumId)
                .observeOn(a_2.io())
                .subscribeOn(a_2.io())
                .map { mapResponse(it) }
                .subscribe { handleResponse(it) }
    }

    fun observeResults(): m_2<ListState<MusicAlbum>> = albumState.list

    private fun handleResponse(response: Either<BasicError, List<MusicAlbum>>) =
            response.fold(
                    { albumState.applyError(it.errorCode, it.errorMessage, it.exception) },
                    { albumState.setItems(it) }
            )

    private fun mapResponse(response: Either<BasicError, MusicTracksDto>): Either<BasicError, List<MusicAlbum>> =
            response
                    .map { it.tracks.mapNotNull { MusicMappers.toAlbum(it) }.toList() }
}
