package app.musicalbum

import be.m_2
import core.either.Either
import media.AlbumType
import app.music.AlbumTracksLoader
import app.pagelist.ListState
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

/**
 * Source of album lists per album type, plus a shared loading flag callers toggle themselves.
 */
interface MusicAlbumService {

    fun getAlbumRef(albumId: String): AlbumTracksLoader
    fun observeAlbums(albumType: AlbumType): m_2<ListState<MusicAlbum>>
    /**
     * Returns the subscription so the caller can dispose it; results arrive through observeAlbums,
     * not the return value.
     */
    fun fetchAlbums(albumType: AlbumType): fe.c_2
    fun getLoading(): cf.a_2<Boolean>
    fun setLoading(value: Boolean)
    fun loadAlbum(id: Long): m_2<Either<BasicError, MusicAlbum>>
}
