/*
 * Keeps three paged lists in memory (conversations with friend requests mixed in, messages, and
 * friends) and fills them from ConversationApi calls run on the RxJava io scheduler. Methods that
 * return a Disposable subscribe at once and write their results into a PageListStore, which
 * callers read through the observe-based getters. Methods that return an Observable hand back a
 * mapped Either and leave subscribing to the caller. Paging calls read the store's next-page
 * cursor, mark the store loading, then append the page with the cursor from the response meta,
 * while load calls replace the list and set the cursor. Failures become Either.Left(BasicError())
 * or an empty page, and only the two conversation loads push them onto the error stream.
 */
package app.conversation2

import app.conversation.ConversationApi
import io.reactivex.Observable as m_2
import io.reactivex.schedulers.Schedulers as a_2
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.disposables.Disposables as d_2
import core.either.Either
import core.either.leftOrNull
import core.either.rightOrNull
import dtomapping.ConversationMapper.toConversationFromResponse
import dtomapping.ConversationMapper.toConversationsWithMeta
import dtomapping.ConversationMapper.toFriendFromRequest
import dtomapping.ConversationMapper.toFriendList
import dtomapping.ConversationMapper.toMessage
import dtomapping.ConversationMapper.toMessageList
import dtomapping.ConversationMapper.toSearchResults
import app.pagelist.EndlessManager
import app.pagelist.ListState
import app.pagelist.PageListStore
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationsWithMeta
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageParamsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto

/**
 * A Disposable-returning method starts its request at call time; keep the handle to cancel it. The
 * stores are shared across calls, so when two loads for one list overlap, whichever subscriber
 * runs last decides the list.
 */
internal class ConversationRepositoryImpl(private val conversationService: ConversationApi) : ConversationRepository {
    /**
     * Holds both RequestItem and ConversationItem entries. Only getConversations adds
     * RequestItems; paging in observeUnreadConversations adds ConversationItems only.
     */
    private val conversationsState: EndlessManager<ConversationListItem> = PageListStore()
    /**
     * One message store for every conversation: getMessages refreshes it for the given id, and
     * observeMessages appends to it using whatever cursor it currently holds.
     */
    private val messagesState: EndlessManager<ConversationMessage> = PageListStore()
    /**
     * Replaced by getFriends and searchFriendsByName and appended to by observeFriends.
     */
    private val friendsState: EndlessManager<Friend> = PageListStore()
    /**
     * A PublishSubject, so a subscriber to getLastError sees only errors emitted after it
     * subscribed. Only observeUnreadConversations and getConversations feed it.
     */
    private val errorSubject: b_2<BasicError> = b_2.create()

    /**
     * conversationId must parse as a Long. toLong() runs while the request body is built, before
     * the stream exists, so a non-numeric id throws to the caller instead of becoming Either.Left.
     */
    override fun sendMessage(conversationId: String, content: String): m_2<Either<BasicError, ConversationMessage>> {
        // These start as already-disposed handles, so doOnDispose has something to dispose even
        // when map never ran, for example when the caller disposes before the response arrives.
        var conversationsDisposable = d_2.disposed()
        var messagesDisposable = d_2.disposed()
        return conversationService.sendMessage(
                conversationId = conversationId,
                createMessageBody = CreateMessageRequestDto(
                        conversationId = conversationId.toLong(),
                        content = CreateMessageParamsDto(
                                content = content
                        )
                )
        )
                .subscribeOn(a_2.io())
                .observeOn(a_2.io())
                .map { either ->
                    val message = either.rightOrNull()!!.message.toMessage()

                    // refresh conversations and messages after the message was sent
                    conversationsDisposable = getConversations()
                    // Both refreshes start inside map on the io thread and are not part of the
                    // returned stream. Their handles are kept only so that disposing this stream
                    // also cancels them. The sent message reaches messagesState only through this
                    // refresh.
                    messagesDisposable = getMessages(conversationId)

                    // The cast widens the type so onErrorReturn can emit Either.Left. A Left from
                    // the service makes rightOrNull() null, the !! throws, and onErrorReturn turns
                    // that into a generic BasicError.
                    return@map Either.Right(message) as Either<BasicError, ConversationMessage>
                }
                .onErrorReturn { Either.Left(BasicError()) }
                .doOnDispose {
                    conversationsDisposable.dispose()
                    messagesDisposable.dispose()
                }
    }


