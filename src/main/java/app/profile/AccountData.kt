/*
 * Holds a profile's display data plus flags that tell the profile UI which controls to show, built
 * from either an Account or a Friend. The two factories turn relationship state and the
 * hasFullData argument into those flags, and isAnyActionVisible sums up six of them. Equality,
 * hashing and toString cover every constructor field.
 */
package app.profile

import uk.co.valroro.disciple.core.kernel.model.entity.Account
import uk.co.valroro.disciple.core.kernel.model.entity.CustomValue
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

/**
 * email and displayName are var and feed hashCode, so changing either one changes the hash of an
 * instance already used as a HashMap key or HashSet element.
 */
class AccountData(
    val id: String,
    var email: String,
    var displayName: String,
    val avatar: ImageFromApi?,
    val friendsCount: Int,
    val postsCount: Int,
    val customUserValues: ArrayList<CustomValue>,
    val followersCount: Int,
    val followedUsersCount: Int,
    val isIgnoreMessagesVisible: Boolean,
    val isProfileVerifiedVisible: Boolean,
    val isThreeDotsVisible: Boolean,
    val sideInfoVisible: Boolean,
    val isSendMessageVisible: Boolean,
    val isAcceptRequestVisible: Boolean,
    val isAddFriendVisible: Boolean,
    val isCancelRequestVisible: Boolean,
    val isIgnoreRequestVisible: Boolean,
    val isFollowVisible: Boolean,
    val isFollowed: Boolean
) {
    /**
     * Computed once at construction from the six action flags; the three-dots, verified,
     * side-info, ignore-messages and followed flags do not count.
     */
    val isAnyActionVisible =
        isAcceptRequestVisible ||
        isIgnoreRequestVisible ||
        isSendMessageVisible ||
        isAddFriendVisible ||
        isCancelRequestVisible ||
        isFollowVisible

    /**
     * Compares every constructor field in order; isAnyActionVisible is left out but follows from
     * the compared flags.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountData) return false

        if (id != other.id) return false
        if (email != other.email) return false
        if (displayName != other.displayName) return false
        if (avatar != other.avatar) return false
        if (friendsCount != other.friendsCount) return false
        if (postsCount != other.postsCount) return false
        // Compares the two ArrayLists element by element, in order.
        if (customUserValues != other.customUserValues) return false
        if (followersCount != other.followersCount) return false
        if (followedUsersCount != other.followedUsersCount) return false
        if (isIgnoreMessagesVisible != other.isIgnoreMessagesVisible) return false
        if (isProfileVerifiedVisible != other.isProfileVerifiedVisible) return false
        if (isThreeDotsVisible != other.isThreeDotsVisible) return false
        if (sideInfoVisible != other.sideInfoVisible) return false
        if (isSendMessageVisible != other.isSendMessageVisible) return false
        if (isAcceptRequestVisible != other.isAcceptRequestVisible) return false
        if (isAddFriendVisible != other.isAddFriendVisible) return false
        if (isCancelRequestVisible != other.isCancelRequestVisible) return false
        if (isIgnoreRequestVisible != other.isIgnoreRequestVisible) return false
        if (isFollowVisible != other.isFollowVisible) return false
        if (isFollowed != other.isFollowed) return false

        return true
    }

    /**
     * Mixes each field with the multiplier 31 in the same order as equals; a null avatar adds 0
     * and each flag adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + (avatar?.hashCode() ?: 0)
        result = 31 * result + friendsCount.hashCode()
        result = 31 * result + postsCount.hashCode()
        result = 31 * result + customUserValues.hashCode()
        result = 31 * result + followersCount.hashCode()
        result = 31 * result + followedUsersCount.hashCode()
        result = 31 * result + (if (isIgnoreMessagesVisible) 1 else 0)
        result = 31 * result + (if (isProfileVerifiedVisible) 1 else 0)
        result = 31 * result + (if (isThreeDotsVisible) 1 else 0)
        result = 31 * result + (if (sideInfoVisible) 1 else 0)
        result = 31 * result + (if (isSendMessageVisible) 1 else 0)
        result = 31 * result + (if (isAcceptRequestVisible) 1 else 0)
        result = 31 * result + (if (isAddFriendVisible) 1 else 0)
        result = 31 * result + (if (isCancelRequestVisible) 1 else 0)
        result = 31 * result + (if (isIgnoreRequestVisible) 1 else 0)
        result = 31 * result + (if (isFollowVisible) 1 else 0)
        result = 31 * result + (if (isFollowed) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AccountData(" +
               "id=$id, " +
               "email=$email, " +
               "displayName=$displayName, " +
               "avatar=$avatar, " +
               "friendsCount=$friendsCount, " +
               "postsCount=$postsCount, " +
               "customUserValues=$customUserValues, " +
               "followersCount=$followersCount, " +
               "followedUsersCount=$followedUsersCount, " +
               "ignoreMessagesVisible=$isIgnoreMessagesVisible, " +
               "profileVerifiedVisible=$isProfileVerifiedVisible, " +
               "threeDotsVisible=$isThreeDotsVisible, " +
               "sideInfoVisible=$sideInfoVisible, " +
               "sendMessageVisible=$isSendMessageVisible, " +
               "acceptRequestVisible=$isAcceptRequestVisible, " +
               "addFriendVisible=$isAddFriendVisible, " +
               "cancelRequestVisible=$isCancelRequestVisible, " +
               "ignoreRequestVisible=$isIgnoreRequestVisible, " +
               "followVisible=$isFollowVisible, " +
               "followed=$isFollowed)"
    }

    companion object {
        /**
         * Builds data from an Account: ignore-messages needs a friend and full data, side info
         * follows hasFullData, and three-dots and every request or message action are false, so
         * isAnyActionVisible equals account.isFollowable.
         */
        fun fromAccount(account: Account, hasFullData: Boolean) =
            AccountData(
                account.id,
                account.email,
                account.displayName,
                account.avatar,
                account.friendsCount,
                account.postsCount,
                account.customUserValues,
                account.followersCount,
                account.followedUsersCount,
                account.isFriend && hasFullData,
                account.isVerified,
                false,
                hasFullData,
                false,
                false,
                false,
                false,
                false,
                account.isFollowable,
                account.isFollowed
            )

        /**
         * Builds data from a Friend, taking request state from friend.friendRequest; hasFullData
         * gates add-friend, ignore-messages, send-message and side info, but not accept,
         * ignore-request, cancel or follow.
         */
        fun fromFriend(friend: Friend, hasFullData: Boolean): AccountData {
            // True only for a request whose state is exactly "pending" and whose receiver has
            // relationship SELF; a null request or receiver gives false.
            val iDidntAcceptFriendRequest = friend.friendRequest?.let {
                it.state == "pending" &&
                it.receiver?.relationship == Relationship.SELF
            } ?: false

            // Applies the same test on the sender side, and the result drives the cancel-request
            // control.
            val iDidSendFriendRequest = friend.friendRequest?.let {
                it.state == "pending" &&
                it.sender?.relationship == Relationship.SELF
            } ?: false

            // Example: a non-friend with no pending request who accepts requests gives true when
            // full data is present; a pending request in either direction hides it.
            val isFriendAdditionVisible =
                !friend.isFriend &&
                !iDidntAcceptFriendRequest &&
                !iDidSendFriendRequest &&
                friend.acceptsFriendsRequests &&
                hasFullData

            // This local fills the isIgnoreMessagesVisible field; the isIgnoreRequestVisible field
            // receives iDidntAcceptFriendRequest instead.
            val isIgnoreRequestVisible = friend.isFriend && hasFullData
            val isSendMessageVisible = hasFullData && friend.acceptsFriendsRequests
            val isProfileVerifiedVisible = friend.verified
            val isSideInfoVisible = friend.isFriend && hasFullData
            // Follow needs a friend who is both followable and accepting friend requests.
            val iFollowCanFollow = friend.followable && friend.acceptsFriendsRequests

            // Arguments are positional in constructor order; the three-dots flag is always true,
            // and accept-request and ignore-request share one flag.
            return AccountData(
                friend.id,
                friend.displayName,
                friend.displayName,
                friend.avatar,
                friend.friendsCount,
                friend.postsCount,
                friend.customUserValues,
                friend.followersCount,
                friend.followedUsersCount,
                isIgnoreRequestVisible,
                isProfileVerifiedVisible,
                true,
                isSideInfoVisible,
                isSendMessageVisible,
                iDidntAcceptFriendRequest,
                isFriendAdditionVisible,
                iDidSendFriendRequest,
                iDidntAcceptFriendRequest,
                iFollowCanFollow,
                friend.followed
            )
        }
    }
}
