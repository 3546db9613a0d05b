/*
 * Loads pages of archive files and turns them into ArchiveItem lists. Each load fetches the
 * paywall, then the owned products, then the requested page, all subscribed on the io scheduler.
 * search and loadNextPage build the page request and hand it to withPaywall, which chains
 * fetchWithPaywall and loadPageWithOwnedProducts, and buildPage maps the response. A failure at
 * any step ends the returned Single with that error.
 */
package app.archive

import archive.ArchiveItem
import io.reactivex.Single as t_2
import io.reactivex.schedulers.Schedulers
import billing5.Paywall
import billing5.PaywallSource
import billing5.safeInvoke
import retrofit2.Retrofit as u_2
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import uk.co.valroro.feature.archive.data.ArchiveServiceRetrofit
import uk.co.valroro.feature.archive.data.PurserApi

class ArchiveRepository2(
    retrofit: u_2,
    private val archiveItemMapper: ArchiveItemMapper,
    private val getPaywall: PaywallSource
) {
    private val archiveService: ArchiveServiceRetrofit = retrofit.create(ArchiveServiceRetrofit::class.java)
    private val purserApi: PurserApi = retrofit.create(PurserApi::class.java)
    
    companion object {
        // The page request is subscribed only once owned products have arrived, so the three calls
        // run one after another rather than in parallel.
        private fun loadPageWithOwnedProducts(
            request: t_2<ArchiveFilesResponse>,
            repo: ArchiveRepository2,
            paywall: Paywall,
            ownedProducts: OwnedProductsDto
        ): t_2<Result> = request.subscribeOn(Schedulers.io())
            .map { response -> repo.buildPage(paywall, ownedProducts, response) }

        private fun ArchiveRepository2.buildPage(
            paywall: Paywall,
            ownedProducts: OwnedProductsDto,
            response: ArchiveFilesResponse
        ): Result {
            // A missing meta block gives a null next URL, which loadNextPage treats as the end of
            // the list.
            val nextPageUrl = response.meta?.next
            return Result(
                items = response.files
                    .orEmpty()
                    .map { item -> archiveItemMapper.toArchiveItem(item, paywall, ownedProducts) },
                nextPageUrl = nextPageUrl
            )
        }

        private fun fetchWithPaywall(
            repo: ArchiveRepository2,
            request: t_2<ArchiveFilesResponse>,
            paywall: Paywall
        ): t_2<Result> = repo
                .purserApi
                .ownedProducts()
                .subscribeOn(Schedulers.io())
                .flatMap { owned -> loadPageWithOwnedProducts(request, repo, paywall, owned) }
    }
    
    data class Result(
        val items: List<ArchiveItem> = emptyList(),
        val nextPageUrl: String? = null
    )
    
    fun search(query: String) = withPaywall(archiveService.archiveSearch(query))
    
    /**
     * A null, empty or blank URL such as "   " returns an empty Result at once, with no network
     * call.
     */
    fun loadNextPage(nextPageUrl: String?) = if (nextPageUrl == null || nextPageUrl.isBlank()) {
        t_2.just(Result())
    } else {
        withPaywall(archiveService.getNextPage(nextPageUrl))
    }
    
    fun withPaywall(request: t_2<ArchiveFilesResponse>) = getPaywall
            .safeInvoke()
            .subscribeOn(Schedulers.io())
            .flatMap { fetchWithPaywall(this, request, it) }
}
