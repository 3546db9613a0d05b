/*
 * Base fragment for a mention search list. onViewCreated builds the adapter, sets up the
 * RecyclerView, reads the query and post id from the arguments and runs a first search. Each
 * search fetches on the io scheduler and delivers on the main thread, where the items replace the
 * adapter's list and the empty view is shown or hidden. Subscriptions are held in a composite that
 * is cleared when the view is destroyed.
 */
package mention

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import core.either.Either
import kotlinx.android.synthetic.main.fragment_atmention_newpost.*
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

abstract class MentionSearchFragment<T> : Fragment() {

    companion object {
        /**
         * The keys must match the ones read in onViewCreated. The query should keep its trigger
         * character, because search drops the first character.
         */
        fun createArgs(query: String, postId: Long): Bundle {
            return bundleOf(
                "query" to query,
                "post_id" to postId
            )
        }
    }

    lateinit var adapter: MentionAdapter<T>
    private var disposables = CompositeDisposable()
    var query: String = ""
        private set
    var postId: Long = 0L
        private set

    abstract fun createAdapter(): MentionAdapter<T>
    abstract fun fetchResults(query: String): Observable<Either<BasicError, List<T>>>
    abstract val emptyMessage: String

    /**
     * True once the view is made and the list can show results.
     */
    fun isReady(): Boolean = ::adapter.isInitialized && view != null

    fun search(search: String) {
        if (search.isEmpty()) return

        // Drop the leading trigger character
        query = search.substring(1)
        disposables.add(fetchResults(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { showResults(it) })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing stops pending fetches, so no result reaches recyclerView or emptyView once the
        // view is gone. A fresh composite serves the next view.
        disposables.clear()
        disposables = CompositeDisposable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_atmention_newpost, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = createAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        emptyView?.text = emptyMessage
        query = arguments?.getString("query").orEmpty()
        postId = arguments?.getLong("post_id") ?: 0L
        search(query)
    }

    private fun showResults(d: Either<BasicError, List<T>>) {
        // On an error the list and the empty view stay as they were.
        d.fold({ }, { showResults(it) })
    }

    private fun showResults(items: List<T>) {
        adapter.setItems(items)
        emptyView?.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }
}
