/*
 * Backs an archive browsing screen. setArguments stores a folder id, an offline flag and a tag,
 * then calls load, which picks a repository query or a placeholder and posts the resulting folder
 * to LiveData. attach subscribes to the repository's page and error streams and to the
 * downloader's item status stream, copying download flags onto each page before it is posted.
 * Clicks become NavigationEvent values or a document event, and folder deep links are resolved
 * through a second repository fetch. Most subscriptions go into one CompositeDisposable, but the
 * folder load is held separately in pendingLoad, so onCleared releases both.
 */
package archive.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.archive.ArchiveRepository
import app.events2.SingleLiveEvent
import app.pagelist.ListState
import archive.ArchiveItem
import archive.FileType
import archive.FileType.ARTICLE
import archive.FileType.AUDIO
import archive.FileType.FOLDER
import archive.FileType.IMAGE
import archive.FileType.VIDEO
import archive.ui.ArchiveViewModel.NavigationEvent.OpenArticle
import archive.ui.ArchiveViewModel.NavigationEvent.OpenBrowser
import archive.ui.ArchiveViewModel.NavigationEvent.OpenDeepLink
import archive.ui.ArchiveViewModel.NavigationEvent.OpenFolder
import archive.ui.ArchiveViewModel.NavigationEvent.OpenMedia
import archive.ui.ArchiveViewModel.NavigationEvent.OpenMusicPlayer
import archive.ui.ArchiveViewModel.NavigationEvent.OpenSpotify
import archive.ui.ArchiveViewModel.NavigationEvent.OpenWebView
import archive.ui.ArchiveViewModel.NavigationEvent.Unavailable
import invite2.PostTracker
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.sentry.Sentry
import kotlin.math.max
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack
import uk.co.valroro.domain.video.MediaItem
import uk.co.valroro.feature.archive.data.ArchiveItemDownloader

