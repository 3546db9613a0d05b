package app.archive

import android.app.Application
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import archive.ArchiveItem
import af.g
import be.h_2
import be.l_2
import be.m_2
import be.t_2
import bf.a_2
import billing5.Paywall
import billing5.PaywallSource
import billing5.safeInvoke
import cf.b_2
import fe.c_2
import fe.d_2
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
    private val archiveService = retrofit.create(ArchiveServiceRetrofit::class.java)
    private val purserApi = retrofit.create(PurserApi::class.java)
    private val pageSubject: EndlessManager<ArchiveItem> = PageListStore()
    private val errorSubject = b_2.N0<BasicError>()

    private val archiveCache = ArchiveCache(application)

    /**
     * Loads the paywall, then owned products, then the folder list, and replaces the whole page
     * list; failures go to the error stream instead of the returned completion.
     */
    fun loadFolderItems(archiveFolderId: String): c_2{
        return getPaywall.safeInvoke().l { paywall ->
            fetchFolders(archiveFolderId, paywall)
        }.g({
            errorSubject.e(BasicError(it))
        }) {
            pageSubject.set(it)
        }
    }

    fun loadNextPage(archiveFolderId: String): c_2{
        // Without a next page cursor there is nothing to load.
        return pageSubject.nextPage()?.takeUnless(String::isBlank)?.let { nextPageCursor ->

            getPaywall.safeInvoke().l { paywall ->
                fetchArchiveWithCursor(nextPageCursor, archiveFolderId, paywall)
            }.g({
                errorSubject.e(BasicError(it))
            }) { (archives, meta) ->
                pageSubject.appendPage(archives, meta?.next)
            }
        } ?: d_2.a()
    }

    /**
     * Same flow as loadFolderItems but for files, and it also resets the next-page cursor from the
     * response meta.
     */
    fun loadArchiveFiles(archiveFolderId: String, query: String?): c_2{
        return getPaywall.safeInvoke().l { paywall ->
            fetchFilesWithProducts(archiveFolderId, query, paywall)
        }.g({
            errorSubject.e(BasicError(it))
        }) {
            pageSubject.set(it)
        }
    }

    fun loadFolder(archiveFolderId: String): h_2<ArchiveItem> {
        val search = archiveService.getArchiveFolder(archiveFolderId)
        return loadItemForQuery(search, archiveFolderId)
    }

    private fun loadItemForQuery(search: t_2<ArchiveFolderResponse>, query: String): h_2<ArchiveItem> {
        return getPaywall.safeInvoke().n { paywall ->
            searchArchiveItems(search, query, paywall)
        }
    }

    fun loadTaggedItems(tag: String): h_2<ArchiveItem>  {
        val search: t_2<ArchiveFolderResponse> = archiveService.getTaggedArchiveFolder(tag)
        return loadItemForQuery(search, tag)
    }

    fun observePages(): m_2<ListState<ArchiveItem>> {
        return pageSubject.observe()
    }

    fun observeErrors(): m_2<BasicError> {
        return errorSubject
    }

    /**
     * Owned products are fetched on every load so each item's access is mapped against current
     * ownership.
     */
    private fun fetchFolders(archiveFolderId: String, paywall: Paywall): t_2<List<ArchiveItem>> {
        return purserApi.ownedProducts().z(a_2.c()).l {
            fetchFoldersWithProducts(archiveFolderId, paywall, it)
        }
    }

    private fun fetchFilesWithProducts(archiveFolderId: String, query: String?, paywall: Paywall): t_2<List<ArchiveItem>> {
        return purserApi.ownedProducts().z(a_2.c()).l { products ->
            fetchArchiveFiles(archiveFolderId, query, paywall, products)
        }
    }

    /**
     * The next-page cursor is updated from the raw response before mapping, so a later mapping
     * failure still leaves the new cursor in place.
     */
    private fun fetchArchiveFiles(archiveFolderId: String, query: String?, paywall: Paywall, products: OwnedProductsDto): t_2<List<ArchiveItem>> {
        return archiveService.getArchiveFiles(archiveFolderId, query)
                .z(a_2.c())
                .i { archiveFilesResponse ->
                    setNextPageCursor(archiveFilesResponse)
                }
                .s { archiveFilesResponse ->
                    mapFileItems(paywall, products, archiveFilesResponse)
                }
                .i { list -> storeFiles(archiveFolderId, list) }
                .v { cachedFilesOnError(archiveFolderId, it) }
    }

    private fun fetchFoldersWithProducts(archiveFolderId: String, paywall: Paywall, products: OwnedProductsDto): t_2<List<ArchiveItem>> {
        return archiveService.getArchiveFolders(archiveFolderId)
            .z(a_2.c())
            .s {
                mapFolderItems(paywall, products, it)
            }
            .i { storeFolders(archiveFolderId, it) }
            .v{ cachedFoldersOnError(archiveFolderId, it) }
    }

    private fun fetchArchiveWithCursor(nextPageCursor: String, archiveFolderId: String, paywall: Paywall): t_2<Pair<List<ArchiveItem>, MetaPaginationDto?>> {
        return purserApi.ownedProducts().z(a_2.c()).l { products ->
            fetchNextPageWithProducts(nextPageCursor, paywall, archiveFolderId, products)
        }
    }

    /**
     * The loading state is set on subscription, before the request runs, and only for next-page
     * loads; first loads go through set directly.
     */
    private fun fetchNextPageWithProducts(nextPageCursor: String, paywall: Paywall, archiveFolderId: String, products: OwnedProductsDto): t_2<Pair<List<ArchiveItem>, MetaPaginationDto?>> =
        archiveService.getNextPage(nextPageCursor).z(a_2.c())
            .h { pageSubject.startLoading() }
            .s { archiveFilesResponse ->
                mapPage(paywall, products, archiveFilesResponse)
            }
            .i { storeNextPage(nextPageCursor, it) }
            .v { cachedPageOnError(archiveFolderId, it) }

    private fun resolveItem(paywall: Paywall, folder: ArchiveFolderResponse): l_2<ArchiveItem> =
        purserApi.ownedProducts().z(a_2.c()).n { products ->
            resolveItemAsync(folder, paywall, products)
        }

    private fun setNextPageCursor(archiveFilesResponse: ArchiveFilesResponse) {
        pageSubject.updateNextPage(archiveFilesResponse.meta?.next)
    }

    private fun saveSearchItem(query: String, item: ArchiveItem) = archiveCache.saveItem(item, query)

    private fun storeFiles(archiveFolderId: String, archiveItems: List<ArchiveItem>) = archiveCache.saveItems(archiveItems, archiveFolderId)

    private fun cachedFilesOnError(archiveFolderId: String, throwable: Throwable): List<ArchiveItem> {
        return archiveCache.loadItems(archiveFolderId)
    }

    private fun cachedFoldersOnError(archiveFolderId: String, throwable: Throwable): List<ArchiveItem>? {
        return archiveCache.loadItems(archiveFolderId)
    }

    private fun storeFolders(archiveFolderId: String, archiveItems: List<ArchiveItem>) = archiveCache.saveItems(archiveItems, archiveFolderId)

    /**
     * Only the items are stored; the pagination meta is not cached.
     */
    private fun storeNextPage(nextPageCursor: String, archives: Pair<List<ArchiveItem>, MetaPaginationDto?>) = archiveCache.saveItems(archives.first, nextPageCursor)

    /**
     * On a failed page fetch the cached items come back with no pagination meta, so the appended
     * page carries a null next cursor and further paging stops.
     */
    private fun cachedPageOnError(archiveFolderId: String, throwable: Throwable): Pair<List<ArchiveItem>, MetaPaginationDto?>? {
        return archiveCache.loadItems(archiveFolderId) to null
    }

    private fun mapPage(
        paywall: Paywall,
        products: OwnedProductsDto,
        archiveFilesResponse: ArchiveFilesResponse
    ): Pair<List<ArchiveItem>, MetaPaginationDto?> {
        // A missing files list gives an empty page while still passing the meta through.
        val mapped = (archiveFilesResponse.files ?: emptyList()).map { dto ->
            archiveItemMapper.toArchiveItem(dto, paywall, products)
        }
        return mapped to archiveFilesResponse.meta
    }

    /**
     * Each resolved item is cached under the query string, which is a folder id or a tag depending
     * on the caller.
     */
    private fun searchArchiveItems(search: t_2<ArchiveFolderResponse>, query: String, paywall: Paywall): l_2<ArchiveItem> {
        return search.z(a_2.c())
            .C()
            .i { folder ->
                resolveItem(paywall, folder)
            }
            .f { item -> saveSearchItem(query, item) }
    }

    private fun resolveItemAsync(
        folder: ArchiveFolderResponse,
        paywall: Paywall,
        products: OwnedProductsDto
    ) = h_2.l { mapItemOrNull(folder, paywall, products) }

    /**
     * A response without a folder maps to null, so resolveItemAsync completes empty for it.
     */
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
     * A missing folders list maps to an empty list rather than failing.
     */
    private fun mapFolderItems(
        paywall: Paywall,
        products: OwnedProductsDto,
        folder: ArchiveFolderListDto
    ) = (folder.folders ?: emptyList()).map { it -> archiveItemMapper.toArchiveItem(it, paywall, products) }

    private fun mapFileItems(paywall: Paywall, products: OwnedProductsDto, archiveFilesResponse: ArchiveFilesResponse) =
        (archiveFilesResponse.files ?: emptyList()).map { item -> archiveItemMapper.toArchiveItem(item, paywall,  products) }
}
