/*
 * How another user relates to the signed-in one, parsed from exact wire values. SELF marks the
 * current user, which Conversation uses to find its own membership.
 */
package uk.co.valroro.disciple.core.kernel.model.value

enum class Relationship(val value: String) {
    NO_RELATION("no_relation"),
    SELF("self"),
    FRIEND("friend"),
    OUTGOING_FRIEND_REQUEST("outgoing_friend_request"),
    INCOMING_FRIEND_REQUEST("incoming_friend_request");

    companion object {
        /**
         * Matches the wire value, so "friend" maps to FRIEND; anything else is NO_RELATION.
         */
        fun getByName(name: String?): Relationship = values().firstOrNull { it.value == name } ?: NO_RELATION
    }
}
