package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable

import model.Identifiable

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission

/**
 * Group is a data class, so equals, hashCode and copy cover every constructor property, including
 * the var ones. The id default is evaluated only at construction: when key is null, id is "-1".
 * Because copy() passes the current id as its default, copy(key = "x") leaves id unchanged.
 */
data class Group(
	var name: String? = null,
	val key: String? = null,
	var membershipType: MembershipType? = MembershipType.SECRET,
	val postingPermission: PostingPermission? = PostingPermission.ADMIN,
	val hottestFilterEnabled: Boolean = true,
	val membersCount: Int = 0,
	val userRole: UserRole? = UserRole.USER,
	val description: String? = "",
	val layout: LayoutType? = LayoutType.CLASSIC,
	val image: ImageFromApi? = null,
	val headerImage: ImageFromApi? = null,
	override val id: String = key ?: "-1",
	var membershipStatus: UserMembership? = UserMembership.NOT_MEMBER,
	var membersViewable: Boolean = true,
	val onefeed: Boolean = false,
	val imageDefault: Boolean = false,
	val commentingEnabled: Boolean = true,
	val sharingEnabled: Boolean = true,
	var highlightAdmins: Boolean = false,
	var highlightNewMembers: Boolean = false,
	/** The id of the group's own feed; "-1" when it has none apart from its wall. */
	val feedId: String? = null
) : Identifiable, Parcelable {

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Group> = GroupCreator()

		/**
		 * Builds a group from nothing but a key. name and the derived id both equal the key, and
		 * the group is marked public, joined, and without the hottest filter. Every other field
		 * keeps its constructor default: posting by ADMIN, role USER and layout CLASSIC. For
		 * example, create("news") gives name "news", key "news" and id "news".
		 */
		fun create(groupKey: String): Group {
			return Group(
				name = groupKey,
				key = groupKey,
				membershipType = MembershipType.PUBLIC,
				hottestFilterEnabled = false,
				membershipStatus = UserMembership.MEMBER,
				onefeed = false,
				imageDefault = false
			)
		}

		/**
		 * Uses contains, so a "#" anywhere matches. isOnefeedKey and isHashtagGroup require a
		 * leading "#". For example, "team#1" passes this check but fails those two.
		 */
		fun isHashtagKey(groupKey: String): Boolean {
			return groupKey.contains("#")
		}

		/**
		 * A key that names a feed over the one feed (the posts of every wall) instead of a group:
		 * a hashtag's key, which starts with "#".
		 */
		fun isOnefeedKey(groupKey: String): Boolean {
			return groupKey.startsWith("#")
		}

	}

	/**
	 * Only the first image version's baseUrl is inspected. The result is false when the image, its
	 * version list or that first entry is missing. It is computed apart from the imageDefault
	 * field.
	 */
	val hasDefaultGroupImage: Boolean
		get() = image?.versions?.images?.getOrNull(0)?.baseUrl?.contains("default_group_small")
			?: false

	val isActive: Boolean
		get() = true

	/**
	 * Gives the same answer as isOnefeedKey(key), except that a null key yields false.
	 */
	val isHashtagGroup: Boolean
		get() = key?.startsWith("#") ?: false

	/**
	 * The "onefeed" group, the feed of every wall the user can see.
	 */
	val isOnefeed: Boolean
		get() = onefeed

	val isHottestFilterEnabled: Boolean
		get() = hottestFilterEnabled

	val isMembersViewable: Boolean
		get() = membersViewable

	val isHighlightAdmins: Boolean
		get() = highlightAdmins

	val isHighlightNewMembers: Boolean
		get() = highlightNewMembers

	fun isSharingEnabled(): Boolean = sharingEnabled

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	override fun describeContents(): Int {
		return 0
	}

	/**
	 * The write order here must match, field for field, the read order in
	 * GroupCreator.createFromParcel. A field added in one place must be added at the same position
	 * in the other. Each nullable enum or image is preceded by an int flag, 0 for null and 1 for
	 * present. Booleans are written as 1 or 0 ints.
	 */
	override fun writeToParcel(out: Parcel, flags: Int) {
		out.writeString(name)
		out.writeString(key)
		val membershipTypeValue = membershipType
		if (membershipTypeValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			// Enums travel by constant name and are rebuilt with valueOf, which throws if the name
			// matches no constant.
			out.writeString(membershipTypeValue.name)
		}
		val postingPermissionValue = postingPermission
		if (postingPermissionValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeString(postingPermissionValue.name)
		}
		out.writeInt(if (hottestFilterEnabled) 1 else 0)
		out.writeInt(membersCount)
		val userRoleValue = userRole
		if (userRoleValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeString(userRoleValue.name)
		}
		out.writeString(description)
		val layoutValue = layout
		if (layoutValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeString(layoutValue.name)
		}
		val imageValue = image
		if (imageValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			// The image is written inline by its own writeToParcel, with no class name. That is
			// why the reader calls ImageFromApi.CREATOR directly.
			imageValue.writeToParcel(out, flags)
		}
		val headerImageValue = headerImage
		if (headerImageValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			headerImageValue.writeToParcel(out, flags)
		}
		// id is written on its own rather than derived again, since it need not equal key.
		out.writeString(id)
		val membershipStatusValue = membershipStatus
		if (membershipStatusValue == null) {
			out.writeInt(0)
		} else {
			out.writeInt(1)
			out.writeString(membershipStatusValue.name)
		}
		out.writeInt(if (membersViewable) 1 else 0)
		out.writeInt(if (onefeed) 1 else 0)
		out.writeInt(if (imageDefault) 1 else 0)
		out.writeInt(if (commentingEnabled) 1 else 0)
		out.writeInt(if (sharingEnabled) 1 else 0)
		out.writeInt(if (highlightAdmins) 1 else 0)
		out.writeInt(if (highlightNewMembers) 1 else 0)
		out.writeString(feedId)
	}

	class GroupCreator : Parcelable.Creator<Group> {
		override fun createFromParcel(parcel: Parcel): Group {
			// Kotlin evaluates arguments in the order they appear at the call site, so these reads
			// consume the parcel in exactly the order writeToParcel wrote it. Each readInt() == 0
			// check consumes the null flag before the value that follows it.
			val group = Group(
				parcel.readString(),
				parcel.readString(),
				membershipType = if (parcel.readInt() == 0) null else MembershipType.valueOf(parcel.readString()),
				postingPermission = if (parcel.readInt() == 0) null else PostingPermission.valueOf(parcel.readString()),
				hottestFilterEnabled = parcel.readInt() != 0,
				membersCount = parcel.readInt(),
				userRole = if (parcel.readInt() == 0) null else UserRole.valueOf(parcel.readString()),
				description = parcel.readString(),
				layout = if (parcel.readInt() == 0) null else LayoutType.valueOf(parcel.readString()),
				image = if (parcel.readInt() == 0) null else ImageFromApi.CREATOR
					.createFromParcel(parcel),
				headerImage = if (parcel.readInt() == 0) null else ImageFromApi.CREATOR
					.createFromParcel(parcel),
				id = parcel.readString(),
				membershipStatus = if (parcel.readInt() == 0) null else UserMembership.valueOf(
					parcel.readString()
				),
				membersViewable = parcel.readInt() != 0,
				onefeed = parcel.readInt() != 0,
				imageDefault = parcel.readInt() != 0,
				commentingEnabled = parcel.readInt() != 0,
				sharingEnabled = parcel.readInt() != 0,
				highlightAdmins = parcel.readInt() != 0,
				highlightNewMembers = parcel.readInt() != 0,
				feedId = parcel.readString()
			)
			return group
		}

		/**
		 * Returns an array of the requested size with every slot null.
		 */
		override fun newArray(size: Int): Array<Group?> {
			return arrayOfNulls(size)
		}
	}

}
