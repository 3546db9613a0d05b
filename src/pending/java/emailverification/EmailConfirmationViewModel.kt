/*
 * Answers whether the account email is confirmed by asking the checker. It also publishes
 * EmailEvent values through an event holder that outside code sees only as read-only LiveData, so
 * events can be posted only through this class.
 */
package emailverification

import account.AccountVerificationChecker
import androidx.lifecycle.LiveData
import app.events2.MutableEventData

class EmailConfirmationViewModel(private val checkConfirmedEmail: AccountVerificationChecker) {

    private val events = MutableEventData<EmailEvent>()
    val eventsData: LiveData<EmailEvent> = events

    fun isEmailConfirmed(): Boolean {
        return checkConfirmedEmail.isEmailConfirmed()
    }

    fun postEvent(event: EmailEvent) {
        events.postValue(event)
    }

    fun postDismiss() {
        events.postValue(EmailEvent.Dismiss)
    }
}
