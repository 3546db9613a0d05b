package app.musicalbum

import be.m_2
import core.either.Either
import either.map
import either.toBasicError
import media.AlbumType
import app.music.AlbumTracksLoader
import app.music.MusicAlbumList
import music2.MusicMappers
import music3.MusicService2
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

open class MusicAlbumRepository(private val musicService: MusicService2) : MusicAlbumService {

    /**
     * One paging store per album type, created lazily and kept for the repository's lifetime.
     */
    private val managers = mutableMapOf<AlbumType, EndlessManager<MusicAlbum>>()

    private val loadingState: cf.a_2<Boolean> = cf.a_2.O0(false)

    override fun getAlbumRef(albumId: String) = AlbumTracksLoader(
        albumId,
        musicService
    )

    /**
     * Creates the manager if needed, so observing before fetching is allowed and sees an empty
     * list.
     */
    override fun observeAlbums(albumType: AlbumType): m_2<ListState<MusicAlbum>> {
        return getManager(albumType).list
    }

    override fun fetchAlbums(albumType: AlbumType): fe.c_2 {

        val manager = getManager(albumType)
        return musicService.getAlbumes(albumType.getServerName())
            .e0(bf.a_2.c())
            .u0(bf.a_2.c())
            .B { disposable ->
                manager.stop()
            }
            .a0 { response ->
                response.map { list ->
                    MusicAlbumList(
                        albums = list.archiveItems
                                .asSequence()
                                .map(MusicMappers.Companion::convertArchiveItem)
                                .toList()
                    )
                }
            }.q0({ result ->
                result.fold({ error ->
                    manager.setError(error.errorCode, error.errorMessage, error.exception)
                }, { albumList ->
                    manager.addItems(albumList.albums)
                })
            }, { error ->
                error.printStackTrace()
            })
    }

    override fun getLoading() = loadingState

    override fun setLoading(value: Boolean) {
        loadingState.e(value)
    }

    /**
     * Unlike fetchAlbums this stays on the subscribing thread for its start; any stream error
     * becomes a Left.
     */
    override fun loadAlbum(id: Long): m_2<Either<BasicError, MusicAlbum>> {
        return musicService.getMusicAlbum(id)
            .u0(bf.a_2.c())
            .a0 { response ->
                response.map { data ->
                    MusicMappers.toAlbum(data.album)
                }
            }.y { error ->
                Either.Left(error.toBasicError())
            }
    }

    /**
     * Not synchronized; concurrent first calls for the same type could each create a store.
     */
    private fun getManager(albumType: AlbumType): EndlessManager<MusicAlbum> {
        if (!managers.containsKey(albumType)) {
            managers[albumType] = PageListStore()
        }
        return managers[albumType]!!
    }
}
