/*
 * Supplies a SubscriptionService through getComponent or createComponent.
 */
package di

import billing7.SubscriptionService

interface ComponentProvider {
    fun getComponent(): SubscriptionService
    fun createComponent(): SubscriptionService
}
