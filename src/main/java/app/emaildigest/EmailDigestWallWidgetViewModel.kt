package app.emaildigest

import model.Identifiable

/**
 * The email digest opt-in card of a wall. Dismissing marks it so that the next pass of its owner
 * removes it.
 */
class EmailDigestWallWidgetViewModel(
    override val id: String = "WALL_EMAIL_DIGEST",
    val listener: EmailDigestWallWidgetListener? = null
) : Identifiable {

    var isDismissed: Boolean = false
        private set

    fun dismiss() {
        isDismissed = true
    }
}
