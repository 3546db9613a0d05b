/*
 * Extends the avatar click callback with a click on any list item.
 */
package members2

import avatar.AvatarWidgetListener
import members2.MembersListItem as MemberListItem

interface MembersWidgetListener : AvatarWidgetListener {
	fun onItemClicked(item: MemberListItem)
}
