package wg

/**
 * Text clean-up of user input.
 */
object TextUtils {
    /**
     * Drops the surrounding white space, e.g. of an email typed with a trailing space.
     */
    fun clean(text: String): String = text.trim()
}
