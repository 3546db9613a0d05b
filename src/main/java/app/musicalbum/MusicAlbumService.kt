/*
 * Contract for album access: per-type album lists that are fetched and observed separately,
 * single-album loading, a track loader per album id, and a shared loading flag.
 */
package app.musicalbum

import io.reactivex.Observable as m_2
import core.either.Either
import media.AlbumType
import app.music.AlbumTracksLoader
import app.pagelist.ListState
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

interface MusicAlbumService {

    fun getAlbumRef(albumId: String): AlbumTracksLoader
    fun observeAlbums(albumType: AlbumType): m_2<ListState<MusicAlbum>>
    fun fetchAlbums(albumType: AlbumType): Disposable
    /**
     * Returns the subject itself, so callers can both read the flag and push values into it.
     */
    fun getLoading(): BehaviorSubject<Boolean>
    fun setLoading(value: Boolean)
    fun loadAlbum(id: Long): m_2<Either<BasicError, MusicAlbum>>
}
