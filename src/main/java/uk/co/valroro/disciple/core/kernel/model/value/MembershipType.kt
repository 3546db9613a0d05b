/*
 * Group membership types, parsed from their wire value, with a string resource to show each one to
 * the user.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class MembershipType(val value: String) {
    PUBLIC("public"),
    PRIVATE("private"),
    SECRET("secret"),
    MANDATORY("mandatory");

    companion object {
        /**
         * Matches the wire value; an unknown or empty name gives SECRET.
         */
        fun fromName(name: String): MembershipType = values().firstOrNull { it.value == name } ?: SECRET
    }
}

/**
 * The string resource naming this membership type to the user.
 */
fun MembershipType.localizedValue(): Int = when (this) {
    // Every constant has its own branch and there is no else, so a new constant fails to compile
    // until it is mapped here.
    MembershipType.PUBLIC -> uk.co.valroro.odins.R.string.membership_type_public
    MembershipType.PRIVATE -> uk.co.valroro.odins.R.string.membership_type_private
    MembershipType.SECRET -> uk.co.valroro.odins.R.string.membership_type_secret
    MembershipType.MANDATORY -> uk.co.valroro.odins.R.string.membership_type_mandatory
}