    /**
     * Removes every entry whose id equals item.id and stores the rest with setItems; item is used
     * only for its id and is not put back. With no current list, orEmpty makes this store an empty
     * list.
     */
    override fun updateConversation(item: ConversationListItem) {
        conversationsState.list.value
                ?.items
                .orEmpty()
                .filter { it.id != item.id }
                .also {
                    conversationsState.setItems(it)
                }
    }

    /**
     * This marks the conversation read and echoes the given id back.
     */
    override fun markConversationRead(conversationId: String): m_2<Either<BasicError, String>> =
            conversationService.markConversationRead(conversationId = conversationId).subscribeOn(a_2.io()).observeOn(a_2.io()).map { Either.Right(conversationId) }

    /**
     * Returns the empty value from d_2.disposed() when the store has no next page, so calling this at the
     * end of the list issues no request.
     */
    override fun observeUnreadConversations(): c_2 = conversationsState
            .nextPage()
            ?.let { nextPage ->
                conversationService.conversationsNextPage(nextPage = nextPage)
                        .subscribeOn(a_2.io())
                        .observeOn(a_2.io())
                        .doOnSubscribe { conversationsState.startLoading() }
                        .map { either ->
                            val conversationsDto = either.rightOrNull()!!
                            // meta.next is the cursor that appendItems stores for the following
                            // page.
                            val metaDto = conversationsDto.meta

                            val conversationsWithMeta = conversationsDto.toConversationsWithMeta()

                            // Paged conversations are wrapped only as ConversationItem.
                            val conversationListItems = conversationsWithMeta.conversations.map { ConversationListItem.ConversationItem(it) }
                            conversationsState.appendItems(conversationListItems, metaDto.next)

                            Either.Right(conversationsWithMeta) as Either<BasicError, ConversationsWithMeta>
                        }
                        .onErrorReturn {
                            // Any failure ends here, including a Left response hitting the !!
                            // above. The subscriber then appends an empty list with the same
                            // nextPage, so the store keeps this cursor and the next call asks for
                            // the same page again, while the error goes to errorSubject.
                            Either.Left(BasicError())
                        }
                        .subscribe { either ->
                            either.fold(
                                    ifRight = { },
                                    ifLeft = { basicError ->
                                        conversationsState.appendItems(emptyList<ConversationListItem>(), nextPage)
                                        errorSubject.onNext(basicError)
                                    }
                            )
                        }
            } ?: d_2.disposed()

    /**
     * Replaces rather than appends: refreshItems gets this response's messages and cursor. The
     * conversationId only selects the request; messagesState does not record it.
     */
    override fun getMessages(conversationId: String): c_2 = conversationService.getMessages(conversationId = conversationId)
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map {
                val conversationsResponseDto = it.rightOrNull()!!
                val metaDto = conversationsResponseDto.meta

                val messages = conversationsResponseDto.toMessageList()

                Pair(messages, metaDto.next)
            }
            .onErrorReturn {
                // On any failure, refreshItems gets an empty list and a null next page, and
                // nothing is sent to errorSubject.
                Pair(emptyList(), null)
            }
            .subscribe {
                messagesState.refreshItems(it.first, it.second)
            }

