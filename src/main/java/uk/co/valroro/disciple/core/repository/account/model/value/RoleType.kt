/*
 * Maps role strings to RoleType values, falling back to ANONYMOUS.
 */
package uk.co.valroro.disciple.core.repository.account.model.value

enum class RoleType(val value: String) {
    ANONYMOUS("anonymous"),
    USER("user"),
    CONTRIBUTOR("contributor"),
    ARTIST("artist"),
    MANAGER("manager"),
    MODERATOR("moderator"),
    ADMINISTRATOR("administrator");

    companion object {
        fun getByName(name: String?): RoleType {
            var role: RoleType = ANONYMOUS
            // Checks every value; a null or unknown name matches none and leaves ANONYMOUS, and
            // matching is case-sensitive.
            RoleType.values().forEach { if (it.value == name) role = it }
            return role
        }
    }
}
