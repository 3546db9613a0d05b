package button

/**
 * What a post's action button shows.
 */
data class ButtonState(val text: String)