    /**
     * Builds the conversation list from two requests. getRequests runs first, then
     * getConversationsSync runs inside map and blocks the io thread until it returns. An exception
     * from either call becomes Left and is sent to errorSubject.
     */
    override fun getConversations(): c_2 = conversationService.getRequests()
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map {
                val requestsResponseDto = it.rightOrNull()!!
                val friendRequests = requestsResponseDto.friendRequests.map { it.toFriendFromRequest() }
                val conversationsDto = conversationService.getConversationsSync()
                val conversationsWithMeta = conversationsDto.toConversationsWithMeta()

                val conversations = ArrayList<ConversationListItem>()
                // distinct() compares by Friend equality, then take(10) keeps the first ten.
                // Example: 14 requests with 2 duplicates leave 12 unique ones; the first 10 become
                // RequestItems and the other 2 are dropped, not paged.
                friendRequests
                        .distinct()
                        .take(10)
                        .forEach {
                            val item = ConversationListItem.RequestItem(it)
                            conversations.add(item)
                        }

                // Conversations are added after the requests, so request items always lead the
                // list.
                conversationsWithMeta.conversations.forEach {
                    val item = ConversationListItem.ConversationItem(it)
                    conversations.add(item)
                }

                // The cursor comes only from the conversations response; request items take no
                // part in paging.
                conversationsState.setNextPage(conversationsWithMeta.nextPage)
                Either.Right(conversations) as Either<BasicError, ArrayList<ConversationListItem>>
            }
            .onErrorReturn { Either.Left(BasicError()) }
            .subscribe { either ->
                either.fold(
                        ifRight = { conversations -> conversationsState.setItems(conversations) },
                        ifLeft = { basicError -> errorSubject.onNext(basicError) }
                )
            }

    /**
     * A Left from the service is passed on as its own error, or as a new BasicError when
     * leftOrNull() gives null. onErrorReturn handles only thrown errors, such as a failing mapper.
     */
    override fun getConversation(conversationId: String): m_2<Either<BasicError, Conversation>> = conversationService.getConversation(conversationId = conversationId)
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map {
                when (it.isRight) {
                    true -> {
                        val conversationDto = it.rightOrNull()!!
                        val conversation = conversationDto.toConversationFromResponse()
                        Either.Right(conversation)
                    }

                    false -> {
                        val basicError = it.leftOrNull() ?: BasicError()
                        Either.Left<BasicError>(basicError)
                    }
                }
            }
            .onErrorReturn {
                Either.Left(BasicError())
            }

    /**
     * Issues createConversation with the given recipient ids, maps the response to a Conversation
     * and refreshes the conversation list. Disposing the returned stream also cancels that
     * refresh.
     */
    override fun getConversationsByIds(recipientIds: List<Long>): m_2<Either<BasicError, Conversation>> {
        var conversationsDisposable = d_2.disposed()
        return conversationService.createConversation(CreateConversationRequestDto(recipientIds = recipientIds))
                .subscribeOn(a_2.io())
                .observeOn(a_2.io())
                .map { either ->
                    val conversationResponseDto = either.rightOrNull()!!
                    val convo = conversationResponseDto.toConversationFromResponse()
                    conversationsDisposable = getConversations()
                    Either.Right(convo) as Either<BasicError, Conversation>
                }
                .onErrorReturn {
                    Either.Left(BasicError())
                }
                .doOnDispose {
                    conversationsDisposable.dispose()
                }
    }

    /**
     * Replaces the friend list with this page and stores its cursor. Failures are dropped without
     * any error, and the list and cursor stay as they were, because both writes come after the !!.
     */
    override fun getFriends(page: String, perPage: String): c_2 = conversationService.getFriends(page = page, perPage = perPage)
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map {
                val response = it.rightOrNull()!!
                val metaDto = response.meta

                val friendsList = response.toFriendList()
                friendsState.setNextPage(metaDto.next)
                Either.Right(friendsList) as Either<BasicError, List<Friend>>
            }
            .onErrorReturn {
                Either.Left(BasicError())
            }
            .subscribe { either ->
                either.fold(
                        ifRight = {
                            friendsState.setItems(it)
                        },
                        ifLeft = { }
                )
            }

