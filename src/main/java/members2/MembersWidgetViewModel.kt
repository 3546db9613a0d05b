/*
 * Publishes the data for one members widget and relays clicks to an optional listener. Each show
 * method picks a singular or plural title from the list size. It marks see-all visible when there
 * are more than four items and formats the total with CompactNumberFormatter. It then posts a
 * MembersData for one list type.
 */
package members2

import androidx.lifecycle.MutableLiveData
import app.media.CompactNumberFormatter
import model.Identifiable
import avatar.AvatarWidgetViewModel
import uk.co.valroro.domain.members.list.MembersFragment.ListType
import uk.co.valroro.odins.R

class MembersWidgetViewModel(
	override val id: String = "WALL_EMAIL_DIGEST",
	val listener: MembersWidgetListener? = null,
	private val groupKey: String
) : Identifiable {

	val membersData = MutableLiveData<MembersData>()

	fun notifyAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
		listener?.onAvatarClicked(avatarWidgetVm)
	}

	fun notifyItemClicked(data: MembersListItem) {
		listener?.onItemClicked(data)
	}

	fun showAppNewMembers(data: List<MembersListItem>, totalMembersCount: Int) {
		// The title is singular only for exactly one item; an empty list takes the plural.
		val titleId = if (data.size == 1) R.string.new_app_member else R.string.new_app_members
		// Counts the items as given, so a trailing SeeAllItem counts too: four friends plus one
		// see-all entry make five and show the button.
		val seeAllVisible = data.size > 4
		// postValue lets these methods run off the main thread. The app-wide list has no group, so
		// its id is null.
		membersData.postValue(MembersData(null, ListType.APP_NEW, titleId, data, CompactNumberFormatter.format(totalMembersCount), seeAllVisible))
	}

	/**
	 * The groupKey parameter, not the constructor property of the same name, becomes the data's
	 * id.
	 */
	fun showAdminMembers(groupKey: String, data: List<MembersListItem>, adminCount: Int) {
		val titleId = if (data.size == 1) R.string.new_group_admin else R.string.new_group_admins
		val seeAllVisible = data.size > 4
		membersData.postValue(MembersData(groupKey, ListType.ADMINS, titleId, data, CompactNumberFormatter.format(adminCount), seeAllVisible))
	}

	fun showGroupNewMembers(groupKey: String, data: List<MembersListItem>, groupMemberCount: Int) {
		val titleId = if (data.size == 1) R.string.new_group_member else R.string.new_group_members
		val seeAllVisible = data.size > 4
		membersData.postValue(MembersData(groupKey, ListType.GROUP_NEW, titleId, data, CompactNumberFormatter.format(groupMemberCount), seeAllVisible))
	}

	fun showGroupMembers(groupKey: String, data: List<MembersListItem>, groupMembersCount: Int) {
		val titleId = if (data.size == 1) R.string.community_member else R.string.community_members
		val seeAllVisible = data.size > 4
		membersData.postValue(MembersData(groupKey, ListType.GROUP, titleId, data, CompactNumberFormatter.format(groupMembersCount), seeAllVisible))
	}
}
