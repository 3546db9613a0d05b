/*
 * Converts friend DTOs into Friend entities, filling missing text with empty strings and missing
 * numbers with zero. toFriend maps the avatar through toImage, which builds each image version
 * with toImageVersionPair. toFriend also calls itself for a nested friendship.
 */
package app.friends3

import dtomapping.ConversationMapper.toFriendFromRequestUser
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.FriendRequest
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendAvatarDto
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendDto
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendsImageVersionDto

object FriendMapper {

    /**
     * Returns null when the DTO has no id; otherwise the id is stored in its string form.
     */
    fun toFriend(dto: FriendDto): Friend? {
        if (dto.id == null) {
            return null
        }
        return Friend(
            dto.id.toString(),
            dto.displayName ?: "",
            Relationship.getByName(dto.relationship ?: "no_relation"),
            dto.acceptsFriendsRequests,
            dto.verified,
            toImage(dto.avatar),
            dto.friendsCount,
            dto.followersCount,
            dto.followedUsersCount,
            dto.postsCount,
            followed = dto.followed,
            followable = dto.followable,
            friendRequest = dto.friendRequest?.let { FriendRequest(it.id, it.state, it.sender.toFriendFromRequestUser(), it.receiver.toFriendFromRequestUser()) },
            friendship = dto.friendship?.let { toFriend(it) }
        )
    }

    /**
     * Returns null for a missing avatar or one without an id. Otherwise every version entry is
     * kept under its original key.
     */
    fun toImage(dto: FriendAvatarDto?): ImageFromApi? {
        return if (dto?.id == null) {
            null
        } else {
            val id = dto.id.toString()
            val versions = dto
                .versions
                .entries
                .associate { toImageVersionPair(it) }
                .let { ImageVersions2(it) }
            ImageFromApi(id, versions)
        }
    }

    /**
     * Keeps the entry's key unchanged and maps only its value.
     */
    fun toImageVersionPair(data: Map.Entry<String, FriendsImageVersionDto>): Pair<String, ImageVersion2> {
        return Pair(
            data.key,
            data.value.run {
                ImageVersion2(
                    baseUrl ?: "",
                    thumbnailUrl ?: "",
                    extension ?: "",
                    mimeType ?: "",
                    width ?: 0,
                    height ?: 0
                )
            }
        )
    }

}
