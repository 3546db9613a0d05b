/*
 * Loads two paged friend lists for a user, followed and following, each kept in its own page store
 * whose list stream callers observe. A first load fetches on an io thread, delivers on the main
 * thread and replaces the store's items; a next load requests with the store's saved query and
 * appends. Failures of either list, thrown or returned, go to one shared error subject rather than
 * into the list.
 */
package app.friends2

import io.reactivex.Observable as m_2
import io.reactivex.subjects.PublishSubject as b_2
import core.either.Either
import core.either.toBasicError
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.disposables.Disposables as d_2
import app.friends3.FriendMapper
import friends3.FriendsService
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendsDto
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FriendListRepositoryImpl(val friendsService: FriendsService) : FriendListRepository {

    private val friendListManager: EndlessManager<Friend> = PageListStore()
    private val followedListManager: EndlessManager<Friend> = PageListStore()
    private val followingListManager: EndlessManager<Friend> = PageListStore()

    /**
     * Reads the store's stream on each access; loadFollowed and loadNextFollowed are what push new
     * states into it.
     */
    override val followedFriends: m_2<ListState<Friend>> get() = followedListManager.publishList

    override fun loadFollowed(userId: Long) = loadFirstPage(friendsService.getFollowedUsers(userId), followedListManager)
    /**
     * With no query in the store, no request is made and an already disposed Disposable is
     * returned, so callers can handle it like any other.
     */
    override fun loadNextFollowed(): c_2 =
        followedListManager.query
            ?.let { query -> loadNextPage(friendsService.nextPage(query), followedListManager) }
            ?: d_2.disposed()

    /**
     * Shared by both lists; as a PublishSubject it gives each subscriber only the errors emitted
     * after it subscribes.
     */
    private val errorSubject = b_2.create<BasicError>()

    override val errors get() = errorSubject

    override val followingFriends: m_2<ListState<Friend>> get() = followingListManager.publishList

    override fun loadFollowing(userId: Long) = loadFirstPage(friendsService.getFollowingUsers(userId), followingListManager)
    override fun loadNextFollowing(): c_2 =
        followingListManager.query
            ?.let { query -> loadNextPage(friendsService.nextPage(query), followingListManager) }
            ?: d_2.disposed()

    /**
     * onErrorReturn turns a thrown request failure into a Left, so the subscribe lambda sees every
     * outcome and needs no onError handler.
     */
    private fun loadFirstPage(items: m_2<Either<BasicError, FriendsDto>>, listManager: EndlessManager<Friend>): c_2 = items
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .onErrorReturn(this::toErrorResult)
        .subscribe { applyFirstPage(listManager, it) }

    /**
     * The list shows as loading, with its items kept, as soon as the next-page request is
     * subscribed; appendItems then adds the new page after them.
     */
    private fun loadNextPage(items: m_2<Either<BasicError, FriendsDto>>, listManager: EndlessManager<Friend>): c_2 = items
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .doOnSubscribe { listManager.startLoading() }
        .onErrorReturn(this::toNextErrorResult)
        .subscribe { applyNextPage(listManager, it) }

    private fun toErrorResult(exception: Throwable): Either<BasicError, FriendsDto> {
        return Either.Left(exception.toBasicError())
    }

    /**
     * A Left goes to errorSubject and leaves the list untouched; a Right replaces the list with
     * the mapped users, dropping any the mapper returns null for, and passes meta.next, or null
     * when meta is missing, as the next-page key.
     */
    private fun applyFirstPage(listManager: EndlessManager<Friend>, result: Either<BasicError, FriendsDto>) {
        result.fold(
            { error -> errorSubject.onNext(error) },
            { response -> listManager.refreshItems(
                response.users.mapNotNull { FriendMapper.toFriend(it) },
                response.meta?.next
            ) }
        )
    }

    private fun toNextErrorResult(exception: Throwable): Either<BasicError, FriendsDto> {
        return Either.Left(exception.toBasicError())
    }

    /**
     * Same handling as applyFirstPage, except that a Right is added with appendItems rather than
     * replacing the list.
     */
    private fun applyNextPage(listManager: EndlessManager<Friend>, result: Either<BasicError, FriendsDto>) {
        result.fold(
            { error -> errorSubject.onNext(error) },
            { response -> listManager.appendItems(
                response.users.mapNotNull { FriendMapper.toFriend(it) },
                response.meta?.next
            ) }
        )
    }

}
