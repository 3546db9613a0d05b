/*
 * Backs a members directory screen. It pages through member search results, opens a conversation
 * with a chosen member, and saves or restores the search filters. Pages are fetched on the io
 * scheduler and published into LiveData, and the next-page token from each response decides
 * whether loadNextPage fetches anything. All subscriptions share one CompositeDisposable, disposed
 * in onCleared.
 */
package app.members.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.conversation2.ConversationRepository
import app.events2.SingleUseEvent
import app.members.MembersGateway
import app.members.search.FilterSource
import app.members.search.SearchFilterManager
import app.members.search.SearchParamBuilder
import app.messages.MessagePoster
import io.reactivex.Maybe as h_2
import io.reactivex.Maybe as l_2
import io.reactivex.Single as t_2
import io.reactivex.disposables.CompositeDisposable as b_2
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse

class MembersDirectoryVM(
        private val membersRepository: MembersGateway,
        private val filtersDataSource: SearchFilterManager,
        private val conversationsRepository: ConversationRepository,
        private val memberDirectoryListItemFactory: DirectoryItem.DirectoryItemMapper,
        private val membersSearchParamFactory: SearchParamBuilder
) : ViewModel(), MessagePoster {

    companion object {
        private val TAG = MembersDirectoryVM::class.java.simpleName
    }

    private val disposables = b_2()

    private val nextUrl: String?
        get() = cachedNextUrl
    private var cachedNextUrl: String? = null
    private var selectedFilters: List<FilterSource>? = null
    private val conversationEvent = MutableLiveData<SingleUseEvent<Conversation>>()
    private val userIdEvent = MutableLiveData<SingleUseEvent<String>>()
    private val membersItemsEvent = MutableLiveData<List<DirectoryItem>>()
    val membersItems: List<DirectoryItem>
        get() = membersItemsEvent.value ?: emptyList()

    val conversationLiveData: LiveData<SingleUseEvent<Conversation>> = conversationEvent
    val userIdLiveData: LiveData<SingleUseEvent<String>> = userIdEvent
    val members: LiveData<List<DirectoryItem>> = membersItemsEvent
    override val message = MutableLiveData<MessagePoster.MessageState>()

    fun loadConversationForUser(userId: String) {
        // userId.toLong() runs inside fromCallable. A non-numeric id therefore goes to
        // postException, and onErrorComplete then ends the chain empty without any conversation
        // lookup.
        h_2.fromCallable { listOf(userId.toLong()) }.doOnError(this::postException).onErrorComplete()
                .flatMap { userIds -> conversationForMembers(userId, userIds) }
                .subscribe({ ignoreResult(it) }, this::postException)
                .apply { disposables.add(this) }
    }

    private fun conversationForMembers(userId: String, userIds: List<Long>): l_2<Unit> {
        // Only the first emission of the repository stream is used. fold then posts either a
        // conversation event or a userId event, each wrapped in SingleUseEvent.
        return conversationsRepository.getConversationsByIds(userIds).map {
            // On error the user id is posted instead of a conversation
            it.fold(
                    { userIdEvent.postValue(SingleUseEvent(userId)) },
                    { conversationEvent.postValue(SingleUseEvent(it)) })
        }.firstElement()
    }

    private fun ignoreResult(result: Unit) {}

    fun loadNextPage() {
        // A null token, as in a fresh view model or after a page without nextPageToken, only logs
        // the end and loads nothing.
        nextUrl?.let {
            Timber.tag(TAG).d("Loading next url=$it")
            loadPage(nextUrl)
        } ?: Timber.tag(TAG).d("End reached cachedMembersItems=${membersItems.size}")
    }

    fun loadPage(nextPageUrl: String? = null) {
        val page: (String?) -> t_2<MembersSearchResponse> = { s ->
            t_2.defer {
                val filters = filtersDataSource.filters
                val parameter = membersSearchParamFactory.buildSearchParam(filters)
                membersRepository.searchMembers(parameter, s)
            }.subscribeOn(Schedulers.io())
        }

        nextPageUrl.let { nextUrlArgument ->
            page.invoke(nextUrlArgument)
                    .doOnSuccess { membersList ->
                        cachedNextUrl = membersList.data.nextPageToken
                    }.map { membersList ->
                        when {
                            // A null url means a first page, which replaces the list. A token
                            // merges the page with the cached membersItems: loadNextPage passes
                            // the stored token and so appends, while reload passes null and starts
                            // over.
                            nextPageUrl == null -> memberDirectoryListItemFactory.toDirectoryItems(membersList)
                            else -> memberDirectoryListItemFactory.mergeWithCache(membersList, membersItems)
                        }
                    }.subscribe({
                        // Nothing switches schedulers, so this callback runs on the io thread;
                        // hence postValue rather than setValue.
                        membersItemsEvent.postValue(it)
                    }, this::postException).apply { disposables.add(this) }
        }
    }

    fun reload() {
        loadPage()
    }

    fun resetFilters() {
        // A copy of the current filters is saved before they are cleared, for restoreFilters to
        // put back and clearSavedFilters to forget.
        selectedFilters = ArrayList(filtersDataSource.filters)
        filtersDataSource.setFilters(emptyList())
    }

    fun clearSavedFilters() {
        selectedFilters = null
    }

    fun restoreFilters() {
        selectedFilters?.let {
            filtersDataSource.setFilters(it)
        }
    }

    override fun onCleared() {
        disposables.dispose()
        filtersDataSource.clearFilters()
    }
}
