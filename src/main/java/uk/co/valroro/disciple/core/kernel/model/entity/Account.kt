/*
 * Models the signed-in user and works out, from the role, the relationship and the attached
 * groups, what the user may see and do. Most fields are fixed when the account is built; email,
 * displayName and groups can change. Every derived property is recomputed on each read, so a
 * change to groups shows at once in accessibleGroups, postableGroups and findGroup.
 */
package uk.co.valroro.disciple.core.kernel.model.entity

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.Relationship
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.kernel.model.value.UserRole
import uk.co.valroro.disciple.core.repository.account.model.value.RoleType
import uk.co.valroro.disciple.core.repository.posts.model.value.PostingPermission

/**
 * The signed-in user. groups holds the groups the user belongs to and is attached after the
 * account is built.
 */
class Account(
    override val id: String,
    var email: String,
    var displayName: String,
    val avatar: ImageFromApi?,
    val relationship: Relationship,
    val sex: String?,
    val canPush: Boolean,
    val accessibleWalls: ArrayList<String>,
    val role: RoleType,
    verified: Boolean,
    val emailConfirmationRequired: Boolean,
    val emailConfirmed: Boolean,
    followed: Boolean,
    followable: Boolean,
    val friendsCount: Int,
    val followersCount: Int,
    customValues: ArrayList<CustomValue>,
    trialTaken: Boolean,
    val agreedLegal: AgreedLegal?,
    private val onboardingCompleted: Boolean,
    followingCount: Int,
    val postsCount: Int
) : Identifiable {

    /**
     * These read the constructor arguments once, under the is- names that callers use.
     */
    val isVerified: Boolean = verified
    val isFollowed: Boolean = followed
    val isFollowable: Boolean = followable
    val isTrialTaken: Boolean = trialTaken
    val customUserValues: ArrayList<CustomValue> = customValues
    val followedUsersCount: Int = followingCount

    /**
     * Empty until the caller assigns the user's groups, so until then accessibleGroups and
     * postableGroups are empty and findGroup returns null.
     */
    var groups: ArrayList<Group> = ArrayList()

    val isFriend: Boolean
        get() = relationship == Relationship.FRIEND

    /**
     * The display name split at its first space, e.g. "Ann Lee" gives "Ann" and "Lee".
     */
    val firstName: String
        get() = displayName.substringBefore(' ')

    /**
     * Everything after the first space, or empty when there is none: "Ann Lee Smith" gives "Lee
     * Smith", and "Ann" gives "".
     */
    val lastName: String
        get() = displayName.substringAfter(' ', "")

    /**
     * The groups the user is a member of or whose wall the server lists as accessible.
     */
    val accessibleGroups: List<Group>
        get() = groups.filter { canAccessGroup(it) }

    /**
     * Accessible groups that let everyone post, or where the user is an admin.
     */
    val postableGroups: List<Group>
        get() = accessibleGroups.filter { it.postingPermission != PostingPermission.ADMIN || it.userRole == UserRole.ADMIN }

    fun isOnboardingCompleted(): Boolean = onboardingCompleted

    /**
     * Artists and the staff roles above contributor.
     */
    fun hasElevatedRole(): Boolean = role in listOf(RoleType.ARTIST, RoleType.MANAGER, RoleType.MODERATOR, RoleType.ADMINISTRATOR)

    fun isSuperAdmin(): Boolean = role == RoleType.ADMINISTRATOR

    fun isCreator(): Boolean = role == RoleType.ARTIST

    /**
     * Posting options such as subscriber-only posts are for elevated roles.
     */
    fun canUseAdvancedOptions(): Boolean = hasElevatedRole()

    /**
     * Only artists and administrators can go live. Managers and moderators have elevated roles but
     * still cannot.
     */
    fun canGoLive(): Boolean = isCreator() || isSuperAdmin()

    /**
     * Either condition is enough. A group the user has not joined still counts when its key is in
     * accessibleWalls.
     */
    fun canAccessGroup(group: Group): Boolean =
        group.membershipStatus == UserMembership.MEMBER || accessibleWalls.contains(group.key)

    /**
     * The first group whose key equals the wall, or null when none matches.
     */
    fun findGroup(wall: String): Group? = groups.firstOrNull { it.key == wall }

    /**
     * The base url of the first version in the avatar's map order, or null when there is no avatar
     * or it has no versions.
     */
    fun getAvatarUrl(): String? = avatar?.versions?.images?.firstOrNull()?.baseUrl

    /**
     * True when the app does not ask for confirmed emails, the account needs none, or its email is
     * confirmed.
     */
    fun isEmailConfirmedOrNotRequired(emailConfirmationEnabled: Boolean): Boolean =
        !emailConfirmationEnabled || !emailConfirmationRequired || emailConfirmed
}
