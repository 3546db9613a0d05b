/*
 * Converts members-service DTOs into kernel entities: groups, friends, membership requests and
 * paged search results. The functions build on each other: toMembersSearchResponse maps each
 * result through toMembersSearchItem, which, like toGroupMembershipRequest, reaches toFriend,
 * while toGroup handles the group side. Nullable DTO fields get fallbacks here, so the entities
 * receive strings, counts or lists instead of null.
 */
package members

import app.image.ImageMapper
import paging.PageResult
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchItem
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission
import uk.co.valroro.disciple.core.service.members.dto.GroupDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestDto
import uk.co.valroro.disciple.core.service.members.dto.ParticipantDto
import uk.co.valroro.disciple.core.service.members.dto.SearchMemberDto
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto

class MembersDtoMapper {
    companion object {
        /**
         * Each enum field is built from a name. A null name is passed to fromName as an empty
         * string, and what that yields is left to each fromName. The bare null and "-1" are
         * positional arguments, which Kotlin accepts after named ones only because each sits in
         * its own parameter position.
         */
        fun toGroup(groupDto: GroupDto): Group =
                Group(
                        name = groupDto.name,
                        key = groupDto.key,
                        membershipType = MembershipType.fromName(groupDto.membershipType ?: ""),
                        postingPermission = PostingPermission.fromName(groupDto.postingPermission ?: ""),
                        hottestFilterEnabled = groupDto.hottestFilterEnabled,
                        membersCount = groupDto.membersCount,
                        userRole = UserRole.fromName(groupDto.userRole ?: ""),
                        description = groupDto.description,
                        layout = LayoutType.fromName(groupDto.layout ?: ""),
                        null,
                        headerImage = groupDto.headerImage?.let { ImageMapper.toImage(it) },
                        "-1",
                        membershipStatus = UserMembership.fromName(groupDto.membershipStatus ?: ""),
                        membersViewable = groupDto.membersViewable,
                        onefeed = groupDto.onefeed,
                        imageDefault = groupDto.imageDefault)

        /**
         * Builds both halves through toGroup and toFriend, so they match the entities mapped
         * elsewhere in this class.
         */
        fun toGroupMembershipRequest(groupMembershipRequestDto: GroupMembershipRequestDto) = GroupMembershipRequest(
                group = toGroup(groupMembershipRequestDto.group),
                user = toFriend(groupMembershipRequestDto.user)
        )

        fun toMembersSearchItem(dto: SearchMemberDto): MembersSearchItem = MembersSearchItem(
                friend = toFriend(dto.user),
                title = dto.title,
                longSubtitle = dto.longSubtitle,
                shortSubtitle = dto.shortSubtitle
        )

        fun toMembersSearchResponse(response: SearchMembersResponseDto): MembersSearchResponse {
            // Items keep the order of response.results. The next page token is copied as given,
            // and a missing total count becomes 0.
            val responseList = response.results.map { toMembersSearchItem(it) }

            return MembersSearchResponse(
                    data = PageResult(items = responseList, nextPageToken = response.meta.next),
                    totalCount = response.meta.totalCount ?: 0,
                    searchDescription = response.searchDescription
            )
        }

        /**
         * The user id becomes a String with toString, and a missing relationship falls back to
         * NO_RELATION by its own name. customUserValues always starts as a fresh empty ArrayList.
         * For badges, a null list counts as empty and null entries are dropped, so [a, null, b]
         * gives [a, b].
         */
        fun toFriend(user: ParticipantDto) = Friend(
                id = user.id.toString(),
                displayName = user.displayName,
                relationship = Relationship.getByName(user.relationship ?: Relationship.NO_RELATION.name),
                acceptsFriendsRequests = user.acceptsFriendsRequests,
                verified = user.verified,
                avatar = user.avatar?.let { ImageMapper.toImage(it) },
                friendsCount = user.friendsCount,
                followersCount = user.followersCount,
                followedUsersCount = user.followedUsersCount,
                postsCount = user.postsCount,
                followed = user.followed,
                followable = user.followable,
                customUserValues = ArrayList<CustomValue>(),
                null,
                null,
                badges = (user.badges ?: emptyList()).filterNotNull()
        )
    }
}
