/*
 * Converts conversation, message and friend DTOs from the service layer into repository and kernel
 * models. The conversions nest. A conversation maps its memberships through toMembership and its
 * optional last message through toMessage, and both of those turn their embedded user DTO into a
 * Friend with toFriend. Friend lists, search results and friend requests reuse the same Friend
 * construction. Request users are the exception: they get all four counts set to zero and may map
 * to null.
 */
package dtomapping

import app.image.ImageMapper
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMembership
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationsWithMeta
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MembershipDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessageDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.RequestUserDto
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

object ConversationMapper {

    /**
     * A null lastMessage stays null, and any other value is mapped with toMessage, so a
     * conversation with no messages still converts.
     */
    fun toConversation(it: ConversationDto): Conversation =
        Conversation(
            id = it.id,
            memberships = it.memberships.toMemberships(),
            lastMessage = it.lastMessage?.toMessage()
        )

    fun ConversationResponseDto.toConversationFromResponse(): Conversation = toConversation(conversation)

    /**
     * Each conversation goes through toConversation in list order, and meta.next is passed through
     * unchanged beside the list.
     */
    fun ConversationsDto.toConversationsWithMeta(): ConversationsWithMeta =
        ConversationsWithMeta(
            conversations.map { toConversation(it) },
            meta.next
        )

    /**
     * A null display name becomes an empty string. A null relationship falls back to the name
     * no_relation before Relationship.getByName looks it up. A null avatar stays null, and any
     * other avatar goes through ImageMapper.toImage. The id is stored as its toString form.
     */
    fun FriendDto.toFriend(): Friend =
        Friend(
            id = id.toString(),
            displayName = displayName.orEmpty(),
            relationship = Relationship.getByName(relationship ?: "no_relation"),
            acceptsFriendsRequests = acceptsFriendsRequests,
            verified = verified,
            avatar = avatar?.let { ImageMapper.toImage(it) },
            friendsCount = friendsCount,
            followersCount = followersCount,
            followedUsersCount = followedUsersCount,
            postsCount = postsCount
        )

    /**
     * Unwraps each friendship through toFriendFromResponse in the same order, and an empty
     * friendships list yields an empty list.
     */
    fun FriendsListResponseDto.toFriendList(): List<Friend> =
        friendships
            .map { it.toFriendFromResponse() }

    fun toMembership(dto: MembershipDto): ConversationMembership =
        ConversationMembership(
            dto.user.toFriend(),
            dto.lastReadMessageId
        )

    /**
     * Used by toConversation, and keeps array order, so element 0 of the array becomes element 0
     * of the list.
     */
    fun Array<MembershipDto>.toMemberships(): List<ConversationMembership> =
        map(ConversationMapper::toMembership)

    fun MessageDto.toMessage(): ConversationMessage =
        ConversationMessage(
            id = id,
            conversationId = conversationId,
            content = content,
            sentAt = sentAt,
            author = author.toFriend()
        )

    fun MessagesResponseDto.toMessageList(): List<ConversationMessage> =
        messages.map { it.toMessage() }

    fun SearchResponseDto.toSearchResults(): List<Friend> =
        users.map { it.toFriend() }

    /**
     * The receiver itself may be null. The result is null when either the receiver or its id is
     * null, so a request user without an id never yields a Friend.
     */
    fun RequestUserDto?.toFriendFromRequestUser(): Friend? =
        this?.id
            ?.let {
                // The four counts are fixed at 0 instead of being read from the DTO, so a Friend
                // built here differs in those fields from one built by toFriend.
                Friend(
                    id = it.toString(),
                    displayName = displayName.orEmpty(),
                    relationship = Relationship.getByName(relationship ?: "no_relation"),
                    acceptsFriendsRequests = acceptsFriendsRequests,
                    verified = verified,
                    avatar = avatar?.let { image -> ImageMapper.toImage(image) },
                    friendsCount = 0,
                    followersCount = 0,
                    followedUsersCount = 0,
                    postsCount = 0
                )
            }

    /**
     * The !! throws a NullPointerException when the sender or its id is null, so callers get an
     * exception rather than a null Friend.
     */
    fun FriendRequestDto.toFriendFromRequest(): Friend = sender.toFriendFromRequestUser()!!

    fun FriendResponseDto.toFriendFromResponse(): Friend = friend.toFriend()
}
