/*
 * Kinds of link for custom url values, keyed by wire name.
 */
package uk.co.valroro.disciple.core.kernel.model.value

/**
 * Social network a custom url value points at; OTHER is any other link.
 */
enum class UrlType(val value: String) {
    FACEBOOK("facebook"),
    INSTAGRAM("instagram"),
    LINKEDIN("linkedin"),
    SOUNDCLOUD("soundcloud"),
    REDDIT("reddit"),
    SPOTIFY("spotify"),
    TWITTER("twitter"),
    OTHER("other");

    companion object {
        /**
         * Matches the wire value exactly; null, unknown or differently cased names give OTHER.
         */
        fun getByName(name: String?): UrlType = values().firstOrNull { it.value == name } ?: OTHER
    }
}
