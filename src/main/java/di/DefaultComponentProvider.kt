/*
 * Builds an AndroidBillingRepository from the injected dependencies and caches it as the
 * SubscriptionService. Both methods call disconnect on the instance before returning it.
 * createComponent replaces any cached instance, and getComponent creates one only when none is
 * cached.
 */
package di

import android.app.Application
import billing7.SubscriptionRepository
import billing7.SubscriptionService
import invite2.AppsFlyerPurchaseListener
import purchase.FacebookPurchaseLogger
import startup3.StartupDataSource
import subscription.SubscriptionApi
import uk.co.valroro.disciple.core.repository.app.AppRepository

class DefaultComponentProvider(
    private val application: Application,
    private val billingService: SubscriptionApi,
    private val appRepository: AppRepository,
    private val userSessionTracker: AppsFlyerPurchaseListener,
    private val facebookEvents: FacebookPurchaseLogger,
    private val startupRepository: StartupDataSource,
    private val subscriptionRepository: SubscriptionRepository
) : ComponentProvider {
    /**
     * Null until the first createComponent call.
     */
    private var component: SubscriptionService? = null

    /**
     * Always builds a new instance and overwrites the cache, even when one already exists.
     */
    override fun createComponent(): SubscriptionService {
        component = AndroidBillingRepository(
            application,
            billingService,
            appRepository,
            userSessionTracker,
            facebookEvents,
            startupRepository,
            subscriptionRepository
        )

        component!!.disconnect()

        return component!!
    }

    override fun getComponent(): SubscriptionService {
        // On the first call, createComponent has already called disconnect, so disconnect runs
        // twice on that instance.
        val component = component ?: createComponent()
        component.disconnect()
        return component
    }
}
