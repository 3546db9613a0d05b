/*
 * Loads post lists from the service, marks each post as liked and each poll question as voted
 * where the user has done so, converts the posts with the current paywall and attaches clickable
 * mention and hashtag spans. List loads such as loadFeed, loadHashtagPosts and loadWallPosts
 * subscribe internally and return nothing. Their results reach callers through the page store
 * behind observePosts, and their failures through getErrors. Single-post calls (edit, fetch, like,
 * unlike, share link, create) instead return Observables of Either. Created posts that are still
 * loading are registered with the upload repositories so later list loads can merge them in.
 */
package app.posts2

import android.annotation.SuppressLint
import billing5.Paywall
import billing5.PaywallSource
import billing5.safeInvoke
import core.either.Either
import core.either.map
import core.either.mapRight
import core.either.unwrapOrThrow
import events.CommentEvent
import events.EventBus
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.posts.mapper.PostMapper
import app.posts.mapper.PostMapper2
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import app.posts.service.PostService
import app.posts2.Hashtag
import app.posts2.Mention
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostsResponse
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.posts.model.value.SortType
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.LikesResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.VotesResponseDto
import upload.MediaUploader
import upload.ProgressListener

/**
 * Repository that fetches posts from the API and exposes them to the UI.
 * Also tracks uploads and errors.
 */
