package billing4

import android.app.Application
import billing.verify.VerifyPurchase
import billing5.BillingClient
import billing5.ProductLoader
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import purchase.AppsFlyerPurchaseLogger
import purchase.FacebookPurchaseLogger

class SubscriptionSync(
        private val application: Application,
        private val verifyPurchase: VerifyPurchase,
        private val billingClientFactory: BillingClient.BillingClientFactory,
        private val facebookEvents: FacebookPurchaseLogger,
        private val appsFlyersEvents: AppsFlyerPurchaseLogger
) : ProductLoader {

    /**
     * Connects a fresh billing client, then syncs the user's subscriptions through it.
     */
    override fun invoke(): be.b_2 {
        return be.t_2
                .p { connectClient() }
                .m {
                    querySubscriptions(
                            billingClient = it
                    )
                }
    }

    private fun connectClient(): BillingClient {
        return billingClientFactory.build2()
    }

    /**
     * The client is closed on both success and error so that no connection stays open after the
     * query ends.
     */
    private fun querySubscriptions(billingClient: BillingClient): be.b_2 {
        return billingClient
                .queryPurchasesByType("subs")
                .m {
                    filterOwnPurchases(
                            billingClient = billingClient,
                            purchases = it
                    )
                }
                .i { closeClient() }
                .k { closeClientOnError(it) }
    }

    /**
     * Purchases whose packageName differs from this application's are dropped before verification.
     */
    private fun filterOwnPurchases(billingClient: BillingClient, purchases: List<Purchase>): be.b_2 {
        return purchases
                .filter { it.packageName == application.packageName }
                .let {
                    verifyPurchases(
                            purchases = it,
                            billingClient = billingClient
                    )
                }
    }

    /**
     * Verifies each remaining purchase in turn; an empty list gives nothing to verify.
     */
    private fun verifyPurchases(purchases: List<Purchase>, billingClient: BillingClient): be.b_2 {
        return be.m_2
                .U(*purchases.toTypedArray())
                .O { verifyAndRecord(billingClient, it) }
    }

    /**
     * The acknowledge call and the SKU lookup are built up front but chained after verifyPurchase,
     * so they only run once the server verification succeeds.
     */
    private fun verifyAndRecord(billingClient: BillingClient, purchase: Purchase): be.b_2 {
        val acknowledge = billingClient.acknowledgePurchase(
                params = m2.a_2.b()
                        .b(purchase.purchaseToken)
                        .a()
        )
        val skus = loadSkuDetailsFor(purchase, billingClient)

        return verifyPurchase
                .map(purchase)
                .d(acknowledge)
                .d(skus)
    }

    private fun loadSkuDetailsFor(purchase: Purchase, billingClient: BillingClient): be.b_2 {
        // Deferred so that the SKU query only starts when the chain subscribes to it.
        return be.b_2.h { loadSkuDetails(purchase, billingClient) }
    }

    private fun loadSkuDetails(purchase: Purchase, billingClient: BillingClient): be.b_2 {
        // Looks up subscription details for the purchase's SKUs so each one can be reported to the
        // trackers.
        return SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(purchase.skus)
                .build()
                .let {
                    billingClient.querySkuDetails(it)
                }
                .i {
                    notifyTrackers(it)
                }
                .q()
    }

    private fun notifyTrackers(skuDetailsList: List<SkuDetails>) {
        // Every SKU is logged to both trackers, so one purchase with two SKUs gives two events in
        // each.
        for (skuDetails in skuDetailsList) {
            facebookEvents.logPurchase(skuDetails)
            appsFlyersEvents.logPurchase(skuDetails)
        }
    }

    private fun closeClientOnError(throwable: Throwable) {
        billingClientFactory.close()
    }

    private fun closeClient() {
        billingClientFactory.close()
    }
}
