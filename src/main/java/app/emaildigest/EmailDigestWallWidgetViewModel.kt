/*
 * Wires the base card's callbacks to the wall listener through an anonymous DigestEmailListener;
 * each callback casts the view model it receives back to this class, so it holds only when the
 * base passes this instance. With no listener, answers are dropped.
 */
package app.emaildigest

import dorroren.DigestEmailListener
import dorroren.DigestEmailViewModel

/**
 * The email digest opt-in card of a wall, bound by the wall's digest card view (the
 * DigestEmailViewModel it extends). Its enable and ignore answers go to the wall's listener.
 * Dismissing marks it so that the next pass of its owner removes it.
 */
class EmailDigestWallWidgetViewModel(
    id: String = "WALL_EMAIL_DIGEST",
    listener: EmailDigestWallWidgetListener? = null
) : DigestEmailViewModel(id, object : DigestEmailListener {
    /**
     * Opening the card needs no answer from the wall.
     */
    override fun onOpen(digestViewModel: DigestEmailViewModel) {}

    override fun onIgnore(digestViewModel: DigestEmailViewModel) {
        listener?.onDecline(digestViewModel as EmailDigestWallWidgetViewModel)
    }

    override fun onEnable(digestViewModel: DigestEmailViewModel) {
        listener?.onEnable(digestViewModel as EmailDigestWallWidgetViewModel)
    }
}) {

    var isDismissed: Boolean = false
        private set

    fun dismiss() {
        isDismissed = true
    }
}
