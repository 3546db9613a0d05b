/*
 * Holds the feed list and load state that the UI observes, and keeps them in step with a posts
 * repository. subscribeToPosts listens to the repository's post stream and triggers a refresh; the
 * load methods only start repository work, and the resulting lists reach postItems through that
 * stream. loadState gates paging: loadNextPage runs only while the state is NONE, and each
 * refreshed list resets it to NONE. Every subscription goes into compositeDisposable and delivers
 * its results on the main thread, where the LiveData values are set.
 */
package app.feed

import android.app.Application
import android.util.Log

import androidx.lifecycle.MutableLiveData

import haptics.HapticFeedback

import app.wall.CommentBinder
import app.wall.WallFeedController
import app.wall.WallPostViewModel

import app.feed2.FeedItem

import app.messages.MessagePoster

import app.pagelist.ListState

import app.posts2.PostApi
import app.posts2.WallPost

import app.wall3.LoadState

import app.loading.LoadingWidgetViewModel as LoadingViewModel

import billing5.PaywallSource
import billing5.safeInvoke

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import uk.co.valroro.analytics.FeedType
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType

/**
 * ViewModel responsible for managing wall post data for supplied subscription (group or account etc)
 *
 */
class PostsSubViewModel(private val postsRepository: PostApi,
                        private val groupKey: String,
                        private val hepticClient: HapticFeedback,
                        private val feedController: WallFeedController,
                        private val pageSize: Int,
                        private val pageNumber: Int,
                        private var group: Group?,
                        private val messagePipe: MessagePoster,
                        private val readOnly: Boolean,
                        private val paywallGetter: PaywallSource,
                        private val application: Application) {

    /**
     * Collects every Rx subscription started here, so disposing it once stops all pending loads
     * and stream updates.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Read through currentPosts, which treats a null value as an empty list.
     */
    val postItems: MutableLiveData<List<FeedItem>> = MutableLiveData()
    /**
     * Starts null, so loadNextPage does nothing until some call has set a state.
     */
    val loadState: MutableLiveData<LoadState> = MutableLiveData()

    /**
     * Applies the plans only to WallItems present when the fetch completes; view models built
     * later by showPosts do not get them from this call.
     */
    fun loadPaywall(hasPurchased: Boolean) {
        val paywallDisposable = paywallGetter
                .safeInvoke()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ paywall ->
                    currentPosts.filterIsInstance<FeedItem.WallItem>()
                            .forEach { it.viewModel().updatePaywallPlans(hasPurchased, paywall.plans) }
                }, {
                    // On failure the posts keep whatever plans they already had.
                    Log.e("PostsSubVM", "Failed to access paywall plans", it)
                })

        compositeDisposable.add(paywallDisposable)
    }

    fun subscribeToPosts() {
        //subscribe for news feed changes
        val postsSubscription = postsRepository.getPostsStream()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only Refreshing states are used; each one replaces the whole list, which
                    // also drops a LoadingItem added by loadNextPage, and setting NONE allows
                    // paging again.
                    if (it is ListState.Refreshing) {
                        showPosts(it)
                        setLoadState(LoadState.NONE)
                    }
                }, {
                    // An Rx error ends this subscription, so no further lists arrive unless
                    // subscribeToPosts is called again.
                    messagePipe.postException(it)
                    setLoadState(LoadState.NONE)
                })
        compositeDisposable.add(postsSubscription)

        //call refresh posts and:
        // check for errors
        val refreshSubscription = postsRepository.refreshFeed()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    messagePipe.postError(it)
                    setLoadState(LoadState.NONE)
                }, { messagePipe.postError(BasicError(it)) })
        compositeDisposable.add(refreshSubscription)
    }


    /**
     * Builds a new view model for every raw post, so per-item state such as paywall plans is not
     * carried over; three raw posts give three WallItems in the same order.
     */
    private fun showPosts(state: ListState.Refreshing<WallPost>) {
        postItems.value = state.items.map { postRaw ->
            val post = FeedItem.WallItem(WallPostViewModel(postRaw.id, postRaw.metadata.sponsored, hepticClient, feedController, application))
            bindPost(post.viewModel(), postRaw)
            post
        }.toMutableList()
    }

    /**
     * Rebinds the matching view model in place; an unknown id does nothing, and postItems is not
     * reassigned, so the change reaches the UI only through that view model.
     */
    fun updatePost(postId: String, postRaw: WallPost) {
        val post = currentPosts.filterIsInstance<FeedItem.WallItem>().find { it.id == postId }
        post?.viewModel()?.let{bindPost(it, postRaw)}
    }

    /**
     * Actions are disabled whenever shouldShowAll is true.
     */
    private fun bindPost(viewModel: WallPostViewModel, postRaw: WallPost) {
        CommentBinder.bind(viewModel = viewModel,
                pageSize = pageSize,
                post = postRaw,
                pageNumber = pageNumber,
                disableActions = shouldShowAll(),
                hasMultipleImages = false)
    }

    /**
     * A missing group counts as a plain group feed.
     */
    private fun getFeedType(): FeedType {
        val group = group ?: return FeedType.group
        return if (group.isHashtagGroup) FeedType.hashtag else FeedType.group
    }

    /**
     * Results arrive through the posts stream; unlike loadGroupPosts, this leaves loadState
     * unchanged.
     */
    fun loadUserPosts(userId: String, page: Int) {
        val searchSubscription = postsRepository.getPosts(userId, page)
        compositeDisposable.add(searchSubscription)
    }

    /**
     * The branch is picked in order: hashtag (decided by the constructor's groupKey, not the
     * passed group), then onefeed, then a keyed search. For example, a non-hashtag groupKey,
     * isOnefeed false and key "abc" calls searchPosts("abc", sortType.value, "", page). A null key
     * ends at once with NONE, and the stored group feeds later shouldShowAll checks.
     */
    fun loadGroupPosts(sortType: SortType, page: Int, group: Group) {
        val postKey = group.key

        this.group = group
        setLoadState(LoadState.LOADING)

        if (Group.isHashtagKey(groupKey)) {
            if (postKey == null) {
                setLoadState(LoadState.NONE)
            } else {
                //search posts by hashtag
                val searchSubscription = postsRepository.getPostsWithHashtag(postKey)
                compositeDisposable.add(searchSubscription)
            }
        } else if (group.isOnefeed) {
            //search posts on onefeed global group
            val searchSubscription = postsRepository.getOneFeed()
            compositeDisposable.add(searchSubscription)
        } else if (postKey == null) {
            setLoadState(LoadState.NONE)
        } else {
            //search posts in group
            val searchSubscription = postsRepository.searchPosts(postKey, sortType.value, "", page)
            compositeDisposable.add(searchSubscription)
        }
    }

    /**
     * The NONE check stops overlapping page loads.
     */
    fun loadNextPage() {
        if (loadState.value === LoadState.NONE && postsRepository.isAvailable()) {
            setLoadState(LoadState.LOADING_NEXT_PAGE)

            // clearPostCache requests the next page, which the posts stream then adds.
            postsRepository.clearPostCache()

            //add loading indicator as the last list element
            val newPostLists = currentPosts.filter { it !is FeedItem.LoadingItem }
                    .toMutableList()
            // Removing the old indicator first keeps at most one LoadingItem, always last: [A, B,
            // Loading] becomes [A, B, new Loading].
            newPostLists.add(FeedItem.LoadingItem(LoadingViewModel()))
            setPosts(newPostLists)

        }
    }

    /**
     * Fetches only when the id is already listed; the id must parse as a Long, or toLong throws.
     */
    fun loadPostDetail(postId: String) {
        val post = currentPosts.find { it.id == postId }
        post?.let {
            postsRepository.getPostById(postId.toLong())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // A left result is reported as an error, and a right result rebinds the
                        // post through updatePost.
                        it.fold({ messagePipe.postError(it) }, { updatePost(postId, it) })
                    }, { messagePipe.postException(it) })
                    .also { compositeDisposable.add(it) }
        }
    }

    /**
     * Only WallItems can match; if none does, post is null and the list keeps all its items.
     */
    fun removePost(postId: String) {
        val post = currentPosts.filterIsInstance<FeedItem.WallItem>().find { it.id == postId }
        setPosts(currentPosts.filterNot { it == post })
    }

    /**
     * False when no group is set.
     */
    fun isPrivateGroup() = group?.isOnefeed ?: false


    //////////////////////////////////
    //Collections needed for UI
    private val currentPosts: List<FeedItem>
        get() = postItems.value ?: emptyList()

    /**
     * LiveData requires value to be assigned on the main thread.
     */
    private fun setPosts(posts: List<FeedItem>) {
        postItems.value = posts
    }

    private fun setLoadState(loadState: LoadState) {
        this.loadState.value = loadState
    }

    /**
     * The result is passed to bindPost as disableActions: onefeed groups, hashtag feeds and
     * read-only instances all disable post actions.
     */
    private fun shouldShowAll(): Boolean {
        return isPrivateGroup() || getFeedType() === FeedType.hashtag || readOnly
    }

}
