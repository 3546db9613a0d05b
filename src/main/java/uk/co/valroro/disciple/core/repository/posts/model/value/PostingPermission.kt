/*
 * Maps a wire string to a constant. Since "admin" is the only value, fromName always returns
 * ADMIN, whatever it is given.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

/**
 * Who may post in a group.
 */
enum class PostingPermission(val value: String) {
    ADMIN("admin");

    companion object {
        /**
         * Matches the wire value; an unknown or empty name gives ADMIN.
         */
        fun fromName(name: String): PostingPermission = values().firstOrNull { it.value == name } ?: ADMIN
    }
}
