package members2

import avatar.AvatarWidgetListener

/**
 * Adds item clicks on top of avatar clicks.
 */
interface MembersWidgetListener : AvatarWidgetListener {
	fun onItemClicked(item: MemberListItem)
}
