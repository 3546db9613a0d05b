/*
 * Events for the email screen: dismiss, or show a subscription dialog that carries the required
 * plans and a navigation callback.
 */
package emailverification

import billing5.SubscriptionPlan

sealed class EmailEvent {
    object Dismiss : EmailEvent()
    data class SubscriptionDialog(val requiredSubscriptions: List<SubscriptionPlan>, val navigate: () -> Unit) : EmailEvent()
}
