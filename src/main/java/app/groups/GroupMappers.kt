/*
 * Converts service-layer group, friend and membership-request DTOs into kernel and repository
 * entities. The request converters build on the single-item ones. A response maps each of its
 * requests, and each request maps its group through toGroup and its user through toFriend. The
 * response's meta is passed through unchanged. Image fields go through ImageMapper only when the
 * DTO holds one, so absent images stay null.
 */
package app.groups

import app.image.ImageMapper
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission
import uk.co.valroro.disciple.core.service.groups.dto.FriendDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto

class GroupMappers {

    companion object {

        /**
         * Copies the DTO field by field, turning the id into a string. The final positional
         * argument is a fresh empty ArrayList, so every mapped friend starts with an empty list
         * there whatever the DTO contains.
         */
        fun toFriend(user: FriendDto): Friend =
                Friend(
                        id = user.id.toString(),
                        displayName = user.displayName,
                        relationship = Relationship.getByName(user.relationship),
                        acceptsFriendsRequests = user.acceptsFriendsRequests,
                        verified = user.verified,
                        avatar = user.avatar?.let { ImageMapper.toImage(it) },
                        friendsCount = user.friendsCount,
                        followersCount = user.followersCount,
                        followedUsersCount = user.followedUsersCount,
                        postsCount = user.postsCount,
                        followed = user.followed,
                        followable = user.followable,
                        ArrayList())

        /**
         * Accepts a null entry, in which case every field falls back to a default. For example,
         * membersCount becomes 0; membersViewable, commentingEnabled and sharingEnabled become
         * true; and the other flags become false. Enum-like fields are given an empty string when
         * the DTO value is missing, and the fromName parsers decide what that means. feedId is
         * always "-1", whatever the DTO holds.
         */
        fun toGroup(entry: GroupDto?): Group =
                Group(
                        name = entry?.name,
                        key = entry?.key,
                        membershipType = MembershipType.fromName(entry?.membershipType ?: ""),
                        postingPermission = PostingPermission.fromName(entry?.postingPermission ?: ""),
                        hottestFilterEnabled = entry?.hottestFilterEnabled ?: false,
                        membersCount = entry?.membersCount ?: 0,
                        userRole = UserRole.fromName(entry?.userRole ?: ""),
                        description = entry?.description,
                        layout = LayoutType.fromName(entry?.layout ?: ""),
                        image = entry?.image?.let { ImageMapper.toImage(it) },
                        headerImage = entry?.headerImage?.let { ImageMapper.toImage(it) },
                        feedId = "-1",
                        membershipStatus = UserMembership.fromName(entry?.membershipStatus ?: ""),
                        membersViewable = entry?.membersViewable ?: true,
                        onefeed = entry?.onefeed ?: false,
                        imageDefault = entry?.imageDefault ?: false,
                        commentingEnabled = entry?.commentingEnabled ?: true,
                        sharingEnabled = entry?.sharingEnabled ?: true,
                        highlightAdmins = entry?.highlightAdmins ?: false,
                        highlightNewMembers = entry?.highlightNewMembers ?: false)

        /**
         * The group goes through the null-tolerant toGroup, so if the request carries no group the
         * result still holds a Group built entirely from defaults.
         */
        fun toGroupMembershipRequest(entry: GroupMembershipRequestDto): GroupMembershipRequest {
            return GroupMembershipRequest(
                    group = toGroup(entry.group),
                    user = toFriend(entry.user))
        }

        /**
         * Keeps the order of the request list. An empty list yields an empty list, and meta is
         * handed on as received.
         */
        fun toGroupMembershipRequestsResponse(entry: GroupMembershipRequestsResponseDto): GroupMembershipRequestsResponse {
            return GroupMembershipRequestsResponse(entry.groupMembershipRequests.map { toGroupMembershipRequest(it) }, entry.meta)
        }

    }
}
