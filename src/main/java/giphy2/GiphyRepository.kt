package giphy2

import io.reactivex.disposables.Disposable
import app.pagelist.ListState
import io.reactivex.Observable
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

interface GiphyRepository {
    fun observeResults(): Observable<ListState<GifResult>>

    /**
     * Appends the next trending page, using the number of items already loaded as the offset.
     */
    fun loadNextTrendingPage(key: String): Disposable

    fun trending(key: String): Disposable

    /**
     * @param query the text to match against
     */
    fun searchGifs(query: String, key: String): Disposable

    /**
     * Perform search for new page.
     */
    fun loadNextSearchPage(key: String): Disposable

}