class PostsRepositoryImpl(
    private val postsService: PostService,
    private val uploadeService: MediaUploader,
    private val postsRepositoryV2Impl: PostApi,
    private val postUploadedRepository: PostUploadedRepository,
    private val postUploadedRepositoryV2: MessagingRepository,
    private val discipleEventBus: EventBus,
    private val getPaywall: PaywallSource,
    private val wallPostConverter: PostMapper2,
    private val postsConverter: PostMapper
) : PostsRepository2 {
    /**
     * Main page store read by observePosts, hasNextPage and loadNextPage; feed, hashtag and
     * unlimited wall loads all write into this one instance, so a non-append load calls
     * refreshItems over whatever the previous load stored.
     */
    private val endlessManager: EndlessManager<Post> =
        PageListStore()
    /**
     * List-load failures go here instead of into the page store; being a PublishSubject, it
     * delivers only errors raised after a caller has subscribed to getErrors.
     */
    private val errorSubject: PublishSubject<BasicError> = PublishSubject.create()

    /**
     * forceUnique = true with no query or group key makes observePostsResult merge uploaded posts
     * through mergeFeedPosts.
     */
    override fun loadFeed(offset: Int) {
        fetchPosts(
            observable = postsService.getOneFeed(),
            append = false,
            offset = offset,
            forceUnique = true
        )
    }

    /**
     * Returns one result per service emission: the unwrapped post gets its liked and voted flags
     * refreshed, is converted with the current paywall and gets spans using offset. Anything
     * thrown on the way, including unwrapOrThrow or the !! on a null post, becomes a Left with a
     * new BasicError through onErrorReturn.
     */
    @SuppressLint("CheckResult")
    override fun editPost(
        postId: String,
        request: UpdatePostRequest,
        offset: Int
    ): Observable<Either<BasicError, UpdatePostResponse>> {
        // A missing wall is sent as an empty string; on edits the fourth option is always false
        // and the fifth is null.
        val postRequest = CreatePostRequestDto(
            request.content,
            PostRequestOptionsDto(
                request.wall ?: "",
                request.subscriberOnly,
                request.sharingDisabled,
                false,
                null
            ),
            request.mentions
        )

        return postsService.editPost(
            postId,
            postRequest
        )
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            // Fetch likes/poll votes and then convert to domain model.
            .flatMapSingle { it.unwrapOrThrow().post!!.applyUpdateVotes() }
            .flatMap { it.convertUpdatedPost(offset) }
            .onErrorReturn { it.toUpdateFailure() }
    }

    /**
     * Wraps the post in a list so the page-level id extractors can be reused. Both lookups mutate
     * this same DTO, so the value emitted by the votes lookup also carries the liked flag. The
     * votes request is subscribed only after the likes request succeeds.
     */
    private fun PostDto.applyUpdateVotes(): Single<PostDto> {
        val posts = listOf(this)
        val questionIds = posts.getQuestionIds()
        val updateLikes = withLikes(posts.getPostIds(), this)
        val updateVotes = withPollVotes(questionIds, this)
        return updateLikes.flatMap { updateVotes }
    }

    /**
     * The paywall is looked up on every call, and the converted Post gets its spans before being
     * wrapped as a Right.
     */
    private fun PostDto.convertUpdatedPost(offset: Int): Observable<Either<BasicError, UpdatePostResponse>> =
        getPaywall.safeInvoke()
            .map<Either<BasicError, UpdatePostResponse>> { paywall ->
                val post = postsConverter.toPost(this, paywall)
                post.applySpans(offset)
                Either.Right(UpdatePostResponse(post))
            }
            .toObservable()

    /**
     * With no ids the post is returned as is, without a network call; otherwise likes are
     * requested with the likeable type "Post".
     */
    private fun withLikes(
        ids: List<Long>,
        post: PostDto
    ): Single<PostDto> = if (ids.isEmpty()) Single.just(post) else
        postsService.getLikes("Post", ids.toLongArray()).map { likes ->
            post.applyLikes(likes)
        }

    /**
     * Only ever sets liked to true, never back to false. Example: a response with likeable ids 4
     * and 9 marks a post with id 9 as liked and leaves a post with id 5 as it was.
     */
    private fun PostDto.applyLikes(likesDto: LikesResponseDto): PostDto {
        val likesIdsSet = likesDto.likes.map { it.likeableId }.toHashSet()
        if (likesIdsSet.contains(id)) {
            this.liked = true
        }
        return this
    }

    private fun withPollVotes(
        ids: List<Long>,
        post: PostDto
    ): Single<PostDto> = if (ids.isEmpty()) Single.just(post) else
        postsService.getPollVotes(ids.toLongArray()).map { votes ->
            post.applyVotes(votes)
        }

    /**
     * Flags each poll question whose id is among the returned vote question ids; a post with no
     * poll or no questions is returned unchanged.
     */
    private fun PostDto.applyVotes(votesDto: VotesResponseDto): PostDto {
        val votesIdsSet = votesDto.votes.map { it.questionId }.toHashSet()
        this.poll?.questions?.forEach {
            if (votesIdsSet.contains(it.id)) {
                it.voted = true
            }
        }
        return this
    }

    /**
     * Page version of applyUpdateVotes: ids are gathered across every post, so one likes call and
     * one votes call cover the whole page, and an empty id list skips its request. Both branches
     * mutate and return the same postsResponse, so the value emitted after flatMap reflects both
     * passes.
     */
    private fun mapPostsResponse(postsResponse: PostsResponseDto): Single<PostsResponseDto> {
        val posts = postsResponse.posts
        val questionIds = posts.getQuestionIds()
        val likeIds = posts.getPostIds()
        val updateLikes = if (likeIds.isEmpty()) Single.just(postsResponse) else
            postsService.getLikes("Post", likeIds.toLongArray()).map { likes ->
                markLiked(postsResponse, likes)
            }
        val updateVotes = if (questionIds.isEmpty()) Single.just(postsResponse) else
            postsService.getPollVotes(questionIds.toLongArray())
                .map { votes -> markVoted(postsResponse, votes) }
        return updateLikes.flatMap { updateVotes }
    }

    /**
     * The hash set makes each post's membership check constant-time; flags are only set to true
     * here.
     */
    private fun markLiked(
        postsResponse: PostsResponseDto,
        likesDto: LikesResponseDto
    ): PostsResponseDto {
        likesDto.likes.map { it.likeableId }
            .toHashSet()
            .let { likesSet ->
                postsResponse.posts.forEach { if (likesSet.contains(it.id)) it.liked = true }
            }
        return postsResponse
    }

    private fun markVoted(
        postsResponse: PostsResponseDto,
        votesDto: VotesResponseDto
    ): PostsResponseDto {
        // Flattens the questions of every post, treating a missing poll or question list as empty.
        // Example: posts with two, zero and one questions check three question ids against the
        // set.
        votesDto.votes.map { it.questionId }
            .toHashSet()
            .let { votesSet ->
                postsResponse.posts.map { it.poll?.questions.orEmpty() }
                    .flatten()
                    .forEach { if (votesSet.contains(it.id)) it.voted = true }
            }
        return postsResponse
    }

    /**
     * Resolves the paywall once per page and converts every post on that page with it.
     */
    private fun applyPaywallToPosts(
        postsResponse: PostsResponseDto,
        offset: Int
    ): Observable<Either<BasicError, PostsResponse>> =
        getPaywall.safeInvoke()
            .map { paywall ->
                postsResponse.convertPosts(offset, paywall)
            }
            .toObservable()

    /**
     * Spans are built on each converted Post before the list is wrapped, and meta.next becomes the
     * cursor that the page store keeps for the next page.
     */
    private fun PostsResponseDto.convertPosts(
        offset: Int,
        paywall: Paywall
    ): Either<BasicError, PostsResponse> {
        return posts.map { postsConverter.toPost(it, paywall) }
            .toMutableList()
            .onEach { it.applySpans(offset) }
            .let { Either.Right(PostsResponse(it, meta.next)) }
    }

    /**
     * The Throwable is not kept; every list failure reaches errorSubject as a new, empty
     * BasicError.
     */
    private fun Throwable.toPostsFailure(): Either<BasicError, PostsResponse> =
        Either.Left(BasicError())

    private fun Throwable.toUpdateFailure(): Either<BasicError, UpdatePostResponse> =
        Either.Left(BasicError())

    /**
     * A Left goes to getErrors subscribers and leaves the store untouched. For a Right, the first
     * matching case decides the merge: a query with RECENT sort merges into that wall, then a
     * group key into that group, then forceUnique into the feed; otherwise items are stored as
     * received. Example: a wall load sorted other than RECENT, with no group key, is not merged.
     */
    private fun observePostsResult(
        query: String?,
        sortType: SortType?,
        groupKey: String?,
        forceUnique: Boolean,
        append: Boolean,
        endless: EndlessManager<Post>,
        either: Either<BasicError, PostsResponse>
    ) {
        either.fold({
            errorSubject.onNext(it)
        }, { it ->
            val posts = it.posts
                .let { items ->
                    when {
                        query != null && sortType == SortType.RECENT ->
                            postUploadedRepository.mergeWallPosts(query, items)
                        groupKey != null ->
                            postUploadedRepository.mergeGroupPosts(groupKey, items)
                        forceUnique ->
                            postUploadedRepository.mergeFeedPosts(items)
                        else -> items
                    }
                }
            // Either way the page's nextPage is handed to the store, which is the cursor that
            // hasNextPage and fetchNextPage read.
            if (append) {
                endless.appendItems(posts, it.nextPage)
            } else {
                endless.refreshItems(posts, it.nextPage)
            }
        })
    }

    override fun observePosts(): Observable<ListState<Post>> =
        endlessManager.observe()


    /**
     * Only list-load failures appear here; methods that return an Observable report their failures
     * in their own stream.
     */
    override fun getErrors(): Observable<BasicError> = errorSubject

    // Uploads media, publishes a new post, and registers it as uploading.
    override fun createPost(
        postRequestOptionsDto: PostRequestOptionsDto,
        post: String,
        mentions: List<Long>,
        tag: String?,
        uploadFiles: List<UploadMediaFile>,
        progressListener: ProgressListener?,
        group: Group?
    ): Observable<Either<BasicError, Post>> {
        // uploadMedia emits this builder wrapped in an Either, which createPostWithMedia turns
        // into the create request.
        val requestBuilder = PostRequestBuilder()
        // When the caller passes null, a listener that ignores progress is used, so uploadMedia
        // always receives one.
        val progress = progressListener ?: object : ProgressListener {
            override fun onProgress(value: Int) {}
        }
        // With switchMap, a newer uploader emission cancels the create request started for the
        // previous one; switchMapSingle does the same for the paywall lookup.
        return uploadeService.uploadMedia(
            uploadFiles,
            progress,
            requestBuilder
        )
            .switchMap { it.createPostWithMedia(post, postRequestOptionsDto, mentions, tag) }
            .switchMapSingle { it.publishPostResponse(group, postRequestOptionsDto, this) }
    }

    /**
     * A Left from the upload is passed on without calling the service; a Right builds the request
     * from content, options, mentions and tag.
     */
    private fun Either<BasicError, PostRequestBuilder>.createPostWithMedia(
        content: String,
        postRequestOptionsDto: PostRequestOptionsDto,
        mentions: List<Long>,
        tag: String?
    ): Observable<Either<BasicError, PostResponseDto>> = this.foldTo(
        { Observable.just<Either<BasicError, PostResponseDto>>(Either.Left(it)) },
        {
            val postRequest = it.build(
                content,
                postRequestOptionsDto,
                mentions,
                tag
            )
            postsService.createPost(postRequest)
        })

    /**
     * The repository argument is used only to reach getPaywall, which is resolved again for every
     * emission.
     */
    private fun Either<BasicError, PostResponseDto>.publishPostResponse(
        group: Group?,
        postRequestOptionsDto: PostRequestOptionsDto,
        repository: PostsRepositoryImpl
    ): Single<Either<BasicError, Post>> {
        return repository
            .getPaywall
            .safeInvoke()
            .map { paywall ->
                handlePostUpdate(group, postRequestOptionsDto, paywall)
            }
    }

    /**
     * Converts the DTO twice, once for each upload repository's model. Only posts still loading
     * are added, watched and given a wall, using the group key when a group is given and the wall
     * from the options otherwise. The CommentEvent is posted for every successful create, loading
     * or not, with the same wall choice.
     */
    private fun Either<BasicError, PostResponseDto>.handlePostUpdate(
        group: Group?,
        postRequestOptionsDto: PostRequestOptionsDto,
        paywall: Paywall
    ): Either<BasicError, Post> =
        this.foldTo(
            { Either.Left(it) },
            {
                val post = postsConverter.toPost(it.post, paywall)
                val wallPost = wallPostConverter.toPost(it.post, paywall)

                if (post.isLoading) {
                    postUploadedRepository.addPost(post)
                    postUploadedRepository.watchPost(post.id)
                    postUploadedRepositoryV2.addPost(wallPost)
                    postUploadedRepositoryV2.setPostWall(
                        post.id,
                        group?.key ?: postRequestOptionsDto.wall
                    )
                }
                discipleEventBus.post(
                    CommentEvent.Posted(
                        it.post.id.toString(),
                        group?.key ?: postRequestOptionsDto.wall
                    )
                )
                Either.Right(post)
            }
        )

    /**
     * fetchNextPage clears the cursor while a request runs, so this is false until that page
     * arrives or the request fails and restores it.
     */
    override fun hasNextPage(): Boolean =
        endlessManager.nextPage() != null


    private fun List<PostDto>.getPostIds(): List<Long> =
        this.asSequence().map { it.id }.toList()

    /**
     * Collects question ids across all posts in order; posts without a poll add nothing, and an
     * empty result makes the vote lookup skip its request.
     */
    private fun List<PostDto>.getQuestionIds(): List<Long> {
        return mutableListOf<Long>().apply {
            this@getQuestionIds.forEach {
                it.poll?.questions?.forEach {
                    add(it.id)
                }
            }
        }
    }

    /**
     * A Left from the service passes through unchanged; only a Right is converted, and thrown
     * errors are not caught here.
     */
    override fun getShareLink(postId: String): Observable<Either<BasicError, ShareLink>> =
        postsService.getShareLink(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { it.mapShareLink() }

    private fun Either<BasicError, PostShareLinkResponseDto>.mapShareLink(): Either<BasicError, ShareLink> =
        this.mapRight { p ->
            postsConverter.toShareLink(p.postShareLink)
        }

    /**
     * Continues whichever list last filled the main store: feed, hashtag results or unlimited wall
     * posts.
     */
    override fun loadNextPage(offset: Int) {
        fetchNextPage(offset, endlessManager)
    }

    /**
     * Any error thrown while fetching, unwrapping or converting becomes a Left with a new
     * BasicError.
     */
    override fun getPost3(postId: String, offset: Int): Observable<Either<BasicError, Post>> =
        postsService.getPost(postId)
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .flatMapSingle { response ->
                getPaywall.safeInvoke().flatMap { paywall ->
                    response.unwrapOrThrow().post.fetchPostWithPaywall(offset, paywall)
                }
            }
            .map { it.toSuccess() }
            .onErrorReturn { it.toFailure() }

    /**
     * updatePost runs after the likes and votes refresh, but the Post returned is converted from
     * this DTO again; updatePost's emitted value is not used.
     */
    private fun PostDto.fetchPostWithPaywall(offset: Int, paywall: Paywall): Single<Post> =
        applyUpdateVotes().flatMap {
            postsRepositoryV2Impl.updatePost(this, paywall).map {
                val post = postsConverter.toPost(this, paywall)
                post.applySpans(offset)
                post
            }
        }

    /**
     * The createLike response is not inspected: each emission triggers a fresh getPost3, and a
     * successful result then has isLiked forced to true. Errors from createLike itself are not
     * caught here.
     */
    override fun likePost(
        postId: String,
        offset: Int
    ): Observable<Either<BasicError, Post>> {
        return postsService.createLike(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            // After the like, reload the post.
            .flatMap { fetchPostAfterLike(postId, offset) }
            .map { it.markPostLiked() }
    }

    private fun fetchPostAfterLike(
        postId: String,
        offset: Int
    ) = getPost3(postId, offset)

    /**
     * The result of map is discarded; isLiked is set on the contained Post object and the original
     * Either is returned, so a Left passes through unchanged.
     */
    private fun Either<BasicError, Post>.markPostLiked(): Either<BasicError, Post> {
        map { post ->
            post.isLiked = true
        }
        return this
    }

    /**
     * No forceUnique, query or group key is given, so uploaded posts are not merged into hashtag
     * results.
     */
    override fun loadHashtagPosts(text: String, offset: Int) {
        fetchPosts(
            observable = postsService.getPostsWithHashtag(text),
            append = false,
            offset = offset
        )
    }

    /**
     * Same flow as likePost, reloading the post after deleteLike and forcing isLiked to false.
     */
    override fun unlikePost(
        postId: String,
        offset: Int
    ): Observable<Either<BasicError, Post>> {
        return postsService.deleteLike(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            // After the unlike, reload the post.
            .flatMap { fetchPostAfterUnlike(postId, offset) }
            .map { it.markPostUnliked() }
    }

    private fun fetchPostAfterUnlike(
        postId: String,
        offset: Int
    ) = getPost3(postId, offset)

    /**
     * Mirror of markPostLiked, setting isLiked to false on the contained Post.
     */
    private fun Either<BasicError, Post>.markPostUnliked(): Either<BasicError, Post> {
        map {
            it.isLiked = false
        }
        return this
    }

    /**
     * A positive limit switches to the page-chaining loader. Zero or a negative limit loads one
     * page straight into the main store, with the wall as query so that RECENT-sorted results
     * merge uploaded posts for that wall.
     */
    override fun loadWallPosts(
        wall: String,
        sortType: SortType,
        assetType: String,
        offset: Int,
        limit: Int
    ) {
        if (limit > 0) {
            loadWallPostsEndless(wall, sortType.value, assetType, offset, limit)
        } else {
            fetchPosts(
                observable = postsService.getWallPosts(
                    wall,
                    sortType.value,
                    assetType
                ),
                append = false,
                offset = offset,
                query = wall,
                sortType = sortType
            )
        }
    }

    /**
     * Loads wall posts and keeps fetching pages until at least the limit is met.
     */
    @SuppressLint("CheckResult")
    private fun loadWallPostsEndless(
        wall: String,
        sortType: String,
        assetType: String,
        offset: Int,
        limit: Int
    ) {
        // Pages accumulate in this private store, and only the final list and cursor are copied
        // into the main store.
        val wallPostsManager: EndlessManager<Post> =
            PageListStore()
        endlessManager.reset()

        // No query or sort is passed, so on this path uploaded wall posts are not merged.
        fetchPosts(
            observable = postsService.getWallPosts(wall, sortType, assetType),
            append = false,
            offset = offset,
            endless = wallPostsManager
        )

        // Only Refreshing states are acted on. Example: with limit 30, a Refreshing state of 20
        // items with a cursor fetches another page; a state of 40 items, or any state with no
        // cursor left, is copied to the main store with the current cursor.
        wallPostsManager.observe().subscribe { it ->
            if (it is ListState.Refreshing) {
                // Below the limit with more pages left, so keep loading.
                if (it.items.size < limit && wallPostsManager.nextPage() != null) {
                    fetchNextPage(offset, wallPostsManager)
                } else {
                    endlessManager.refreshItems(it.items, wallPostsManager.nextPage())
                }
            }
        }
    }

    /**
     * Works on whichever store is passed, so the limited wall loader can chain pages in its
     * private store.
     */
    fun fetchNextPage(
        offset: Int,
        endlessManager: EndlessManager<Post>
    ) {
        // Only fetch when nextPage is available.
        endlessManager.nextPage()?.let { nextPage ->
            // Only the cursor is cleared here: the pages already loaded stay, and this one is
            // appended to them.
            endlessManager.setNextPage(null)
            // On failure the saved cursor is restored so a later call can retry the same page; the
            // error still reaches fetchPosts and becomes a Left there.
            fetchPosts(
                observable = postsService.nextPage(nextPage)
                    .doOnError { endlessManager.setNextPage(nextPage) },
                append = true,
                offset = offset,
                endless = endlessManager
            )
        }
    }

    /**
     * Starts the load itself and never returns the result to the caller: it lands in the chosen
     * store, or in errorSubject on failure. The defaults target the main store and do no merging.
     */
    @SuppressLint("CheckResult")
    private fun fetchPosts(
        observable: Observable<PostsResponseDto>,
        append: Boolean,
        offset: Int,
        endless: EndlessManager<Post> =
            endlessManager,
        query: String? = null,
        sortType: SortType? = null,
        groupKey: String? = null,
        forceUnique: Boolean = false
    ) {
        observable
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            // First pass fetches likes/votes; second pass applies the paywall and spans.
            .flatMapSingle { mapPostsResponse(it) }
            .flatMap { postsResponse ->
                applyPaywallToPosts(postsResponse, offset)
            }
            .onErrorReturn { it.toPostsFailure() }
            .subscribe { either ->
                observePostsResult(
                    query,
                    sortType,
                    groupKey,
                    forceUnique,
                    append,
                    endless,
                    either
                )
            }
    }

    private fun Post.toSuccess(): Either<BasicError, Post> = Either.Right(this)

    private fun Throwable.toFailure(): Either<BasicError, Post> =
        Either.Left(BasicError())

    /**
     * Pushes mention taps into the post's own onMentionClick stream, so observers of that Post
     * receive the tap.
     */
    private class MentionClickListener(private val post: Post) : DiscipleSpannableString.MentionListener {
        override fun onMentionClick(mention: Mention) {
            post.onMentionClick.onNext(mention)
        }
    }

    /**
     * Pushes hashtag taps into the post's own onHashtagClick stream.
     */
    private class HashtagClickListener(private val post: Post) : DiscipleSpannableString.HashtagListener {
        override fun onHashtagClick(hashtag: Hashtag) {
            post.onHashtagClick.onNext(hashtag)
        }
    }

    /**
     * The same offset is passed to both mention and hashtag setup. A null content makes !! throw;
     * inside the Rx chains above, that ends up as a Left.
     */
    private fun Post.applySpans(offset: Int) {
        val spannableString = DiscipleSpannableString(content!!, mentions, hashtags).apply {
            setupMentions(this@applySpans.mentions, MentionClickListener(this@applySpans), offset)
            setupHashtags(this@applySpans.hashtags, HashtagClickListener(this@applySpans), offset)
        }
        span = spannableString
    }

    /**
     * Passes through the stream of postUploadedRepository, the same repository that
     * handlePostUpdate registers loading posts with.
     */
    override fun observeUploads(): Observable<String> =
        postUploadedRepository.observeUploaded()
}
