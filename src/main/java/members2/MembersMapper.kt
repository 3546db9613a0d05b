/*
 * Turns a page of friends into widget items. Each friend becomes a FriendItem with its first
 * badge, and a full first page of 19 gets a trailing see-all entry.
 */
package members2

import app.groups.FriendsWithTotalCount
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.domain.members.list.MembersFragment.ListType

internal fun FriendsWithTotalCount.toMemberItems(groupKey: String?, type: ListType): List<MembersListItem> {
	val friendItems = friends.map { it.toFriendItem() }
	// At most 19 members are shown; the remaining count goes into a trailing see-all item
	val firstMembersList = friendItems.take(19).toMutableList<MembersListItem>()
	// Example: 50 friends with totalCount 120 give 19 friend items plus SeeAllItem(101). Twelve
	// friends give no see-all entry. Exactly 19 friends with totalCount 19 still add one, with
	// count 0. groupKey is passed as the item's label.
	if (firstMembersList.size == 19) {
		firstMembersList.add(MembersListItem.SeeAllItem(this.totalCount - 19, groupKey, type))
	}
	return firstMembersList
}

internal fun Friend.toFriendItem(): MembersListItem.FriendItem {
	// Only the first badge is kept; with no badges both badge fields are null.
	val badge = this.badges.getOrNull(0)
	return MembersListItem.FriendItem(this.displayName, this.avatar, this.id, badge?.name, badge?.svgUrl)
}
