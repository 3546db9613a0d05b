/*
 * Exposes two paged friend lists, followed and following, as observable list states with one
 * shared error stream, and load calls that return a Disposable for the started request.
 */
package app.friends2

import io.reactivex.Observable as m_2
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.disposables.Disposable as c_2
import app.pagelist.ListState
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface FriendListRepository {

    val followedFriends: m_2<ListState<Friend>>

    val errors: b_2<BasicError>

    fun loadFollowed(userId: Long): c_2

    fun loadNextFollowed(): c_2

    val followingFriends: m_2<ListState<Friend>>

    fun loadFollowing(userId: Long): c_2

    fun loadNextFollowing(): c_2

}
