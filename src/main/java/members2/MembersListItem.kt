package members2

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.domain.members.list.MembersFragment.ListType

/**
 * Row types: a member, or a trailing see-all entry.
 */
sealed class MembersListItem {
	/** The list a see-all entry stands for; null for a member. */
	val listType: ListType? get() = (this as? SeeAllItem)?.type

	class FriendItem(
		val name: String,
		val avatarImage: ImageFromApi?,
		val userId: String,
		val badge: String?,
		val badgeImage: String?
	) : MembersListItem()

	class SeeAllItem(
		val count: Int,
		val label: String?,
		val type: ListType
	) : MembersListItem()
}
