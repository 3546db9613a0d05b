/*
 * Fetches posts from the service, adds the user's likes, poll votes, paywall state and author
 * badges, and delivers them either to paged list stores or as single-post results wrapped in
 * Either. Feed requests go through buildFeed, which chains applyLikes, applyPollVotes, paywall
 * conversion and loadBadges, turns a thrown error into a Left, and passes the page to
 * subscribeToPosts; that method sends errors to errorSubject and writes posts to a PageListStore.
 * Every feed method except startPartialWallFeed writes to the one shared main store, whose list
 * and errors are exposed by getPostsStream and refreshFeed. Single-post paths go through
 * applyPostStates, which also puts the post in postsCache.
 */
package app.posts2

import billing5.Paywall
import billing5.PaywallSource
import billing5.safeInvoke
import app.cache.PostCache
import postmodel.CommentThread
import core.either.Either
import core.either.flatMap
import core.either.mapRight
import core.either.toBasicError
import core.either.unwrapOrThrow
import events.CommentEvent
import events.EventBus
import app.posts.mapper.PostMapper
import app.posts.mapper.PostMapper2
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import app.posts.service.PostService
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostBadgeDto
import uk.co.valroro.disciple.core.service.posts.dto.PostBadgesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.ObservableSource
import io.reactivex.SingleSource

