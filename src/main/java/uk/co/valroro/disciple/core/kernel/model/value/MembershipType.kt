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
