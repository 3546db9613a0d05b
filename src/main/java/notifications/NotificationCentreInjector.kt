/*
 * The contract that BaseNotificationsFragment casts the fragment component to, so that it can call
 * inject.
 */
package notifications

import uk.co.valroro.domain.notificationcentre.NotificationCentreFragment

/**
 * Implemented by the fragment component: sets the notification centre's dependencies.
 */
interface NotificationCentreInjector {
    fun inject(fragment: NotificationCentreFragment)
}
