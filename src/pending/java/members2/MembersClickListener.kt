/*
 * Receives clicks from member cells: a see-all tile's key and list type, or an avatar.
 */
package members2

import avatar.AvatarWidgetViewModel
import uk.co.valroro.domain.members.list.MembersFragment.ListType

interface MembersClickListener {
	fun onSeeAllClicked(key: String?, type: ListType)
	fun onAvatarWidgetClicked(viewModel: AvatarWidgetViewModel)
}