class ArchiveViewModel(private val application: Application,
                       private val archiveRepository: ArchiveRepository,
                       private val archiveItemDownloader: ArchiveItemDownloader,
                       private val postTracker: PostTracker) : ViewModel() {

    /**
     * The destinations the view may open, posted on navigationEvents by the click handlers below.
     */
    sealed class NavigationEvent {
        object Unavailable : NavigationEvent()

        data class OpenFolder(
                val archiveSectionTag: String?,
                val folderId: Long
        ) : NavigationEvent()

        data class OpenDeepLink(val url: String, val sharable: Boolean) : NavigationEvent()

        data class OpenWebView(
                val url: String,
                val showButtons: Boolean,
                val allowSharing: Boolean,
                val externalLinkInBrowser: Boolean,
                val showLoading: Boolean
        ) : NavigationEvent()

        data class OpenBrowser(val url: String) : NavigationEvent()
        data class OpenMusicPlayer(val albumTrack: MusicAlbumTrack) : NavigationEvent()
        data class OpenMedia(val archiveItems: List<MediaItem>, val position: Int) : NavigationEvent()
        data class OpenArticle(val id: Long, val showCommentsBar: Boolean, val shareTitle: String, val fullUrl: String?) : NavigationEvent()
        data class OpenSpotify(val url: String) : NavigationEvent()
    }

    /**
     * This is written only by setArguments and read by load, so load keeps using the last tag it
     * was given.
     */
    var archiveTag: String? = null
        private set
    var isOfflineFolder = false
        private set

    val folder = MutableLiveData<ArchiveItem>()
    val archiveItems = MutableLiveData<ListState<ArchiveItem>>()
    val errorMessage = MutableLiveData<String>()
    /**
     * Posted with null, so it carries no payload and only signals that observeErrors emitted.
     */
    val basicErrorEvent = MutableLiveData<Void>()
    val itemStatus = MutableLiveData<ArchiveItem>()

    /**
     * Posted for DOCUMENT items in place of a navigation event, with no data about which item was
     * clicked.
     */
    private val documentEvent = SingleLiveEvent<Unit>()
    val documentEvents: LiveData<Unit> = documentEvent

    private val navigationEvents = SingleLiveEvent<NavigationEvent>()
    val navigation: LiveData<NavigationEvent> = navigationEvents

    private val disposables = CompositeDisposable()
    /**
     * Starts already disposed so that onCleared can dispose it even if load never started a
     * request.
     */
    private var pendingLoad = Disposables.disposed()
    /**
     * -1 means there is no numeric folder; load treats any value above -1 as an id.
     */
    private var folderId = -1L

    fun setArguments(folderId: Long, isOfflineFolder: Boolean, archiveTag: String?) {
        this.archiveTag = archiveTag
        this.folderId = folderId
        this.isOfflineFolder = isOfflineFolder

        load()
    }

    /**
     * Branches are checked in order: a numeric id wins, then a non-blank tag when not offline,
     * then the offline placeholder. For example, folderId=-1, isOfflineFolder=false and
     * archiveTag="  " match none of them and are reported to Sentry.
     */
    fun load() {
        pendingLoad = when {
            folderId > -1 -> loadFolder(folderId.toString())
            // The !! is needed because archiveTag is a mutable property, so Kotlin will not
            // smart-cast it after the null check.
            !isOfflineFolder && archiveTag != null && !archiveTag.isNullOrBlank() -> loadTaggedFolder(archiveTag!!)
            isOfflineFolder -> started()
            else -> {
                Sentry.captureException(
                        IllegalStateException("Starting folders with invalid inputs. folderId=$folderId, archiveTag=$archiveTag isOfflineFolder=$isOfflineFolder"),
                        io.sentry.Hint().also { it.set("message", "ArchiveViewModel#load") }
                )

                // An already-disposed handle, so pendingLoad holds no live subscription in this
                // case.
                Disposables.disposed()
            }
        }
    }

    /**
     * Runs on the io scheduler, so results use postValue. On failure the folder id string itself
     * is posted to errorMessage, not the exception text. On success the item id is tracked before
     * the folder is published.
     */
    private fun loadFolder(folderId: String): Disposable {
        return archiveRepository.loadFolder(folderId)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onError = { e ->
                            errorMessage.postValue(folderId)
                            Log.e("ArchiveViewModel", "getArchiveFolder(folderId=$folderId)", e)
                        },
                        onSuccess = { item ->
                            postTracker.track(item.id)
                            folder.postValue(item)
                        }
                )
    }

    /**
     * Same flow as loadFolder, but keyed by tag; on failure the tag is posted to errorMessage.
     */
    private fun loadTaggedFolder(archiveTag: String): Disposable {
        return archiveRepository.loadTaggedItems(archiveTag)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                        onError = { e ->
                            errorMessage.postValue(archiveTag)
                            Log.e("ArchiveViewModel", "getTaggedArchiveFolder(archiveTag=$archiveTag)", e)
                        },
                        onSuccess = { item ->
                            postTracker.track(item.id)
                            folder.postValue(item)
                        }
                )
    }

    /**
     * Offline folders have no remote source, so a placeholder item is posted immediately and no
     * subscription is returned.
     */
    private fun started(): Disposable {
        folder.postValue(ArchiveItem.createPlaceholder(application))
        return Disposables.disposed()
    }

    fun loadFolderItems(folderId: String) {
        // No result is consumed here; only the Disposable is kept, so clearing disposables cancels
        // the work.
        archiveRepository.loadArchiveFiles(folderId, null).addTo(disposables)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Archive actions
    ///////////////////////////////////////////////////////////////////////////////////////////////

    fun refreshFolder(folderId: String) {
        archiveRepository.loadFolderItems(folderId).addTo(disposables)
    }

    fun loadNextPage(folderId: String) {
        archiveRepository.loadNextPage(folderId).addTo(disposables)
    }

    /**
     * The placeholder check comes first, so a placeholder whose fileType is FOLDER still yields
     * Unavailable.
     */
    fun onItemClicked(folder: ArchiveItem, archiveItem: ArchiveItem, archiveItems: List<ArchiveItem>, archiveSectionTag: String?) {
        when {
            archiveItem.isPlaceholder -> navigationEvents.postValue(Unavailable)
            archiveItem.fileType == FOLDER -> openFolderItem(archiveItem, archiveSectionTag)
            else -> openItem(folder, archiveItem, archiveItems)
        }
    }

    private fun openFolderItem(archiveItem: ArchiveItem, archiveSectionTag: String?) {
        // A folder item without meta produces no event at all.
        val meta = archiveItem.meta ?: return
        when {
            meta.androidLinkUrl != null -> {
                // The folder is fetched again so that handleDeepLink reads the loaded item's meta.
                // If the fetch fails, it falls back to the clicked item's own meta.
                archiveRepository.loadFolder(archiveItem.id)
                        .subscribeOn(Schedulers.io())
                        .subscribeBy(
                                onError = { e ->
                                    handleDeepLink(archiveItem)
                                    Log.e("ArchiveViewModel", "showFolder()", e)
                                },
                                onSuccess = { folderItem ->
                                    handleDeepLink(folderItem)
                                }
                        ).addTo(disposables)
            }
            else -> navigationEvents.postValue(OpenFolder(archiveSectionTag, archiveItem.id.toLong()))
        }
    }

    private fun handleDeepLink(archiveItem: ArchiveItem) {
        val meta = archiveItem.meta ?: return
        // A missing meta or URL posts nothing.
        val androidLinkUrl = meta.androidLinkUrl ?: return

        val isSpotifyUrl = androidLinkUrl.startsWith("spotify:")

        val event = when {
            // A leading "/" is checked before the "spotify:" scheme, and anything else is treated
            // as a web link.
            androidLinkUrl.startsWith("/") -> OpenDeepLink(androidLinkUrl, sharable = false)
            isSpotifyUrl -> OpenSpotify(androidLinkUrl)
            else -> when {
                // In this branch linksAppearNative is true, so showButtons and showLoading are
                // always false and externalLinkInBrowser is always true; only allowSharing follows
                // meta.
                meta.linksAppearNative -> OpenWebView(
                        url = androidLinkUrl,
                        showButtons = !meta.linksAppearNative,
                        allowSharing = meta.linksShareable,
                        externalLinkInBrowser = meta.linksAppearNative,
                        showLoading = !meta.linksAppearNative
                )
                else -> OpenBrowser(androidLinkUrl)
            }
        }

        navigationEvents.postValue(event)
    }

    /**
     * A fileType not matched below, such as FOLDER passed in directly, posts nothing.
     */
    private fun openItem(folder: ArchiveItem, archiveItem : ArchiveItem, archiveItems: List<ArchiveItem>) {
        when {
            archiveItem.fileType === FileType.DOCUMENT -> {
                documentEvent.postValue(Unit)
            }

            archiveItem.fileType === AUDIO -> {
                // The track is built from the folder as the album and a one-element list holding
                // only the clicked item, with 0 as the last argument.
                val track = MusicAlbumTrack(folder.toMusicAlbum(), listOf(archiveItem.toMusicAlbum()), 0)
                navigationEvents.postValue(OpenMusicPlayer(track))
            }

            archiveItem.fileType === VIDEO || archiveItem.fileType === IMAGE -> {
                // A null result, when the item is not in the list, posts nothing.
                createOpenMedia(archiveItems, archiveItem)?.let(navigationEvents::postValue)
            }

            archiveItem.fileType === ARTICLE -> {
                // An article without a file is ignored.
                val file = archiveItem.file ?: return
                navigationEvents.postValue(OpenArticle(file.id, true, archiveItem.name, file.displayUrl))
            }
        }
    }

    /**
     * The list is filtered to free items, and the clicked item is located by its file id. If that
     * id is not found, the -1 from indexOfFirst is clamped to 0. Example: clicking premium A in
     * [A, B free, C free] gives [B, C] with position 0, so B opens.
     */
    private fun createOpenMedia(archiveItems: List<ArchiveItem>, archiveItem: ArchiveItem): OpenMedia? {
        // indexOf uses equals, so an item not present in the list yields no event.
        if (archiveItems.indexOf(archiveItem) < 0) {
            return null
        }

        val mediaItems = archiveItems
                .mapNotNull { if (it.premiumStatus.isFree()) MediaItem.fromEntry(it, application) else null }

        val position = max(mediaItems.indexOfFirst { it.id == (archiveItem.file?.id ?: 0L) }, 0)

        return OpenMedia(mediaItems, position)
    }

    fun hasDownloadedItems(): Boolean {
        // An IllegalArgumentException from the downloader is treated the same as having no
        // downloads.
        var downloaded = try {
            archiveItemDownloader.loadDownloadedItems(true).isNotEmpty()
        } catch (e: IllegalArgumentException) {
            // Ignore.
            false
        }

        return downloaded
    }

    fun downloadItem(archiveItem: ArchiveItem) {
        archiveItemDownloader.downloadArchiveItem(archiveItem)
    }

    fun removeItem(archiveItem: ArchiveItem) {
        archiveItemDownloader.removeItem(archiveItem)
    }

    fun getCurrentFolder(): ArchiveItem? {
        return folder.value
    }

    /**
     * clear() keeps the container usable for later subscriptions; pendingLoad is not part of it
     * and stays untouched.
     */
    fun clearDisposables() {
        disposables.clear()
    }

    override fun onCleared() {
        disposables.clear()
        archiveItemDownloader.clear()
        // pendingLoad lives outside the composite, so it has to be disposed on its own.
        pendingLoad.dispose()
    }

    fun getDownloadedItems() {
        // The downloaded items are loaded on the computation scheduler and posted as a Refreshing
        // state, which replaces whatever page state archiveItems held.
        Single.fromCallable { fetchDownloadedItems(this) }
                .subscribeOn(Schedulers.computation())
                .subscribeBy(
                        onError = DownloadedItemsErrorLogger,
                        onSuccess = { archiveItems.postValue(ListState.Refreshing(it)) }
                ).addTo(disposables)
    }

    /**
     * Each call adds three new subscriptions to disposables, so calling it twice doubles every
     * post.
     */
    fun attach() {
        disposables += archiveRepository.observePages()
                .map<ListState<ArchiveItem>> { applyDownloadStatus(it) }
                .subscribeBy(
                        onError = ListDataErrorLogger,
                        onNext = { listData -> archiveItems.postValue(listData) }
                )

        disposables += archiveRepository.observeErrors()
                .subscribeBy(
                        onError = ListErrorLogger,
                        onNext = { basicErrorEvent.postValue(null) }
                )

        disposables += archiveItemDownloader.itemStatusObservable
                .subscribeBy(onError = ItemStatusErrorLogger, onNext = LiveDataPoster(itemStatus))
    }

    /**
     * The downloaded list is read synchronously on the stream's thread, and the page's items are
     * updated in place. Items with no match keep their flags, and when two downloaded entries
     * share an id, associateByTo keeps the later one. The same listState instance is returned.
     */
    private fun applyDownloadStatus(listState: ListState<ArchiveItem>): ListState<ArchiveItem> {
        val downloadedItems = archiveItemDownloader.loadDownloadedItems(false)
        val refreshingList = listState.items
        val downloadedItemsMap = downloadedItems.associateByTo(LinkedHashMap(), { it.id }, { it })

        refreshingList.forEach {
            if (downloadedItemsMap.containsKey(it.id)) {
                val downloadedItem = downloadedItemsMap[it.id]!!
                it.isDownloaded = downloadedItem.isDownloaded
                it.isBeingDownloaded = downloadedItem.isBeingDownloaded
            }
        }

        return listState
    }



    /**
     * The view model is taken as a parameter because this helper needs its private downloader.
     */
    private companion object {
        fun fetchDownloadedItems(viewModel: ArchiveViewModel): List<ArchiveItem> {
            return viewModel.archiveItemDownloader.loadDownloadedItems(true)
        }
    }
}
