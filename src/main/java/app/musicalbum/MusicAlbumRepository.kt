/*
 * Serves music albums from MusicService2, keeping one paged list store per AlbumType in memory.
 * fetchAlbums loads an archive into that store and observeAlbums exposes its list stream. Both go
 * through getManager, so fetched albums appear on the observed stream. loadAlbum fetches a single
 * album, getAlbumRef builds a track loader, and a separate loading flag is kept in a
 * BehaviorSubject.
 */
package app.musicalbum

import io.reactivex.Observable as m_2
import core.either.Either
import core.either.map
import core.either.toBasicError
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
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

open class MusicAlbumRepository(private val musicService: MusicService2) : MusicAlbumService {

    /**
     * Filled lazily by getManager and never cleared, so each AlbumType keeps its store for the
     * repository's lifetime.
     */
    private val managers = mutableMapOf<AlbumType, EndlessManager<MusicAlbum>>()

    /**
     * Starts as false and changes only through setLoading; fetchAlbums does not touch it.
     */
    private val loadingState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    override fun getAlbumRef(albumId: String) = AlbumTracksLoader(
        albumId,
        musicService
    )

    override fun observeAlbums(albumType: AlbumType): m_2<ListState<MusicAlbum>> {
        return getManager(albumType).list
    }

    override fun fetchAlbums(albumType: AlbumType): Disposable {

        val manager = getManager(albumType)
        // manager.stop() runs on subscription, before any result arrives. Archive items for which
        // the mapper returns null are dropped. A Left calls applyError with its code, message and
        // exception, a Right appends the albums with a null second argument, and a thrown error is
        // only printed.
        return musicService.getMusicArchive(albumType.serverName)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { disposable ->
                manager.stop()
            }
            .map { response ->
                response.map { list ->
                    MusicAlbumList(
                        albums = list.archiveItems
                                .asSequence()
                                .mapNotNull(MusicMappers::toAlbum)
                                .toList()
                    )
                }
            }.subscribe({ result ->
                result.fold({ error ->
                    manager.applyError(error.errorCode, error.errorMessage, error.exception)
                }, { albumList ->
                    manager.appendItems(albumList.albums, null)
                })
            }, { error ->
                error.printStackTrace()
            })
    }

    override fun getLoading() = loadingState

    override fun setLoading(value: Boolean) {
        loadingState.onNext(value)
    }

    override fun loadAlbum(id: Long): m_2<Either<BasicError, MusicAlbum>> {
        return musicService.getMusicAlbum(id)
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.map { data ->
                    MusicMappers.toAlbum(data.album)!!
                }
            }.onErrorReturn { error ->
                Either.Left(error.toBasicError())
            }
    }

    private fun getManager(albumType: AlbumType): EndlessManager<MusicAlbum> {
        if (!managers.containsKey(albumType)) {
            managers[albumType] = PageListStore()
        }
        return managers[albumType]!!
    }
}
