/*
 * The user's membership state in a group. In Account.canAccessGroup, only MEMBER grants access,
 * apart from the accessibleWalls list.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class UserMembership(val value: String) {
    MEMBER("member"),
    NOT_MEMBER("not_member"),
    REQUESTED("requested");

    companion object {
        /**
         * Matches the wire value; an unknown or empty name gives NOT_MEMBER.
         */
        fun fromName(name: String): UserMembership = values().firstOrNull { it.value == name } ?: NOT_MEMBER
    }
}
