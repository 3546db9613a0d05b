/*
 * Declares a hub that publishes unread counts, new conversation messages and deep links as RxJava
 * PublishSubjects, starts and stops listening for updates, and lets a caller zero one unread count
 * or post a deep link.
 */
package app.account2

import io.reactivex.subjects.PublishSubject as b_2
import uk.co.valroro.disciple.core.deeplink.DeepLinkArguments
import uk.co.valroro.disciple.core.repository.account.model.entity.UserNotifications
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage

interface NotificationHub {
    val notifications : b_2<UserNotifications>
    val messages : b_2<ConversationMessage>
    val deepLinks : b_2<DeepLinkArguments>
    /** Whether a screen observes [deepLinks], so a link posted now reaches it. */
    val isViewAttached : Boolean

    fun subscribeToUpdates()
    fun unsubscribeFromUpdates()
    fun clear()

    fun markCountsRead(key: String?)
    fun postDeepLink(args: DeepLinkArguments)
    fun hasPendingDeepLink() : Boolean
}
