/*
 * One callback per answer, each handed the card's view model so the listener knows which card
 * answered.
 */
package app.emaildigest

/**
 * The answers a user gives on the email digest card.
 */
interface EmailDigestWallWidgetListener {
    fun onEnable(emailDigestWallWidgetVM: EmailDigestWallWidgetViewModel)
    fun onDecline(emailDigestWallWidgetVM: EmailDigestWallWidgetViewModel)
    fun onEnableAndOptIn(emailDigestWallWidgetVM: EmailDigestWallWidgetViewModel)
}
