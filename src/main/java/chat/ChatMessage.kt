/*
 * Holds one chat message as a user, a text and a time token, and bases its id, equality and hash
 * on those same three values. This keeps equal messages in agreement across hashing and id
 * lookups.
 */
package chat

import model.Identifiable

class ChatMessage(val user: String, val message: String, private val timeToken: Long) : Identifiable {

    override val id: String
        get() = user + message + timeToken

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatMessage) return false

        if (user != other.user) return false
        if (message != other.message) return false
        if (timeToken != other.timeToken) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same three fields equals compares, so equal
     * messages hash equally.
     */
    override fun hashCode(): Int {
        var result = user.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + timeToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChatMessage(user=$user, message=$message, timeToken=$timeToken)"
    }


}
