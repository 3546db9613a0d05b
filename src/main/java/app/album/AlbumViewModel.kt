/*
 * Loads an album's track list and its details into LiveData for the screen. loadAlbum starts track
 * loading and forwards each ListState to albumResource. It fetches the album only when the caller
 * passes none. onCleared disposes the work held in disposables.
 */
package app.album

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.music.AlbumTracksLoader
import app.musicalbum.MusicAlbumService
import app.pagelist.ListState
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

@Suppress("EXPERIMENTAL_API_USAGE")
class AlbumViewModel(
        private val musicRepository: MusicAlbumService
) : ViewModel() {

    private var albumId: Long? = null
    private var albumSource: AlbumTracksLoader? = null
    var album = MutableLiveData<MusicAlbum>()

    private var albumSubscription: Disposable? = null

    private val disposables = CompositeDisposable()
    val albumResource = MutableLiveData<ListState<MusicAlbum>>()

    fun loadAlbum(albumId: Long, album: MusicAlbum?) {
        this.albumId = albumId
        // The repository takes the id as a string.
        val albumSource = musicRepository.getAlbumRef(albumId.toString())
        disposables.add(albumSource.loadTracks())
        this.albumSource = albumSource
        // Drops any earlier track subscription so that a reload does not post results from two
        // sources.
        albumSubscription?.dispose()
        albumSubscription = this.albumSource?.observeResults()?.subscribe(
                { albumResource.postValue(it) },
                { it.printStackTrace() }
        )
        // The given album, which may be null, is published at once, before any fetch.
        this.album.value = album
        if (album == null) {
            // Errors are ignored; only a successfully loaded album is published
            disposables.add(musicRepository.loadAlbum(albumId).subscribe { result ->
                result.fold({ }) { loadedAlbum ->
                    this.album.postValue(loadedAlbum)
                }
            })
        }
    }

    override fun onCleared() {
        // Stops the track loads and album fetches that loadAlbum added.
        disposables.dispose()
    }
}