    /**
     * Shares friendsState with getFriends: the results replace the friend list, and the search
     * response's cursor is stored in the same store that observeFriends pages from. Errors leave
     * the list untouched.
     */
    override fun searchFriendsByName(query: String): c_2 = conversationService.searchFriendsByName(query)
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { either ->
                val response = either.rightOrNull()!!
                val list = response.toFriendList()
                friendsState.setNextPage(response.meta.next)
                Either.Right(list) as Either<BasicError, List<Friend>>
            }
            .onErrorReturn {
                Either.Left(BasicError())
            }
            .subscribe { either ->
                either.fold(
                        ifRight = { friends ->
                            friendsState.setItems(friends)
                        },
                        ifLeft = { }
                )
            }

    /**
     * Nothing is stored here; the mapped results go only to the subscriber, so searching people
     * leaves friendsState as it is.
     */
    override fun searchPeopleByName(query: String): m_2<Either<BasicError, List<Friend>>> = conversationService.searchPeopleByName(query)
            .subscribeOn(a_2.io())
            .observeOn(a_2.io())
            .map { either ->
                val response = either.rightOrNull()!!
                val mappedList = response.toSearchResults()
                Either.Right(mappedList) as Either<BasicError, List<Friend>>
            }
            .onErrorReturn {
                Either.Left(BasicError())
            }


    /**
     * Exposes the subject itself as an Observable; see errorSubject for which calls feed it.
     */
    override fun getLastError(): m_2<BasicError> = errorSubject

    /**
     * Passes messageId to the service's markConversationRead and returns that stream as is, with
     * no schedulers or error mapping applied.
     */
    override fun markMessageRead(messageId: String): m_2<out Either<BasicError, Any>> = conversationService.markConversationRead(messageId)

    /**
     * Emits the messagesState list as last written by getMessages or observeMessages; no unread
     * filter is applied here.
     */
    override fun getUnreadMessages(): m_2<ListState<ConversationMessage>> = messagesState.observe()

    override fun getConversationList(): m_2<ListState<ConversationListItem>> = conversationsState.observe()

    override fun getFriendList(): m_2<ListState<Friend>> = friendsState.observe()

    /**
     * Appends the next message page. When the store has no next page, it returns a disposed handle
     * and makes no request.
     */
    override fun observeMessages(): c_2 = messagesState
            .nextPage()
            ?.let { nextPage ->
                conversationService.messagesNextPage(nextPage = nextPage)
                        .subscribeOn(a_2.io())
                        .observeOn(a_2.io())
                        .doOnSubscribe { messagesState.startLoading() }
                        .map {
                            val conversationsDto = it.rightOrNull()!!
                            val metaDto = conversationsDto.meta

                            val messages = conversationsDto.toMessageList()

                            Pair(messages, metaDto.next)
                        }
                        .onErrorReturn {
                            // A failure appends nothing and passes a null cursor instead of
                            // keeping nextPage, unlike observeUnreadConversations. No error is
                            // published.
                            Pair(emptyList(), null)
                        }
                        .subscribe {
                            messagesState.appendItems(it.first, it.second)
                        }
            } ?: d_2.disposed()

    /**
     * Follows the same paging flow as observeMessages, applied to friendsState.
     */
    override fun observeFriends(): c_2 = friendsState
            .nextPage()
            ?.let { nextPage ->
                conversationService.friendsNextPage(nextPage = nextPage)
                        .subscribeOn(a_2.io())
                        .observeOn(a_2.io())
                        .doOnSubscribe { friendsState.startLoading() }
                        .map { either ->
                            val friendsListReponse = either.rightOrNull()!!
                            val metaDto = friendsListReponse.meta

                            val friendsList = friendsListReponse.toFriendList()

                            Pair(friendsList, metaDto.next)
                        }
                        .onErrorReturn {
                            // As with messages, a failure appends nothing, passes a null cursor
                            // and publishes no error.
                            Pair(emptyList(), null)
                        }
                        .subscribe { (items, nextPage) ->
                            friendsState.appendItems(items, nextPage)
                        }
            } ?: d_2.disposed()

    /**
     * Depends only on whether conversationsState reports a next page. It makes no service call and
     * turns false once the stored cursor is null, for example after a page whose meta has no next.
     */
    override fun isMessagingEnabled() = conversationsState.nextPage() != null

    companion object
}