class PostsRepository(
    private val postsService: PostService,
    private val postsCache: PostCache,
    private val discipleEventBus: EventBus,
    private val postUploadedRepository: MessagingRepository,
    private val getPaywall: PaywallSource,
    private val wallPostConverter: PostMapper2,
    private val postsConverter: PostMapper
) : PostApi {

    /**
     * Runs the same enrichment as fetchPost, so the returned post is also written to postsCache.
     */
    override fun updatePost(post: PostDto, paywall: Paywall): Single<WallPost> =
        applyPostStates(post, paywall)

    /**
     * Main paged list, shared by getPosts, searchPosts, getOneFeed, getPostsWithHashtag and
     * next-page loads; startPartialWallFeed copies its result here once its limit is met.
     */
    private val endlessManager = PageListStore<WallPost>()
    /**
     * Receives the Left of every feed load, including next-page and partial-wall loads, and is
     * exposed through refreshFeed.
     */
    private val errorSubject = PublishSubject.create<BasicError>()

    /**
     * A failed delete is passed on as the Left; on success the post is fetched again, so the
     * caller gets its refreshed state rather than a locally edited copy.
     */
    override fun unlikePost(postId: String): Observable<Either<BasicError, WallPost>> =
        postsService.deleteLike(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { result -> toPostAfterUnlike(postId, result) }

    /**
     * Same as unlikePost: a Left is passed through, a Right triggers fetchPost for the updated
     * post.
     */
    override fun likePost(postId: String): Observable<Either<BasicError, WallPost>> =
        postsService.createLike(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { result -> toPostAfterLike(postId, result) }

    override fun createShareLink(postId: String): Observable<Either<BasicError, ShareLink>> =
        postsService.getShareLink(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { toShareLinkResult(it) }

    override fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, String>> =
        postsService.deletePostNotificationBlock(postId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { toDeleteNotificationBlockResult(postId, it) }

    /**
     * since is handed straight to the service; the page replaces the main list's items because
     * appendNextPage is false.
     */
    override fun getPosts(userId: String, since: Int?): Disposable =
        buildFeed(postsService.getPostsPage(userId, since), false)

    override fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, String>> =
        postsService.createPostNotificationBlock(postId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { toCreateNotificationBlockResult(postId, it) }

    override fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, Boolean>> =
        postsService.getPostNotificationBlock(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { toNotificationBlockStatus(it) }

    /**
     * A positive limit switches to startPartialWallFeed, which keeps loading pages into a separate
     * store until enough posts exist; zero or a negative limit loads one page straight into the
     * main list.
     */
    override fun searchPosts(wall: String, sortType: String, assetType: String, limit: Int): Disposable {
        if (limit > 0) {
            return startPartialWallFeed(wall, sortType, assetType, limit)
        }
        return buildFeed(
            postsService.getWallPosts(wall, sortType, assetType),
            false,
            sortType = sortType,
            wall = wall
        )
    }

    /**
     * The id is sent as a string and the service result is returned unmapped.
     */
    override fun votePoll(questionId: Long): Observable<Either<BasicError, PollVoteResponseDto>> =
        postsService.votePoll(questionId.toString())
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())

    override fun deletePost(postId: String, groupKey: String): Observable<Either<BasicError, String>> =
        postsService.deletePost(postId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { toDeletePostResult(postId, groupKey, it) }

    /**
     * Sends a report built from reason and postId and converts the returned report into a
     * CommentThread with postsConverter.
     */
    override fun getPostReactions(reason: String, postId: String): Observable<Either<BasicError, CommentThread>> =
        postsService.reportPost(ReportRequestDto(reason, postId))
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .map { toReportResult(it) }

    override fun getPostById(postId: Long): Observable<Either<BasicError, WallPost>> =
        fetchPost(postId.toString())

    /**
     * True while the main store holds a query for a further page.
     */
    override fun isAvailable(): Boolean =
        endlessManager.query != null

    override fun getPostsStream(): Observable<ListState<WallPost>> =
        endlessManager.publishList

    override fun refreshFeed(): Observable<BasicError> =
        errorSubject

    override fun clearPostCache() {
        // Requests the next page of the main list; with no stored query nothing happens.
        loadNextPage(endlessManager)
    }

    override fun getOneFeed(): Disposable =
        buildFeed(postsService.getOneFeed(), false, filtered = true)

    override fun getPostsWithHashtag(text: String): Disposable =
        buildFeed(postsService.getPostsWithHashtag(text), false)

    /**
     * The pipeline order matters: likes and poll votes mark the PostDto objects in place before
     * loadPaywalledPosts converts them to WallPost, and badges are set on the converted posts.
     * Because onErrorReturn replaces an error with a Left and then completes, one failure ends
     * this subscription after reporting once. wall, sortType, hashtag and filtered only choose
     * which local merge subscribeToPosts applies.
     */
    fun buildFeed(
        requestObservable: Observable<PostsResponseDto>,
        appendNextPage: Boolean,
        endlessManager: EndlessManager<WallPost> = this.endlessManager,
        sortType: String = "",
        wall: String? = null,
        hashtag: String? = null,
        filtered: Boolean = false
    ): Disposable =
        requestObservable
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .flatMapSingle { applyLikesToResponse(it) }
            .onErrorReturn { toErrorEither(it) }
            .subscribe { result ->
                subscribeToPosts(wall, sortType, hashtag, filtered, appendNextPage, endlessManager, result)
            }

    fun loadNextPage(endlessManager: EndlessManager<WallPost>) {
        // Does nothing when there is no next-page query. Otherwise the loaded items are kept, shown
        // as loading, while the next page is requested.
        endlessManager.query?.let {
            // Marks the store as loading before the request, so the existing items stay shown
            // while the new page is fetched.
            endlessManager.startLoading()
            // true makes subscribeToPosts append rather than replace, and the same store is passed
            // on so the page lands in the list that owns the query.
            buildFeed(postsService.nextPage(it), true, endlessManager)
        }
    }

    fun startPartialWallFeed(wall: String, sortType: String, assetType: String, limit: Int): Disposable {
        // A private store collects pages without publishing partial results to the main list,
        // which is cleared first so stale posts do not show meanwhile.
        val partialEndlessManager = PageListStore<WallPost>()
        endlessManager.clearItems()
        val disposable = buildFeed(
            postsService.getWallPosts(wall, sortType, assetType),
            false,
            partialEndlessManager,
            sortType,
            wall
        )
        // Disposing the returned Disposable also disposes the underlying feed request through
        // doOnDispose.
        return partialEndlessManager.publishList
            .doOnDispose { disposable.dispose() }
            .subscribe { handleEndlessUpdate(limit, partialEndlessManager, it) }
    }

    private fun subscribeToPosts(
        wall: String?,
        sortType: String,
        hashtag: String?,
        filtered: Boolean,
        appendNextPage: Boolean,
        endlessManager: EndlessManager<WallPost>,
        result: Either<BasicError, PostsResponseV2>
    ) {
        // Errors go only to errorSubject; the store is left untouched, so it keeps its previous
        // items.
        result.fold({ errorSubject.onNext(it) }) {
            var posts = it.posts

            // The first matching case wins: a wall with sortType "recent_posts" merges locally
            // uploaded wall posts even if hashtag or filtered is also set. For example,
            // searchPosts with sortType "popular" has no hashtag and filtered false, so no merge
            // happens.
            if (wall != null && sortType == "recent_posts") {
                posts = postUploadedRepository.mergeWallPosts(wall, posts)
            } else if (hashtag != null) {
                posts = postUploadedRepository.mergeHashtagPosts(hashtag, posts)
            } else if (filtered) {
                posts = postUploadedRepository.mergeFeedPosts(posts)
            }

            // The page's nextPage becomes the store's query, which loadNextPage and isAvailable
            // read; a null nextPage ends paging.
            if (appendNextPage) {
                endlessManager.appendItems(posts, it.nextPage)
            } else {
                endlessManager.refreshItems(posts, it.nextPage)
            }
        }
    }

    /**
     * Likes are applied first; the list it yields is the same response.posts list, marked in
     * place, which is what the later steps read.
     */
    private fun applyLikesToResponse(response: PostsResponseDto): SingleSource<Either<BasicError, PostsResponseV2>> =
        applyLikes(response.posts)
            .flatMap { posts -> applyPollVotesToResponse(response, posts) }

    fun applyLikes(posts: List<PostDto>): Single<List<PostDto>> {
        val postIds = wallPostConverter.postIds(posts)
        // An empty id list skips the network call and returns the posts unchanged.
        return if (postIds.isNotEmpty()) {
            // "Post" is passed as the likeable type together with the ids taken by
            // wallPostConverter.
            postsService.getLikes("Post", postIds.toLongArray())
                .map { likesResponse -> markLikedPosts(posts, likesResponse) }
        } else {
            Single.just(posts)
        }
    }

    /**
     * Works on response.posts, whose elements markLikedPosts has already flagged, so the likes are
     * kept even though posts is not read.
     */
    private fun applyPollVotesToResponse(
        response: PostsResponseDto,
        posts: List<PostDto>
    ): SingleSource<Either<BasicError, PostsResponseV2>> =
        applyPollVotes(response.posts)
            .flatMap { updatedPosts -> loadPaywalledPosts(response, updatedPosts) }

    /**
     * Same pattern as applyLikes: ids come from wallPostConverter, and an empty list avoids the
     * request.
     */
    fun applyPollVotes(posts: List<PostDto>): Single<List<PostDto>> {
        val questionIds = wallPostConverter.pollQuestionIds(posts)
        return if (questionIds.isNotEmpty()) {
            postsService.getPollVotes(questionIds.toLongArray())
                .map { markVotedPolls(posts, it) }
        } else {
            Single.just(posts)
        }
    }

    /**
     * safeInvoke supplies the paywall, every response post is converted with it, badges are added,
     * and the page is wrapped as a Right carrying response.meta.next.
     */
    private fun loadPaywalledPosts(
        response: PostsResponseDto,
        posts: List<PostDto>
    ): SingleSource<Either<BasicError, PostsResponseV2>> =
        getPaywall.safeInvoke()
            .map { paywall -> convertPosts(response, paywall) }
            .flatMap { wallPosts -> loadBadges(wallPosts) }
            .map { wallPosts -> toEndlessPage(response, wallPosts) }

    fun loadBadges(posts: List<WallPost>): Single<List<WallPost>> {
        // Ids are converted with toLong to build the badge request; no ids means no request.
        val postIds = posts.map { it.id.toLong() }
        return if (postIds.isNotEmpty()) {
            postsService.getBadges(postIds.toLongArray())
                .map { badgesResponse -> applyBadges(posts, badgesResponse) }
        } else {
            Single.just(posts)
        }
    }

    /**
     * Single-post version of the feed pipeline; the post is wrapped in a one-item list for each
     * step.
     */
    fun applyPostStates(postDto: PostDto, paywall: Paywall): Single<WallPost> =
        applyLikes(listOf(postDto))
            .flatMap { posts -> applyPollVotesAndPaywall(postDto, paywall, posts) }

    private fun applyPollVotesAndPaywall(
        postDto: PostDto,
        paywall: Paywall,
        posts: List<PostDto>
    ): SingleSource<WallPost> =
        applyPollVotes(listOf(postDto))
            .flatMap { buildWallPostWithPaywall(postDto, paywall, it) }

    private fun buildWallPostWithPaywall(postDto: PostDto, paywall: Paywall, posts: List<PostDto>): SingleSource<WallPost> {
        // The conversion uses the original postDto, which the like and vote steps have already
        // marked in place.
        val wallPost = wallPostConverter.toPost(postDto, paywall)
        return loadBadges(listOf(wallPost))
            .map { saveWallPost(wallPost, it) }
    }

    /**
     * loadBadges sets badges on the same WallPost object, so the cached and returned post already
     * carries them even though posts is not read.
     */
    private fun saveWallPost(wallPost: WallPost, posts: List<WallPost>): WallPost {
        postsCache.putPost(wallPost)
        return wallPost
    }

    /**
     * Output order follows response.posts, and the result is a mutable list.
     */
    private fun convertPosts(response: PostsResponseDto, paywall: Paywall): List<WallPost> =
        response.posts.map { postDto ->
            wallPostConverter.toPost(postDto, paywall)
        }.toMutableList()

    private fun toEndlessPage(
        response: PostsResponseDto,
        updatedPosts: List<WallPost>
    ): Either<BasicError, PostsResponseV2> =
        Either.Right(PostsResponseV2(updatedPosts, response.meta.next))

    private fun toErrorEither(it: Throwable): Either<BasicError, PostsResponseV2> =
        Either.Left(it.toBasicError())

    private fun toLeftEither(it: Throwable): Either<BasicError, WallPost> =
        Either.Left(it.toBasicError())

    private fun toRightEither(it: WallPost): Either<BasicError, WallPost> =
        Either.Right(it)

    private fun toPostAfterUnlike(
        postId: String,
        result: Either<BasicError, Response<ResponseBody>>
    ): ObservableSource<Either<BasicError, WallPost>> =
        result.foldTo(
            { Observable.just<Either<BasicError, WallPost>>(Either.Left(it)) },
            { fetchPost(postId) }
        )

    private fun toPostAfterLike(
        postId: String,
        result: Either<BasicError, ResponseBody>
    ): ObservableSource<Either<BasicError, WallPost>> =
        result.foldTo(
            { Observable.just<Either<BasicError, WallPost>>(Either.Left(it)) },
            { fetchPost(postId) }
        )

    private fun toDeletePostResult(
        postId: String,
        groupKey: String,
        result: Either<BasicError, Response<ResponseBody>>
    ) = result.mapRight {
        // Runs inside mapRight, so the event and the cache removal happen only for a successful
        // delete; the Right value becomes postId.
        discipleEventBus.post(CommentEvent.PostDeleted(postId, groupKey))
        postsCache.removePost(postId)
        postId
    }

    /**
     * The response body is dropped; success is reported as the post id.
     */
    private fun toDeleteNotificationBlockResult(
        postId: String,
        result: Either<BasicError, ResponseBody>
    ) = result.flatMap { Either.Right(postId) }

    private fun toCreateNotificationBlockResult(
        postId: String,
        result: Either<BasicError, ResponseBody>
    ) = result.flatMap { Either.Right(postId) }

    /**
     * A Right carries only the postNotificationBlock flag of the response.
     */
    private fun toNotificationBlockStatus(result: Either<BasicError, NotificationBlockResponseDto>) =
        result.flatMap { Either.Right(it.postNotificationBlock) }

    private fun toShareLinkResult(result: Either<BasicError, PostShareLinkResponseDto>) =
        result.flatMap { Either.Right(postsConverter.toShareLink(it.postShareLink)) }

    private fun toReportResult(result: Either<BasicError, ReportResponseDto>) =
        result.flatMap { Either.Right(postsConverter.toReport(it.report)) }

    private fun applyBadges(posts: List<WallPost>, badgesResponse: PostBadgesResponseDto): List<WallPost> {
        // associateBy keeps the last entry when a postId repeats.
        val badgesMap = badgesResponse.badges.associateBy(PostBadgeDto::postId, PostBadgeDto::badges)
        // Posts with no entry get an empty list, which replaces any badges they already had.
        posts.forEach { post ->
            post.author.badges = badgesMap[post.id] ?: listOf()
        }
        return posts
    }

    /**
     * Errors thrown anywhere downstream, including from unwrapOrThrow on the response, are turned
     * into a Left by onErrorReturn, which then ends the stream.
     */
    fun fetchPost(postId: String): Observable<Either<BasicError, WallPost>> =
        postsService.getPost(postId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .flatMapSingle { loadPostAndPaywall(it) }
            .onErrorReturn { toLeftEither(it) }

    private fun loadPostAndPaywall(
        dtoEither: Either<BasicError, PostResponseDto>
    ): SingleSource<Either<BasicError, WallPost>> =
        getPaywall.safeInvoke()
            .flatMap { paywall -> fetchPostWithPaywall(dtoEither, paywall) }

    private fun fetchPostWithPaywall(
        dtoEither: Either<BasicError, PostResponseDto>,
        paywall: Paywall
    ): SingleSource<Either<BasicError, WallPost>> =
        applyPostStates(dtoEither.unwrapOrThrow().post, paywall)
            .map(::toRightEither)

    private fun markLikedPosts(posts: List<PostDto>, likesResponse: LikesResponseDto): List<PostDto> {
        // A hash set gives constant-time lookups; for example likes on ids 5 and 9 against posts 5
        // and 7 flag only post 5.
        val likedIds = likesResponse.likes.map { it.likeableId }.toHashSet()
        // Only sets liked to true; a post already marked liked stays so even if absent from the
        // response.
        posts.filter { it.id in likedIds }.forEach { it.liked = true }
        return posts
    }

    private fun markVotedPolls(posts: List<PostDto>, votesResponse: VotesResponseDto): List<PostDto> {
        val votedQuestionsIds = votesResponse.votes.map { it.questionId }.toHashSet()
        // Collects the questions of every post that has a poll and flags those whose id appears
        // among the user's votes, in place.
        posts.filter { it.poll != null }
            .flatMap { it.poll?.questions ?: emptyList() }
            .filter { it.id in votedQuestionsIds }
            .forEach { it.voted = true }
        return posts
    }

    // Keeps loading pages until the limit is reached, then publishes them to the main list.
    private fun handleEndlessUpdate(
        postsLimit: Int,
        endlessManager: EndlessManager<WallPost>,
        listState: ListState<WallPost>
    ) {
        // Only Refreshing states are handled; other states from the partial store are ignored.
        if (listState is ListState.Refreshing) {
            // With a limit of 30, a first page of 20 items and a next-page query triggers another
            // load; 30 or more items, or no query, falls through to publishing.
            if (listState.items.size < postsLimit && endlessManager.query != null) {
                // Loads into the partial store, not the main one.
                loadNextPage(endlessManager)
            } else {
                // Copies the collected items and the partial store's remaining query into the main
                // list, so later next-page loads continue from there.
                this.endlessManager.refreshItems(listState.items, endlessManager.query)
            }
        }
    }
}
