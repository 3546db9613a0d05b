/*
 * Holds the album list state for one AlbumType filter. setFilter subscribes to the repository's
 * stream for that type and then asks the repository to fetch, and each emitted ListState is posted
 * to albums. Subscriptions pile up in disposables until clearDisposables is called.
 */
package app.music.albums

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.logging2.LogHub
import app.musicalbum.MusicAlbumService
import app.pagelist.ListState
import media.AlbumType
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class MusicAlbumsViewModel(private val musicRepository: MusicAlbumService

) : ViewModel() {

    private var filter: AlbumType? = null
    val albums: MutableLiveData<ListState<MusicAlbum>> = MutableLiveData()
    private var disposables = io.reactivex.disposables.CompositeDisposable()

    val loading = MutableLiveData<Boolean>()


    init {
        // Set synchronously so observers start from an empty Ready state.
        albums.value = ListState.Ready(emptyList())
    }

    private fun dispatchEvent(event: ListState<MusicAlbum>) {
        LogHub.logWarning("EVENT_DISPATCH", event.javaClass.name + " ${event.items.size}")
        // postValue is used because events arrive on an io thread.
        albums.postValue(event)
    }


    fun fetchAlbums() {
        // With no filter set yet, nothing is fetched.
        filter?.let {
            musicRepository.fetchAlbums(it)
        }
    }

    fun setFilter(filter: AlbumType?) {
        this.filter = filter
        disposables.add(
                musicRepository.observeAlbums(filter!!)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe({ event ->
                            dispatchEvent(event)
                        }, { error ->
                            logError(error)
                        })
        )
        fetchAlbums()
    }

    fun clearDisposables() {
        disposables.dispose()
        // A disposed CompositeDisposable disposes anything added to it later, so a fresh one is
        // made for later subscriptions.
        disposables = io.reactivex.disposables.CompositeDisposable()
    }

    private fun logError(e: Throwable?) {
        LogHub.logError("MusicAlbumsFragmentViewModel", e?.message
                ?: "unknown", e)
    }

    fun showLoading() {
        loading.postValue(true)
    }
}
