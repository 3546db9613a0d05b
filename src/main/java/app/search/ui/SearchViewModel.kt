/*
 * Drives a search screen by fetching people, hashtags, groups and archive articles as Rx streams
 * and turning them into one `results` list of section headers and rows, always written on the main
 * thread. Combined search zips three sources and caps the people and article rows, while the
 * people-only and archive-only searches list every match. Archive paging shares `nextPageUrl`:
 * each successful archive search or page load stores the next cursor, and a page load appends its
 * rows to the current list. Most requests live in `disposables`, which each new search clears,
 * while `searchArchiveQuery` tracks its own subscription in `searchDisposable`; `retryAction`
 * holds a closure that repeats the last retriable request.
 */
package app.search.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxkotlin.addTo as disposedBy
import app.archive.ArchiveRepository2 as ArchiveSearchRepository
import app.conversation2.ConversationRepository
import app.groups.GroupRepository
import app.hashtags2.HashtagRepository
import app.logging2.LogHub
import archive.ArchiveItem
import core.either.Either
import core.either.rightOrNull
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.hashtags.model.HashtagItem
import uk.co.valroro.odins.R

/**
 * The application is used only to resolve the label strings once, so the labels keep the text of
 * the locale active when the view model was created.
 */
class SearchViewModel(
    application: Application,
    private val hashtagsRepository: HashtagRepository,
    private val groupsRepository: GroupRepository,
    private val conversationsRepository: ConversationRepository,
    private val archiveSearchRepository: ArchiveSearchRepository
) : ViewModel() {

    /**
     * Paging cursor written by the `doOnSuccess` of every archive search and page load; null or
     * blank means no further page, as `hasNextPage` reports.
     */
    private var nextPageUrl: String? = null

    val followedHashtags: MutableLiveData<List<HashtagItem>> = MutableLiveData()
    val query: MutableLiveData<String> = MutableLiveData()
    val results: MutableLiveData<List<SearchItem>> = MutableLiveData()
    val pendingHashtag: MutableLiveData<String> = MutableLiveData()
    val selectedHashtag: MutableLiveData<String> = MutableLiveData()
    /**
     * Set by `loadPopular`, `searchArchiveQuery` and `loadArchiveNextPage`, run by `invokeRetry`,
     * and set to null in `onCleared` so a later retry does nothing.
     */
    var retryAction: (() -> Unit)? = null

    /**
     * Receives the left side of a failed unfollow; it is private and has no public reader.
     */
    private val errors: MutableLiveData<BasicError> = MutableLiveData()

    private val popularHashtagsLabel =
        application.getString(R.string.search_popular_hashtags)
    private val hashtagsLabel =
        application.getString(R.string.search_hashtags)
    private val membersLabel =
        application.getString(R.string.search_members)
    private val articlesLabel =
        application.getString(R.string.search_articles)
    private val hashtagsNoResultsLabel =
        application.getString(R.string.search_hashtags_no_results)
    private val articlesNoResultsLabel =
        application.getString(R.string.search_articles_no_results)
    private val membersNoResultsLabel =
        application.getString(R.string.search_members_no_results)
    private val exploreOtherGroupsLabel =
        application.getString(R.string.search_explore_other_groups)

    /**
     * `disposables` holds most requests and is cleared by each new search, while
     * `searchDisposable` starts already disposed so the first `dispose()` in `searchArchiveQuery`
     * has nothing to cancel.
     */
    private val disposables = CompositeDisposable()
    private var searchDisposable = Disposables.disposed()

    /**
     * The repository answers with an Either: a left goes to `errors`, a right is written to
     * `selectedHashtag`. The request joins `disposables`, so a new search started before it
     * finishes cancels it.
     */
    fun unfollowHashtag(text: String) {
        disposables.add(
            hashtagsRepository.unfollowHashTag(text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    it.fold(
                        { errors.value = it },
                        { selectedHashtag.value = it }
                    )
                }
        )
    }

    fun loadFollowedHashtags() {
        disposables.add(
            hashtagsRepository.getFollowedHashtags()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A failure is only logged, so `followedHashtags` keeps whatever it held
                    // before.
                    it.fold({ basicError ->
                        LogHub.logError("SearchFragmentVM", basicError.errorMessage)
                    }) { hashtags -> followedHashtags.value = hashtags }
                }
        )
    }

    /**
     * Zip pairs the first groups emission with the first hashtag emission for an empty query, and
     * so on in order. `retryAction` is set only when a combined list arrives, so a retry repeats
     * this load only after it has succeeded once.
     */
    fun loadPopular() {
        disposables.add(
            Observable.zip(
                groupsRepository.getGroups(),
                hashtagsRepository.searchHashtags(""),
                { groups: List<Group>, either: Either<BasicError, List<HashtagItem>> ->
                    combineSearchResults(groups, either)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { retryAction = { loadPopular() }; results.value = it }
        )
    }

    fun searchPeople(query: String) {
        this.query.value = query

        // Clearing first stops a slower earlier search from overwriting these results, and also
        // cancels any other request held in `disposables`, such as a pending page load.
        disposables.clear()

        disposables.add(
            conversationsRepository.searchPeopleByName(query)
                .map(this::buildPeopleResults)
                .onErrorReturn(this::emptyPeopleOnError)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { results.value = it }
        )
    }

    /**
     * People and hashtag searches already emit Either values. The archive `Single` is wrapped into
     * one as well, so an archive failure becomes a left and shows the articles no-results section
     * instead of ending the zip.
     */
    fun search(query: String) {
        this.query.value = query
        disposables.clear()
        val archivesObservable = searchArchives(query)
            .toObservable()
            .map { it -> toSuccess(it) }
            .onErrorReturn { it -> toError(it) }

        disposables.add(
            Observable.zip(
                conversationsRepository.searchPeopleByName(query),
                hashtagsRepository.searchHashtags(query),
                archivesObservable,
                this::buildCombinedResults
            ).observeOn(AndroidSchedulers.mainThread()).subscribe { results.value = it }
        )
    }

    /**
     * `prevPageUrl` is captured before the request because the `doOnSuccess` in
     * `searchArchiveNextPage` moves `nextPageUrl` forward. The retry is installed in
     * `doOnSubscribe`, so even a failed load leaves a retry that reloads this same page.
     */
    fun loadArchiveNextPage() {
        disposables.clear()
        val prevPageUrl = nextPageUrl
        val pageSource = searchArchiveNextPage()
            .doOnSubscribe {
                // Retrying reloads the page this request was made for
                retryAction = { ->
                    disposables.clear()
                    val next = archiveSearchRepository.loadNextPage(prevPageUrl)
                        .map { page -> page.items }
                    subscribeArchiveSource(next)
                }
            }

        subscribeArchiveSource(pageSource)
    }

    fun searchArchiveQuery(query: String) {
        this.query.value = query
        // Disposing the previous subscription means only the latest query's answer reaches
        // `results`.
        searchDisposable.dispose()

        val stream = archiveSearchRepository.search(query)
            .doOnSuccess { it ->
                nextPageUrl = it.nextPageUrl
            }

            .map { it -> it.items }
            .map(this::buildArchiveSearchItems)
            .observeOn(AndroidSchedulers.mainThread())

        // On success the retry is bound to this query; on failure the list is emptied and the
        // previous `retryAction` stays in place.
        searchDisposable = stream.subscribe(
            { items ->
                retryAction = { -> searchArchiveQuery(query) }
                results.value = items
            },
            { throwable ->
                Log.e(
                    "SearchFragmentVM",
                    "Failed to search archives",
                    throwable
                )
                results.value = emptyList()
            })
    }

    override fun onCleared() {
        // Dropping the closure releases its reference to this view model before the subscriptions
        // are cancelled.
        retryAction = null
        disposables.clear()
        searchDisposable.dispose()
    }

    fun invokeRetry() {
        retryAction?.invoke()
    }

    /**
     * A blank cursor counts as no page, so "" and " " both give false.
     */
    fun hasNextPage(): Boolean =
        !nextPageUrl.isNullOrBlank()

    /**
     * Reads the query stored by the last search call, so null or "" gives false.
     */
    fun hasQuery(): Boolean =
        !query.value.isNullOrEmpty()

    /**
     * Also stores `nextPageUrl`, so a combined search resets paging to the first page of its own
     * query.
     */
    private fun searchArchives(query: String): Single<List<ArchiveItem>> =
        archiveSearchRepository.search(query)
            .doOnSuccess { it -> nextPageUrl = it.nextPageUrl }
            .map { page -> page.items }

    private fun searchArchiveNextPage(): Single<List<ArchiveItem>> =
        archiveSearchRepository.loadNextPage(nextPageUrl)
            .doOnSuccess { it -> nextPageUrl = it.nextPageUrl }
            .map { page -> page.items }

    /**
     * The three sections always appear in the order members, hashtags, articles, and a left or
     * missing value becomes an empty list that shows the section's no-results subtitle. For
     * example, 5 people, 0 hashtags and 4 articles give 9 items: a members header flagged true
     * with 3 rows, a hashtags no-results header, and an articles header flagged true with 3 rows.
     */
    private fun buildCombinedResults(
        peopleResult: Either<BasicError, List<Friend>>,
        hashtagsResult: Either<BasicError, List<HashtagItem>>,
        archiveResult: Either<BasicError, List<ArchiveItem>>
    ): ArrayList<SearchItem> {
        val people = peopleResult.rightOrNull() ?: emptyList<Friend>()
        val hashtags = hashtagsResult.rightOrNull() ?: emptyList<HashtagItem>()
        val articles = archiveResult.rightOrNull() ?: emptyList<ArchiveItem>()

        val result: ArrayList<SearchItem> = ArrayList()

        if (people.isNotEmpty()) {
            result.add(
                SearchItem.ToggleTitleItem(
                    title = membersLabel,
                    flag = people.size > MAX_ITEMS_TO_DISPLAY
                )
            )
            // Only the first `MAX_ITEMS_TO_DISPLAY` members are shown; the header flag records
            // that more exist.
            result.addAll(people.take(MAX_ITEMS_TO_DISPLAY)
                .map { SearchItem.MemberItem(it) })
        } else if (people.isEmpty()) {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = membersLabel,
                    subtitle = membersNoResultsLabel
                )
            )
        }

        if (hashtags.isNotEmpty()) {
            result.add(SearchItem.TitleSubtitleItem(title = hashtagsLabel, subtitle = null))
            // Hashtags are not capped, so every match gets a row.
            result.addAll(hashtags.map { SearchItem.HashtagSearchItem2(it) })
        } else {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = hashtagsLabel,
                    subtitle = hashtagsNoResultsLabel
                )
            )
        }

        if (articles.isNotEmpty()) {
            result.add(
                SearchItem.FlaggedTitleItem(
                    title = articlesLabel,
                    flag = articles.size > MAX_ITEMS_TO_DISPLAY
                )
            )
            result.addAll(articles.take(MAX_ITEMS_TO_DISPLAY)
                .map { SearchItem.ArticleItem(it) })
        } else {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = articlesLabel,
                    subtitle = articlesNoResultsLabel
                )
            )
        }

        return result
    }

    /**
     * Lists every member with no cap. If `rightOrNull` yields null, `!!` throws, and the
     * `onErrorReturn` after this `map` in `searchPeople` replaces the whole list with an empty
     * one.
     */
    private fun buildPeopleResults(cr: Either<BasicError, List<Friend>>): java.util.ArrayList<SearchItem> {
        val members = cr.rightOrNull()!!

        val result: ArrayList<SearchItem> = ArrayList()

        if (members.isNotEmpty()) {
            result.add(SearchItem.TitleSubtitleItem(title = membersLabel, subtitle = null))
            result.addAll(members.map { SearchItem.MemberItem(it) })
        } else
            if (members.isEmpty()) {
                result.add(
                    SearchItem.TitleSubtitleItem(
                        title = membersLabel,
                        subtitle = membersNoResultsLabel
                    )
                )
            }

        return result
    }

    /**
     * Returns no header at all, so a failed people search shows an empty screen rather than the
     * members no-results section.
     */
    private fun emptyPeopleOnError(thr: Throwable): java.util.ArrayList<SearchItem> {
        LogHub.logThrowable("SearchFragmentVM", thr)
        return arrayListOf()
    }

    /**
     * Builds one articles header followed by a row for every item; an empty page gets the
     * no-results subtitle instead.
     */
    private fun buildArchiveSearchItems(items: List<ArchiveItem>): ArrayList<SearchItem> {
        val result = ArrayList<SearchItem>()
        if (items.isNotEmpty()) {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = articlesLabel,
                    subtitle = null
                )
            )
            result.addAll(items.map { SearchItem.ArticleItem(it) })
        } else if (items.isEmpty()) {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = articlesLabel,
                    subtitle = articlesNoResultsLabel
                )
            )
        }
        return result
    }

    /**
     * An empty groups list drops its section completely, while the popular hashtags header is
     * always present. With 0 groups and 0 hashtags, the result is a single popular hashtags header
     * with the no-results subtitle.
     */
    private fun combineSearchResults(
        groups: List<Group>,
        cr: Either<BasicError, List<HashtagItem>>
    ): ArrayList<SearchItem> {
        val hashtags = cr.rightOrNull() ?: emptyList<HashtagItem>()

        val result = ArrayList<SearchItem>()

        if (groups.isNotEmpty()) {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = exploreOtherGroupsLabel,
                    subtitle = null
                )
            )
            result.addAll(groups.map { SearchItem.GroupItem(it) })
        }


        if (hashtags.isNotEmpty()) {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = popularHashtagsLabel,
                    subtitle = null
                )
            )
            result.addAll(hashtags.map { SearchItem.HashtagSearchItem2(it) })
        } else {
            result.add(
                SearchItem.TitleSubtitleItem(
                    title = popularHashtagsLabel,
                    subtitle = hashtagsNoResultsLabel
                )
            )
        }

        return result
    }

    companion object {
        /**
         * Caps the member and article rows in combined search; a count above 3 sets the header
         * flag.
         */
        const val MAX_ITEMS_TO_DISPLAY = 3
    }

    /**
     * Page rows are appended without a new header. The subscription joins `disposables`, so the
     * next search's `clear()` cancels a page load that is still in flight.
     */
    private fun subscribeArchiveSource(stream: Single<List<ArchiveItem>>) {
        stream
            .map(::mapArticles)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::appendArchiveItems,
                this::onArchiveNextPageError
            )
            .disposedBy(disposables)
    }

    private fun mapArticles(it: List<ArchiveItem>) =
        it.mapTo(ArrayList<SearchItem>()) { item -> SearchItem.ArticleItem(item) }

    /**
     * Replaces the whole list with an empty one, so pages already shown disappear as well.
     */
    private fun onArchiveNextPageError(throwable: Throwable) {
        Log.e("SearchFragmentVM", "Failed to get next list of archive items")
        results.value = emptyList()
    }

    /**
     * A null current value counts as empty, so 4 shown rows plus 3 new rows give 7.
     */
    private fun appendArchiveItems(it: ArrayList<SearchItem>) {
        results.value = results.value.orEmpty()
            .plus(it)
    }

    /**
     * Wrapping the archive result as a right lets it travel through the zip in `search` alongside
     * the other Either sources.
     */
    private fun toSuccess(it: List<ArchiveItem>): Either<BasicError, List<ArchiveItem>> =
        Either.Right(it)

    /**
     * Turns a thrown archive error into a left so the zip still emits and `buildCombinedResults`
     * falls back to an empty article list.
     */
    private fun toError(it: Throwable): Either<BasicError, List<ArchiveItem>> =
        Either.Left(BasicError(it))
}
