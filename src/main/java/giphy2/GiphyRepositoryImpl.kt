/*
 * Fetches trending or search pages of GIFs from GiphyService on the io scheduler and pushes the
 * mapped results into one paged store that observers read through observeResults. A first-page
 * call starts at offset 0 and replaces the stored items. A next-page call uses the current item
 * count as its offset and appends. Because trending and search share the store, starting either
 * one replaces whatever the other loaded. Any error, including a Left result, becomes an empty
 * list: on a first page this clears the list, and on a next page it appends nothing.
 */
package giphy2

import io.reactivex.disposables.Disposable
import core.either.Either
import core.either.rightOrNull
import app.giphy.GiphyService
import app.pagelist.ListState
import app.pagelist.EndlessManager as PageListManager
import app.pagelist.PageListStore
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as Schedulers2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult
import uk.co.valroro.disciple.core.service.giphy.dto.GiphySearchResultDto

class GiphyRepositoryImpl(
        private val service: GiphyService
) : GiphyRepository {

    /**
     * Holds the query of the last successful search and is reused by loadNextSearchPage.
     */
    private var currentQuery: String? = null

    /**
     * Every request writes into this store, so the last first-page call decides what the list
     * holds.
     */
    private val gifStore: PageListManager<GifResult> = PageListStore()

    override fun observeResults(): Observable<ListState<GifResult>> =
        gifStore.publishList

    override fun searchGifs(query: String, key: String): Disposable {
        // The map runs after observeOn, so both the DTO mapping and the store update happen on the
        // main thread.
        return service.search(query, 0, key)
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { result -> mapNewSearchResults(query, result) }
                .onErrorReturn { emptyOnError(it) }
                .subscribe { replaceSearchResults(it) }
    }

    private fun mapNewSearchResults(query: String, result: Either<BasicError, GiphySearchResultDto>): List<GifResult> {
        // A Left result throws here. The error becomes an empty list before the subscribe.
        val dto = result.rightOrNull()!!
        // Assigned only after the result proved to be Right, so a failed search keeps the previous
        // query.
        currentQuery = query

        return GiphyMapper.mapSearchResult(dto)
    }

    private fun replaceSearchResults(list: List<GifResult>) {
        gifStore.setItems(list)
    }

    override fun loadNextSearchPage(key: String): Disposable {
        // The offset is the number of items already held. For example, with 25 items stored the
        // next request starts at offset 25, and an empty store gives 0.
        val offset = gifStore.list.value?.items?.size ?: 0
        // currentQuery is set only by a successful searchGifs, so one must have finished before
        // this call. Otherwise the !! throws here, synchronously and outside the Rx chain, where
        // onErrorReturn cannot catch it.
        return service.search(currentQuery!!, offset, key)
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { mapSearchPage(it) }
                .onErrorReturn { emptyOnError(it) }
                .subscribe { appendSearchPage(it) }
    }

    private fun mapSearchPage(result: Either<BasicError, GiphySearchResultDto>): List<GifResult> {
        return GiphyMapper.mapSearchResult(result.rightOrNull()!!)
    }

    private fun appendSearchPage(list: List<GifResult>) {
        gifStore.appendItems(list, null)
    }

    override fun trending(key: String): Disposable =
            service.trending(0, key)
                    .subscribeOn(Schedulers2.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { mapTrendingFirstPage(it) }
                    .onErrorReturn { emptyOnError(it) }
                    .subscribe { replaceTrendingGifs(it) }

    private fun mapTrendingFirstPage(result: Either<BasicError, GiphySearchResultDto>): List<GifResult> {
        return GiphyMapper.mapSearchResult(result.rightOrNull()!!)
    }

    private fun replaceTrendingGifs(list: List<GifResult>) {
        gifStore.setItems(list)
    }

    override fun loadNextTrendingPage(key: String): Disposable {
        val offset = gifStore.list.value?.items?.size ?: 0
        return service.trending(offset, key)
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { mapTrendingPage(it) }
                .onErrorReturn { emptyOnError(it) }
                .subscribe { appendTrendingPage(it) }
    }

    private fun mapTrendingPage(result: Either<BasicError, GiphySearchResultDto>): List<GifResult> {
        return GiphyMapper.mapSearchResult(result.rightOrNull()!!)
    }

    private fun appendTrendingPage(list: List<GifResult>) {
        gifStore.appendItems(list, null)
    }

    /**
     * The throwable is dropped, and subscribers see only an empty list with no error detail.
     */
    private fun emptyOnError(it: Throwable): List<GifResult> {
        return emptyList()
    }
}
