package app.conversation2

import app.conversation.ConversationApi
import be.m_2
import bf.a_2
import cf.b_2
import fe.c_2
import fe.d_2
import core.either.Either
import functional.leftOrNull
import functional.rightOrNull
import mapper.ConversationMapper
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
 * Keeps three independent paged lists (conversations, messages, friends) plus an error stream;
 * each public fetch writes its result into one of these stores rather than returning it, except
 * where a value is returned directly.
 */
internal class ConversationRepositoryImpl(private val conversationService: ConversationApi) : ConversationRepository {
    private val conversationsState: EndlessManager<ConversationListItem> = PageListStore()
    private val messagesState: EndlessManager<ConversationMessage> = PageListStore()
    private val friendsState: EndlessManager<Friend> = PageListStore()
    private val errorSubject: b_2<BasicError> = b_2.N0()

    override fun sendMessage(conversationId: String, content: String): m_2<Either<BasicError, ConversationMessage>> {
        // Declared as vars outside the chain so the lambda below can replace them with the refresh
        // subscriptions and the closing block can dispose of both.
        var conversationsDisposable = d_2.a()
        var messagesDisposable = d_2.a()
        // The id goes in both the path and the body; the body needs it as a Long, so a non-numeric
        // conversationId throws NumberFormatException before any request is built.
        return conversationService.sendMessage(
                conversationId = conversationId,
                createMessageBody = CreateMessageRequestDto(
                        conversationId = conversationId.toLong(),
                        message = CreateMessageParamsDto(
                                content = content
                        )
                )
        )
                .u0(a_2.c())
                .e0(a_2.c())
                .a0 { either ->
                    val message = ConversationMapper.mapMessage(either.rightOrNull()!!.message)

                    // refresh conversations and messages after the message was sent
                    conversationsDisposable = getConversations()
                    // Both refreshes start only after the send has produced a value, so the
                    // reloaded lists already include the new message.
                    messagesDisposable = getMessages(conversationId)

                    // The cast widens Right to the declared Either type, so the later Left
                    // fallback fits the same stream type.
                    return@a0 Either.Right(message) as Either<BasicError, ConversationMessage>
                }
                .i0 { Either.Left(BasicError()) }
                .w {
                    // Disposing here also cancels any refresh still in flight, so the refreshes
                    // are tied to the lifetime of this send call.
                    conversationsDisposable.dispose()
                    messagesDisposable.dispose()
                }
    }


    override fun updateConversation(item: ConversationListItem) {
        // Removes the item with the same id rather than replacing it; the conversation list is
        // left without that entry.
        conversationsState.value.P0()
                ?.items
                .orEmpty()
                .filter { it.id != item.id }
                .also {
                    conversationsState.setItems(it)
                }
    }

    /**
     * This marks the conversation read and echoes the given id back; no conversation is created
     * despite the name.
     */
    override fun createConversation(messageId: String): m_2<Either<BasicError, String>> =
            conversationService.markConversationRead(conversationId = messageId).u0(a_2.c()).e0(a_2.c()).a0 { Either.Right(messageId) }

    /**
     * Returns the empty value from d_2.a() when the store has no next page, so calling this at the
     * end of the list issues no request.
     */
    override fun observeUnreadConversations(): c_2 = conversationsState
            .nextPage()
            ?.let { nextPage ->
                conversationService.conversationsNextPage(nextPage = nextPage)
                        .u0(a_2.c())
                        .e0(a_2.c())
                        .B { conversationsState.startLoading() }
                        .a0 { either ->
                            val conversationsDto = either.rightOrNull()!!
                            val metaDto = conversationsDto.meta

                            val conversationsWithMeta = ConversationMapper.mapConversationsWithMeta(conversationsDto)

                            val conversationListItems = conversationsWithMeta.conversations.map { ConversationListItem.ConversationItem(it) }
                            // appendPage stores metaDto.next, which is what the next call to
                            // nextPage() reads; a null next ends paging.
                            conversationsState.appendPage(conversationListItems, metaDto.next)

                            Either.Right(conversationsWithMeta) as Either<BasicError, ConversationsWithMeta>
                        }
                        .i0 {
                            Either.Left(BasicError())
                        }
                        .p0 { either ->
                            //ignores
                        }
            } ?: d_2.a()

