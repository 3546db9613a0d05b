/*
 * Holds the identity and display data of a comment author. It is compared by value across all four
 * fields, so an author with the same id but a different avatar or verified flag is not equal.
 */
package app.comments3

import model.Identifiable

class CommentAuthor(
    override val id: String,
    val displayName: String,
    private val verified: Boolean,
    var avatar: String?
) : Identifiable {

    /**
     * verified is private, so this function is the only way outside code reads the flag.
     */
    fun isVerified() = verified

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentAuthor) return false

        if (id != other.id) return false
        if (displayName != other.displayName) return false
        if (verified != other.verified) return false
        if (avatar != other.avatar) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + displayName.hashCode()
        result = 31 * result + (if (verified) 1 else 0)
        result = 31 * result + (avatar?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentAuthor(id=$id, displayName=$displayName, verified=$verified, avatar=$avatar)"
    }
}
