/*
 * Loads archive folders, files and single items over Retrofit, maps them into ArchiveItem values
 * using the paywall and the owned products, and caches them through ArchiveCache. Every load first
 * resolves the paywall, then the owned products, then the archive request. Network results are
 * saved to the cache, and a failed archive request falls back to the cached list for the same key.
 * List loads push into the shared page store, which observePages exposes, and failures reach
 * observeErrors. loadNextPage depends on a cursor set by an earlier loadArchiveFiles or page load.
 */
package app.archive

import android.app.Application
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import archive.ArchiveItem
import io.reactivex.rxkotlin.subscribeBy as g
import io.reactivex.Maybe as h_2
import io.reactivex.MaybeSource as l_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import io.reactivex.schedulers.Schedulers as a_2
import billing5.Paywall
import billing5.PaywallSource
import billing5.safeInvoke
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.disposables.Disposables as d_2
import retrofit2.Retrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import uk.co.valroro.feature.archive.data.ArchiveServiceRetrofit
import uk.co.valroro.feature.archive.data.PurserApi

class ArchiveRepository(
    application: Application,
    retrofit: Retrofit,
    private val archiveItemMapper: ArchiveItemMapper,
    private val getPaywall: PaywallSource
) {
    /**
     * Both Retrofit services are created from the same instance, so they share its base URL and
     * converters.
     */
    private val archiveService = retrofit.create(ArchiveServiceRetrofit::class.java)
    private val purserApi = retrofit.create(PurserApi::class.java)
    /**
     * Shared list state: setItems from folder and file loads replaces it, appendItems from
     * loadNextPage extends it, and nextPage supplies the cursor.
     */
    private val pageSubject: EndlessManager<ArchiveItem> = PageListStore()
    /**
     * A PublishSubject keeps no history, so only subscribers present at the moment of a failure
     * receive its BasicError.
     */
    private val errorSubject = b_2.create<BasicError>()

    private val archiveCache = ArchiveCache(application)

    /**
     * Replaces the page list with the folder's subfolders; this path never sets the next-page
     * cursor.
     */
    fun loadFolderItems(archiveFolderId: String): c_2{
        return getPaywall.safeInvoke().flatMap { paywall ->
            fetchFolders(archiveFolderId, paywall)
        }.g({
            // Reached when the paywall or owned-products lookup fails, or when the cache fallback
            // itself fails, since folder request errors are replaced by cached items first.
            errorSubject.onNext(BasicError(it))
        }) {
            pageSubject.setItems(it)
        }
    }

    /**
     * A blank cursor such as "  " is treated like a missing one; returning an already disposed
     * Disposable lets callers keep and dispose the result the same way in every case.
     */
    fun loadNextPage(archiveFolderId: String): c_2{
        // Without a next page cursor there is nothing to load.
        return pageSubject.nextPage()?.takeUnless(String::isBlank)?.let { nextPageCursor ->

            getPaywall.safeInvoke().flatMap { paywall ->
                fetchArchiveWithCursor(nextPageCursor, archiveFolderId, paywall)
            }.g({
                // On success the items are appended with meta?.next as the following cursor; a
                // page served from the cache carries null meta, so null is passed on as the next
                // cursor.
                errorSubject.onNext(BasicError(it))
            }) { (archives, meta) ->
                pageSubject.appendItems(archives, meta?.next)
            }
        } ?: d_2.disposed()
    }

    /**
     * Same flow as loadFolderItems but for files filtered by query; a successful response also
     * stores its meta.next as the next-page cursor.
     */
    fun loadArchiveFiles(archiveFolderId: String, query: String?): c_2{
        return getPaywall.safeInvoke().flatMap { paywall ->
            fetchFilesWithProducts(archiveFolderId, query, paywall)
        }.g({
            errorSubject.onNext(BasicError(it))
        }) {
            pageSubject.setItems(it)
        }
    }

    /**
     * The request Single is only built here and is subscribed inside flatMapMaybe after the
     * paywall resolves; the returned Maybe completes empty when the response has no folder.
     */
    fun loadFolder(archiveFolderId: String): h_2<ArchiveItem> {
        val search = archiveService.getArchiveFolder(archiveFolderId)
        return loadItemForQuery(search, archiveFolderId)
    }

    /**
     * query is the cache key for the resolved item: the folder id from loadFolder or the tag from
     * loadTaggedItems.
     */
    private fun loadItemForQuery(search: t_2<ArchiveFolderResponse>, query: String): h_2<ArchiveItem> {
        return getPaywall.safeInvoke().flatMapMaybe { paywall ->
            searchArchiveItems(search, query, paywall)
        }
    }

    fun loadTaggedItems(tag: String): h_2<ArchiveItem>  {
        val search: t_2<ArchiveFolderResponse> = archiveService.getTaggedArchiveFolder(tag)
        return loadItemForQuery(search, tag)
    }

    /**
     * Results of the load methods arrive here rather than through their return values, which are
     * only Disposables.
     */
    fun observePages(): m_2<ListState<ArchiveItem>> {
        return pageSubject.observe()
    }

    fun observeErrors(): m_2<BasicError> {
        return errorSubject
    }

    /**
     * Owned products are fetched before the folder request because the mapper needs them to build
     * each item.
     */
    private fun fetchFolders(archiveFolderId: String, paywall: Paywall): t_2<List<ArchiveItem>> {
        return purserApi.ownedProducts().subscribeOn(a_2.io()).flatMap {
            fetchFoldersWithProducts(archiveFolderId, paywall, it)
        }
    }

    private fun fetchFilesWithProducts(archiveFolderId: String, query: String?, paywall: Paywall): t_2<List<ArchiveItem>> {
        return purserApi.ownedProducts().subscribeOn(a_2.io()).flatMap { products ->
            fetchArchiveFiles(archiveFolderId, query, paywall, products)
        }
    }

    /**
     * Order matters: the cursor is taken from the raw response before mapping, and the list is
     * cached only after mapping succeeds. On a failed request the cached list for the folder id is
     * returned, and the cursor stays as it was.
     */
    private fun fetchArchiveFiles(archiveFolderId: String, query: String?, paywall: Paywall, products: OwnedProductsDto): t_2<List<ArchiveItem>> {
        return archiveService.getArchiveFiles(archiveFolderId, query)
                .subscribeOn(a_2.io())
                .doOnSuccess { archiveFilesResponse ->
                    setNextPageCursor(archiveFilesResponse)
                }
                .map { archiveFilesResponse ->
                    mapFileItems(paywall, products, archiveFilesResponse)
                }
                .doOnSuccess { list -> storeFiles(archiveFolderId, list) }
                .onErrorReturn { cachedFilesOnError(archiveFolderId, it) }
    }

    /**
     * No cursor handling here; a failure of the request, the mapping or the cache write is
     * replaced by the cache entry under archiveFolderId.
     */
    private fun fetchFoldersWithProducts(archiveFolderId: String, paywall: Paywall, products: OwnedProductsDto): t_2<List<ArchiveItem>> {
        return archiveService.getArchiveFolders(archiveFolderId)
            .subscribeOn(a_2.io())
            .map {
                mapFolderItems(paywall, products, it)
            }
            .doOnSuccess { storeFolders(archiveFolderId, it) }
            .onErrorReturn { cachedFoldersOnError(archiveFolderId, it) }
    }

    /**
     * Returns the mapped page together with its meta so loadNextPage can hand meta.next to the
     * page store.
     */
    private fun fetchArchiveWithCursor(nextPageCursor: String, archiveFolderId: String, paywall: Paywall): t_2<Pair<List<ArchiveItem>, MetaPaginationDto?>> {
        return purserApi.ownedProducts().subscribeOn(a_2.io()).flatMap { products ->
            fetchNextPageWithProducts(nextPageCursor, paywall, archiveFolderId, products)
        }
    }

    /**
     * startLoading fires when the page request is subscribed, which is only after the paywall and
     * the owned products have resolved. The page is cached under the cursor string, and
     * cachedPageOnError reads back that same key.
     */
    private fun fetchNextPageWithProducts(nextPageCursor: String, paywall: Paywall, archiveFolderId: String, products: OwnedProductsDto): t_2<Pair<List<ArchiveItem>, MetaPaginationDto?>> =
        archiveService.getNextPage(nextPageCursor).subscribeOn(a_2.io())
            .doOnSubscribe { pageSubject.startLoading() }
            .map { archiveFilesResponse ->
                mapPage(paywall, products, archiveFilesResponse)
            }
            .doOnSuccess { storeNextPage(nextPageCursor, it) }
            .onErrorReturn { cachedPageOnError(nextPageCursor, it) }

    /**
     * Each resolve fetches the owned products again rather than reusing a list from another load.
     */
    private fun resolveItem(paywall: Paywall, folder: ArchiveFolderResponse): l_2<ArchiveItem> =
        purserApi.ownedProducts().subscribeOn(a_2.io()).flatMapMaybe { products ->
            resolveItemAsync(folder, paywall, products)
        }

    /**
     * A null meta or a null next is passed through unchanged, so the store then holds null as its
     * cursor.
     */
    private fun setNextPageCursor(archiveFilesResponse: ArchiveFilesResponse) {
        pageSubject.setNextPage(archiveFilesResponse.meta?.next)
    }

    private fun saveSearchItem(query: String, item: ArchiveItem) = archiveCache.saveItem(item, query)

    private fun storeFiles(archiveFolderId: String, archiveItems: List<ArchiveItem>) = archiveCache.saveItems(archiveItems, archiveFolderId)

    /**
     * The throwable is dropped, so downstream code cannot tell cached items from fresh ones.
     */
    private fun cachedFilesOnError(archiveFolderId: String, throwable: Throwable): List<ArchiveItem> {
        return archiveCache.loadItems(archiveFolderId)
    }

    private fun cachedFoldersOnError(archiveFolderId: String, throwable: Throwable): List<ArchiveItem>? {
        return archiveCache.loadItems(archiveFolderId)
    }

    private fun storeFolders(archiveFolderId: String, archiveItems: List<ArchiveItem>) = archiveCache.saveItems(archiveItems, archiveFolderId)

    private fun storeNextPage(nextPageCursor: String, archives: Pair<List<ArchiveItem>, MetaPaginationDto?>) = archiveCache.saveItems(archives.first, nextPageCursor)

    /**
     * The parameter receives the cursor, not a folder id; the meta half is always null, so a
     * cached page never yields a further cursor.
     */
    private fun cachedPageOnError(archiveFolderId: String, throwable: Throwable): Pair<List<ArchiveItem>, MetaPaginationDto?>? {
        return archiveCache.loadItems(archiveFolderId) to null
    }

    /**
     * Example: a response with null files and meta.next "c2" maps to an empty list paired with
     * that meta.
     */
    private fun mapPage(
        paywall: Paywall,
        products: OwnedProductsDto,
        archiveFilesResponse: ArchiveFilesResponse
    ): Pair<List<ArchiveItem>, MetaPaginationDto?> {
        val mapped = (archiveFilesResponse.files ?: emptyList()).map { dto ->
            archiveItemMapper.toArchiveItem(dto, paywall, products)
        }
        return mapped to archiveFilesResponse.meta
    }

    /**
     * The Single becomes a Maybe so an empty resolved item can end the chain; the item is saved
     * only when one is emitted.
     */
    private fun searchArchiveItems(search: t_2<ArchiveFolderResponse>, query: String, paywall: Paywall): l_2<ArchiveItem> {
        return search.subscribeOn(a_2.io())
            .toMaybe()
            .flatMap { folder ->
                resolveItem(paywall, folder)
            }
            .doOnSuccess { item -> saveSearchItem(query, item) }
    }

    /**
     * Maybe.fromCallable turns a null result from mapItemOrNull into an empty completion instead
     * of an error.
     */
    private fun resolveItemAsync(
        folder: ArchiveFolderResponse,
        paywall: Paywall,
        products: OwnedProductsDto
    ) = h_2.fromCallable { mapItemOrNull(folder, paywall, products) }

    private fun mapItemOrNull(
        folder: ArchiveFolderResponse,
        paywall: Paywall,
        products: OwnedProductsDto
    ): ArchiveItem? {
        return folder.folder?.let { archiveItemDto ->
            archiveItemMapper.toArchiveItem(archiveItemDto, paywall, products)
        }
    }

    /**
     * A null folders field maps to an empty list, so loadFolderItems then sets an empty page list.
     */
    private fun mapFolderItems(
        paywall: Paywall,
        products: OwnedProductsDto,
        folder: ArchiveFolderListDto
    ) = (folder.folders ?: emptyList()).map { it -> archiveItemMapper.toArchiveItem(it, paywall, products) }

    /**
     * Same null-to-empty rule as mapFolderItems, applied to the response's files.
     */
    private fun mapFileItems(paywall: Paywall, products: OwnedProductsDto, archiveFilesResponse: ArchiveFilesResponse) =
        (archiveFilesResponse.files ?: emptyList()).map { item -> archiveItemMapper.toArchiveItem(item, paywall,  products) }
}
