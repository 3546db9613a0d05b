package button

/**
 * What a post's action button shows, and where a tap goes: its url, opened outside the app when
 * external.
 */
data class ButtonState(val text: String, val url: String? = null, val external: Boolean = false)
