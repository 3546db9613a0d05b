/*
 * Describes another user: profile data, counters, follow and friend state, custom field values, an
 * optional FriendRequest, an optional nested Friend holding the friendship, and badges. The object
 * travels through an Android Parcel by writeToParcel and FriendCreator.createFromParcel, which
 * must keep one field order. Each nullable part is preceded by a 1/0 presence marker, and each
 * list by its size. Nested Friend, FriendRequest, CustomValue, ImageFromApi and Badge objects are
 * written inline into the same parcel by their own writeToParcel and read back through their
 * CREATORs. equals, hashCode and toString cover all sixteen constructor values.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import android.os.Parcel
import android.os.Parcelable
import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

/**
 * Every parameter after displayName has a default, so a Friend can be built from an id and a name
 * alone. In that case relationship starts at NO_RELATION, the counts at 0 and the lists empty.
 */
class Friend(
    override val id: String,

    val displayName: String,

    var relationship: Relationship = Relationship.NO_RELATION,

    var acceptsFriendsRequests: Boolean = false,

    val verified: Boolean = false,

    var avatar: ImageFromApi? = null,

    val friendsCount: Int = 0,

    var followersCount: Int = 0,

    val followedUsersCount: Int = 0,

    val postsCount: Int = 0,

    var followed: Boolean = false,

    val followable: Boolean = false,

    val customUserValues: ArrayList<CustomValue> = arrayListOf(),

    val friendRequest: FriendRequest? = null,

    val friendship: Friend? = null,

    val badges: List<Badge> = emptyList()

) : Identifiable, Parcelable {

    /**
     * Checks only the nested friendship: the result is true when that friendship exists and its
     * relationship is FRIEND. This object's own relationship is not consulted, and a null
     * friendship gives false.
     */
    val isFriend: Boolean
        get() = friendship?.relationship == Relationship.FRIEND


    companion object {

        @JvmField
        final val CREATOR: Parcelable.Creator<Friend> = FriendCreator()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(displayName)
        dest.writeString(relationship.name)
        dest.writeInt((if (acceptsFriendsRequests) 1 else 0))
        dest.writeInt((if (verified) 1 else 0))
        // avatar is a var, so the write uses a safe call instead of a smart cast after the null
        // check.
        if (avatar == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            avatar?.writeToParcel(dest, flags)
        }
        dest.writeInt(friendsCount)
        dest.writeInt(followersCount)
        dest.writeInt(followedUsersCount)
        dest.writeInt(postsCount)
        dest.writeInt((if (followed) 1 else 0))
        dest.writeInt((if (followable) 1 else 0))
        // The custom values and badges are never null, so only their size is written, followed by
        // each entry. An empty list writes just 0.
        dest.writeInt(customUserValues.size)
        for (customUserValue in customUserValues) {
            customUserValue.writeToParcel(dest, flags)
        }
        if (friendRequest == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            friendRequest.writeToParcel(dest, flags)
        }
        // The nested Friend writes its own full layout here, including its own friendRequest and
        // friendship, so the depth of nesting decides how much is written.
        if (friendship == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            friendship.writeToParcel(dest, flags)
        }
        dest.writeInt(badges.size)
        for (badge in badges) {
            badge.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    class FriendCreator : Parcelable.Creator<Friend> {
        override fun createFromParcel(parcel: Parcel): Friend {
            val id = parcel.readString()
            val displayName = parcel.readString()
            // The relationship is restored from its enum name. The string must match a
            // Relationship constant, or valueOf throws IllegalArgumentException.
            val relationship = Relationship.valueOf(parcel.readString())
            val acceptsFriendsRequests = parcel.readInt() != 0
            val verified = parcel.readInt() != 0
            // A 0 marker means nothing else was written for the avatar, so the next read is
            // friendsCount. Any other value means an ImageFromApi follows.
            val avatar = if (parcel.readInt() == 0) null else ImageFromApi.CREATOR.createFromParcel(parcel)
            val friendsCount = parcel.readInt()
            val followersCount = parcel.readInt()
            val followedUsersCount = parcel.readInt()
            val postsCount = parcel.readInt()
            val isFollowed = parcel.readInt() != 0
            val followable = parcel.readInt() != 0
            val customUserValuesSize = parcel.readInt()
            // The list is presized from the count just read. With 3 values, three CustomValue
            // records are read in order before the FriendRequest marker.
            val customUserValues = ArrayList<CustomValue>(customUserValuesSize)
            repeat(customUserValuesSize) {
                customUserValues.add(CustomValue.CREATOR.createFromParcel(parcel))
            }
            val friendRequests =
                if (parcel.readInt() == 0) null else FriendRequest.CREATOR.createFromParcel(
                    parcel
                )
            // Reads the nested friendship by calling back into FriendCreator through the CREATOR.
            val friendship = if (parcel.readInt() == 0) null else Friend.CREATOR.createFromParcel(parcel)
            val badgesSize = parcel.readInt()
            val badges = ArrayList<Badge>(badgesSize)
            repeat(badgesSize) {
                badges.add(Badge.CREATOR.createFromParcel(parcel))
            }
            return Friend(
                id,
                displayName,
                relationship,
                acceptsFriendsRequests,
                verified,
                avatar,
                friendsCount,
                followersCount,
                followedUsersCount,
                postsCount,
                isFollowed,
                followable,
                customUserValues,
                friendRequests,
                friendship,
                badges
            )
        }

        override fun newArray(size: Int): Array<Friend?> = arrayOfNulls(size)
    }

    /**
     * Compares every constructor value, the mutable vars included, so equality follows the current
     * values. Lists compare element by element, and nested Friend and FriendRequest objects
     * compare through their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Friend) return false

        if (id != other.id) return false
        if (displayName != other.displayName) return false
        if (relationship != other.relationship) return false
        if (acceptsFriendsRequests != other.acceptsFriendsRequests) return false
        if (verified != other.verified) return false
        if (avatar != other.avatar) return false
        if (friendsCount != other.friendsCount) return false
        if (followersCount != other.followersCount) return false
        if (followedUsersCount != other.followedUsersCount) return false
        if (postsCount != other.postsCount) return false
        if (followed != other.followed) return false
        if (followable != other.followable) return false
        if (customUserValues != other.customUserValues) return false
        if (friendRequest != other.friendRequest) return false
        if (friendship != other.friendship) return false
        if (badges != other.badges) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + relationship.hashCode()
        result = 31 * result + (if (acceptsFriendsRequests) 1 else 0)
        result = 31 * result + (if (verified) 1 else 0)
        // A nullable part adds 0 when it is absent, and each nested object contributes its own
        // recursive hash.
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + friendsCount
        result = 31 * result + followersCount
        result = 31 * result + followedUsersCount
        result = 31 * result + postsCount
        result = 31 * result + (if (followed) 1 else 0)
        result = 31 * result + (if (followable) 1 else 0)
        result = 31 * result + customUserValues.hashCode()
        result = 31 * result + (friendRequest?.hashCode() ?: 0)
        result = 31 * result + (friendship?.hashCode() ?: 0)
        result = 31 * result + badges.hashCode()
        return result
    }

    override fun toString(): String {
        return "Friend(id=$id, displayName=$displayName, relationship=$relationship, acceptsFriendsRequests=$acceptsFriendsRequests, verified=$verified, avatar=$avatar, friendsCount=$friendsCount, followersCount=$followersCount, followedUsersCount=$followedUsersCount, postsCount=$postsCount, followed=$followed, followable=$followable, customUserValues=$customUserValues, friendRequest=$friendRequest, friendship=$friendship, badges=$badges)"
    }

}
