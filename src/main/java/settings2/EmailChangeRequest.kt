package settings2

/**
 * The new email address the user asks to change to.
 */
data class EmailChangeRequest(val email: String)