    /**
     * Replaces the whole message page rather than appending, so each call resets message paging to
     * this first page.
     */
    override fun getMessages(conversationId: String): c_2 = conversationService.getMessages(conversationId = conversationId)
            .u0(a_2.c())
            .e0(a_2.c())
            .a0 {
                val conversationsResponseDto = it.rightOrNull()!!
                val metaDto = conversationsResponseDto.meta

                val messages = ConversationMapper.mapMessages(conversationsResponseDto)

                Pair(messages, metaDto.next)
            }
            .i0 {
                // On failure the store is replaced with an empty page and no next page, clearing
                // any messages shown before.
                Pair(emptyList(), null)
            }
            .p0 {
                messagesState.replacePage(it.first, it.second)
            }

    /**
     * Builds one list of at most 10 distinct friend requests first, followed by all conversations
     * from a synchronous call made inside the same chain.
     */
    override fun getConversations(): c_2 = conversationService.getRequests()
            .u0(a_2.c())
            .e0(a_2.c())
            .a0 {
                val requestsResponseDto = it.rightOrNull()!!
                val friendRequests = requestsResponseDto.friendRequests.map { ConversationMapper.mapFriendRequest(it) }
                // This is blocking, so it runs on whatever thread executes this lambda, after the
                // requests response has arrived.
                val conversationsDto = conversationService.getConversationsSync()
                val conversationsWithMeta = ConversationMapper.mapConversationsWithMeta(conversationsDto)

                val conversations = ArrayList<ConversationListItem>()
                friendRequests
                        .distinct()
                        .take(10)
                        .forEach {
                            val item = ConversationListItem.RequestItem(it)
                            conversations.add(item)
                        }

                conversationsWithMeta.conversations.forEach {
                    val item = ConversationListItem.ConversationItem(it)
                    conversations.add(item)
                }

                // The next-page cursor is set before the items, so a paging call made between
                // these two steps would see the new cursor.
                conversationsState.setNextPage(conversationsWithMeta.nextPage)
                Either.Right(conversations) as Either<BasicError, ArrayList<ConversationListItem>>
            }
            .i0 { Either.Left(BasicError()) }
            .p0 { either ->
                either.fold(
                        ifRight = { conversations -> conversationsState.setItems(conversations) },
                        ifLeft = { basicError -> errorSubject.e(basicError) }
                )
            }

    override fun getConversation(conversationId: String): m_2<Either<BasicError, Conversation>> = conversationService.getConversation(conversationId = conversationId)
            .u0(a_2.c())
            .e0(a_2.c())
            .a0 {
                // Unlike the other fetches, a Left response is passed on as its own error, falling
                // back to a blank BasicError only when it carries none.
                when (it.isRight) {
                    true -> {
                        val conversationDto = it.rightOrNull()!!
                        val conversation = ConversationMapper.mapConversation(conversationDto)
                        Either.Right(conversation)
                    }

                    false -> {
                        val basicError = it.leftOrNull() ?: BasicError()
                        Either.Left<BasicError>(basicError)
                    }
                }
            }
            .i0 {
                Either.Left(BasicError())
            }

    /**
     * Despite the name, this creates a conversation with the given recipients and then reloads the
     * conversation list.
     */
    override fun getConversationsByIds(recipientIds: List<Long>): m_2<Either<BasicError, Conversation>> {
        var conversationsDisposable = d_2.a()
        return conversationService.createConversation(CreateConversationRequestDto(recipientIds = recipientIds))
                .u0(a_2.c())
                .e0(a_2.c())
                .a0 { either ->
                    val conversationResponseDto = either.rightOrNull()!!
                    val convo = ConversationMapper.mapConversation(conversationResponseDto)
                    conversationsDisposable = getConversations()
                    Either.Right(convo) as Either<BasicError, Conversation>
                }
                .i0 {
                    Either.Left(BasicError())
                }
                .w {
                    conversationsDisposable.dispose()
                }
    }

