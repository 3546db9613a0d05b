/*
 * A user's role within a group. ADMIN lets Account post in groups where posting is limited to
 * admins.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class UserRole(val value: String) {
    USER("user"),
    ADMIN("admin");

    companion object {
        /**
         * Matches the wire value; an unknown or empty name gives USER.
         */
        fun fromName(name: String): UserRole = values().firstOrNull { it.value == name } ?: USER
    }
}
