/*
 * Drives a GIF list. search or loadTrending starts a listing through the repository and records
 * which next-page call to use. Results never come back from those calls directly; they arrive only
 * through the repository's observeResults stream, which is posted to LiveData. Every subscription
 * is held in one CompositeDisposable that is cleared with the ViewModel.
 */
package giphy3

import io.reactivex.disposables.CompositeDisposable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.pagelist.ListState
import giphy2.GiphyRepository
import uk.co.valroro.disciple.core.repository.giphy.model.GifResult

public class GiphyViewModel(private val repository: GiphyRepository) : ViewModel() {
    private val disposables: CompositeDisposable = CompositeDisposable()

    public val results: MutableLiveData<ListState<GifResult>> = MutableLiveData()

    // Loads the next page of whichever listing was started last
    private var nextPage: () -> Unit = {  }

    public fun search(query: String): Unit {
        nextPage = { -> searchNextPage() }
        disposables.add(repository.searchGifs(query = query, key = "YOUR_GIPHY_API_KEY"))
    }

    public fun loadTrending(): Unit {
        nextPage = { -> trendingNextPage() }
        disposables.add(repository.trending(key = "YOUR_GIPHY_API_KEY"))
    }

    public fun trendingNextPage(): Unit {
        disposables.add(repository.loadNextTrendingPage(key = "YOUR_GIPHY_API_KEY"))
    }

    public fun searchNextPage(): Unit {
        disposables.add(repository.loadNextSearchPage(key = "YOUR_GIPHY_API_KEY"))
    }

    public fun loadNextPage(): Unit {
        // Does nothing until search or loadTrending has run, because nextPage starts as an empty
        // lambda.
        nextPage.invoke()
    }

    public override fun onCleared(): Unit {
        disposables.clear()
    }

    init {
        // postValue is used because the stream may emit off the main thread.
        disposables.add(repository.observeResults().subscribe { results.postValue(it) })
    }
}