    override fun getFriends(page: String, perPage: String): c_2 = conversationService.getFriends(page = page, perPage = perPage)
            .u0(a_2.c())
            .e0(a_2.c())
            .a0 {
                val response = it.rightOrNull()!!
                val metaDto = response.meta

                val friendsList = ConversationMapper.mapFriendsList(response)
                // Sets the cursor from this explicit page, so later observeFriends calls continue
                // from it.
                friendsState.setNextPage(metaDto.next)
                Either.Right(friendsList) as Either<BasicError, List<Friend>>
            }
            .i0 {
                Either.Left(BasicError())
            }
            .p0 { either ->
                either.fold(
                        ifRight = {
                            friendsState.setItems(it)
                        },
                        ifLeft = { }
                )
            }

    override fun searchFriendsByName(query: String): c_2 = conversationService.searchFriendsByName(query)
            .u0(a_2.c())
            .e0(a_2.c())
            .a0 { either ->
                val response = either.rightOrNull()!!
                val list = ConversationMapper.mapFriendsList(response)
                // Search results replace the friend list and its cursor, so paging afterwards
                // continues the search results.
                friendsState.setNextPage(response.meta.next)
                Either.Right(list) as Either<BasicError, List<Friend>>
            }
            .i0 {
                Either.Left(BasicError())
            }
            .p0 { either ->
                either.fold(
                        ifRight = { friends ->
                            friendsState.setItems(friends)
                        },
                        ifLeft = { }
                )
            }

    /**
     * Results are returned to the caller only; friendsState is left untouched.
     */
    override fun searchPeopleByName(query: String): m_2<Either<BasicError, List<Friend>>> = conversationService.searchPeopleByName(query)
            .u0(a_2.c())
            .e0(a_2.c())
            .a0 { either ->
                val response = either.rightOrNull()!!
                val mappedList = ConversationMapper.mapSearchResults(response)
                Either.Right(mappedList) as Either<BasicError, List<Friend>>
            }
            .i0 {
                Either.Left(BasicError())
            }


    override fun getLastError(): m_2<BasicError> = errorSubject

    override fun getUnreadMessages(): m_2<ListState<ConversationMessage>> = messagesState.observe()

    override fun getConversationList(): m_2<ListState<ConversationListItem>> = conversationsState.observe()

    override fun getFriendList(): m_2<ListState<Friend>> = friendsState.observe()

    override fun observeMessages(): c_2 = messagesState
            .nextPage()
            ?.let { nextPage ->
                conversationService.messagesNextPage(nextPage = nextPage)
                        .u0(a_2.c())
                        .e0(a_2.c())
                        .B { messagesState.startLoading() }
                        .a0 {
                            val conversationsDto = it.rightOrNull()!!
                            val metaDto = conversationsDto.meta

                            val messages = ConversationMapper.mapMessages(conversationsDto)

                            Pair(messages, metaDto.next)
                        }
                        .i0 {
                            // A failed page is appended as empty with no next page, which ends
                            // message paging until a fresh getMessages call.
                            Pair(emptyList(), null)
                        }
                        .p0 {
                            messagesState.appendPage(it.first, it.second)
                        }
            } ?: d_2.a()

    override fun observeFriends(): c_2 = friendsState
            .nextPage()
            ?.let { nextPage ->
                conversationService.friendsNextPage(nextPage = nextPage)
                        .u0(a_2.c())
                        .e0(a_2.c())
                        .B { friendsState.startLoading() }
                        .a0 { either ->
                            val friendsListReponse = either.rightOrNull()!!
                            val metaDto = friendsListReponse.meta

                            val friendsList = ConversationMapper.mapFriendsList(friendsListReponse)

                            Pair(friendsList, metaDto.next)
                        }
                        .i0 {
                            Pair(emptyList(), null)
                        }
                        .p0 { (items, nextPage) ->
                            friendsState.appendPage(items, nextPage)
                        }
            } ?: d_2.a()

    /**
     * Messaging counts as enabled only while the conversation store has a next-page cursor; an
     * empty or exhausted list reports false.
     */
    override fun isMessagingEnabled() = conversationsState.nextPage() != null

    companion object
}
