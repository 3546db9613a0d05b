/*
 * Hashtag search list: results come from the injected repository's hashtag search for the query,
 * and each hit is shown through a HashtagAdapter. A tap is passed to onItemClick together with the
 * search query.
 */
package mention

import io.reactivex.Observable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import core.either.Either
import javax.inject.Inject
import mentions.MentionsRepository
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.mentions.model.HashtagSearchItem
import uk.co.valroro.odins.R

class HashtagSearchFragment : SearchListFragment<HashtagSearchItem>() {

    @Inject lateinit var mentionsRepository: MentionsRepository
    // Does nothing until a listener is set
    var onItemClick: (HashtagSearchItem, String) -> Unit = { _, _ -> }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after super.onViewCreated, so this text replaces any empty text set during
        // that call.
        view.findViewById<TextView>(R.id.empty_view)?.text = requireActivity().getString(R.string.no_hashtags_found)
    }

    override fun fetchResults(query: String): Observable<Either<BasicError, List<HashtagSearchItem>>> {
        return mentionsRepository.searchHashtags(query)
    }

    override fun createAdapter(): HashtagAdapter {
        // The lambda reads onItemClick and query at tap time, so a listener set after the adapter
        // is made still gets the click, along with the latest query.
        return HashtagAdapter { item -> onItemClick(item, query) }
    }

    override val emptyMessage: String
        get() = getString(R.string.no_users_found)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
