/*
 * Each row's id comes from what it shows: a member row takes its friend's id, a request row its
 * request's id, and each header, being a single object, one fixed string. Every header row is
 * therefore the same instance with the same id.
 */
package app.members2

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest

/**
 * Rows of a members list: the membership requests under their header, then the members under
 * theirs. A request row has the request's id, so a handled request can be removed by id.
 */
sealed class MemberListItem(override val id: String) : Identifiable {
    class MemberItem(val friend: Friend) : MemberListItem(friend.id)
    class MemberRequestItem(val membershipRequest: GroupMembershipRequest) : MemberListItem(membershipRequest.id)
    object MembersHeaderItem : MemberListItem("MEMBERS_HEADER")
    object RequestHeaderItem : MemberListItem("REQUESTS_HEADER")
}
