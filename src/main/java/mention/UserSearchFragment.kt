/*
 * User search list for mentions: results come from the repository's user search for the query and
 * the post id as a string. Each friend is shown through a FriendAdapter, and a tap reports the
 * friend and the query to onItemClick.
 */
package mention

import io.reactivex.Observable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import core.either.Either
import javax.inject.Inject
import mentions.MentionsRepository
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class UserSearchFragment : UserSearchListFragment<Friend>() {


    @Inject
    lateinit var mentionsRepository: MentionsRepository

    // Does nothing until a listener is set
    var onItemClick : (Friend, String) -> Unit = { _, _ -> }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.empty_view)?.text= requireActivity().getText(R.string.no_users_found)
    }

    override fun fetchResults(query: String): Observable<Either<BasicError, List<Friend>>> {
        return mentionsRepository.searchUsers(query, postId.toString())
    }

    override fun createAdapter(): FriendAdapter {
        // The lambda reads onItemClick at tap time, so a listener set after the adapter is made
        // still receives clicks.
        return FriendAdapter { item -> onItemClick(item, query) }
    }

    override val emptyMessage: String
        get() = getString(R.string.no_users_found)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
