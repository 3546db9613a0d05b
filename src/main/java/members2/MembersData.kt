/*
 * Everything one members widget shows: items, title resource, formatted count and see-all
 * visibility.
 */
package members2

import uk.co.valroro.domain.members.list.MembersFragment.ListType

data class MembersData(
	val id: String?,
	val type: ListType,
	val titleRes: Int,
	val members: List<MembersListItem>,
	val formattedMembersCount: String,
	val seeAllButtonVisible: Boolean
)
