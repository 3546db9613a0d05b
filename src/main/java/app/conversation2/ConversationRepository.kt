/*
 * Contract for conversation, message and friend data. Single results come as an Observable of
 * Either, with a BasicError on the left when the call fails. Lists come as an Observable of
 * ListState. Several methods return a Disposable instead, which the caller keeps and disposes.
 * getLastError gives errors as a separate stream of their own.
 */
package app.conversation2

import app.pagelist.ListState
import io.reactivex.Observable as m_2
import core.either.Either
import io.reactivex.disposables.Disposable as c_2
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationListItem
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

/**
 * Repository interface for conversation operations
 */
interface ConversationRepository {
    fun getConversation(conversationId: String): m_2<Either<BasicError, Conversation>>
    /**
     * Takes numeric ids, while getConversation takes a text id.
     */
    fun getConversationsByIds(ids: List<Long>): m_2<Either<BasicError, Conversation>>
    fun getMessages(conversationId: String): c_2
    fun getConversationList(): m_2<ListState<ConversationListItem>>
    fun getConversations(): c_2
    fun getUnreadMessages(): m_2<ListState<ConversationMessage>>
    fun observeUnreadConversations(): c_2
    fun getFriendList(): m_2<ListState<Friend>>
    /**
     * Both the query and the cursor are non-null strings, so callers pass a value even for a first
     * page.
     */
    fun getFriends(query: String, cursor: String): c_2
    fun searchPeopleByName(name: String): m_2<Either<BasicError, List<Friend>>>
    fun searchFriendsByName(name: String): c_2
    fun sendMessage(conversationId: String, message: String): m_2<Either<BasicError, ConversationMessage>>
    fun observeMessages(): c_2
    fun observeFriends(): c_2
    fun updateConversation(conversation: ConversationListItem)
    fun getLastError(): m_2<BasicError>
    fun isMessagingEnabled(): Boolean
    fun markConversationRead(conversationId: String): m_2<Either<BasicError, String>>
    /**
     * Marks the message read on the server; the value carries the outcome.
     */
    fun markMessageRead(messageId: String): m_2<out Either<BasicError, Any>>
}
