/*
 * Converts friend-request DTOs into kernel model values: a request user becomes a Friend, its
 * avatar an ImageFromApi with keyed image versions, and a user id becomes send-request parameters.
 * Missing optional fields are filled with empty strings or zero, but a missing id makes the whole
 * result null. toFriendFromResponse calls toFriend, which calls toImage and then
 * toImageVersionPair for each version.
 */
package app.friends.mapper

import app.apierror.ApiError
import java.io.IOException
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestUserAvatarDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestUserDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.UserImageVersionDto

object FriendMapper {

    fun toImage(dto: RequestUserAvatarDto?): ImageFromApi? {
        // Null when either the DTO or its id is null; the id is kept in its string form.
        return dto?.id?.let { id ->

            val parts = dto.versions.map { toImageVersionPair(it) }
            // The versions come from a map, so the keys are already distinct and toMap keeps one
            // entry for each.
            val versions = ImageVersions2(parts.toMap())

            ImageFromApi(id.toString(), versions)
        }
    }

    fun toImageVersionPair(entry: Map.Entry<String, UserImageVersionDto>): Pair<String, ImageVersion2> {
        val version = ImageVersion2(
                baseUrl = entry.value.baseUrl ?: "",
                thumbnailUrl = entry.value.thumbnailUrl ?: "",
                extension = entry.value.extension ?: "",
                mimeType = entry.value.mimeType ?: "",
                width = entry.value.width ?: 0,
                height = entry.value.height ?: 0
        )
        return entry.key to version
    }

    fun toFriend(dto: RequestUserDto?): Friend? {
        return dto?.id?.let {
            // A missing relationship name is looked up as no_relation.
            val relationship = Relationship.getByName(dto.relationship ?: "no_relation")
            Friend(id = dto.id.toString(),
                    displayName = dto.displayName ?: "",
                    relationship = relationship,
                    acceptsFriendsRequests = dto.acceptsFriendsRequests,
                    verified = dto.verified,
                    avatar = toImage(dto.avatar), 0, 0, 0, 0)
        }
    }

    fun toSendRequestParams(userId: Long): SendRequestParamsDto {
        return SendRequestParamsDto(friendId = userId)
    }

    fun toFriendFromResponse(response: RequestResponseDto): Friend? {
        // Only the receiver side of the request is mapped; a null request, receiver or receiver id
        // gives null.
        val friendData = response.friendRequest?.receiver
        return toFriend(friendData)
    }

    @Throws(IOException::class)
    fun toRequestFailure(id: Long, it: BasicError): ApiError {
        return ApiError(id, it)
    }
}
