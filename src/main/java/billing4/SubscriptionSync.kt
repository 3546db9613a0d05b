/*
 * Syncs the user's existing subscriptions. It builds a billing client, queries "subs" purchases,
 * keeps those for this app's package, and runs each through verification, acknowledgement, SKU
 * detail lookup and purchase logging. For each purchase the steps run in order through andThen, so
 * a failed verification skips acknowledging and logging that purchase and fails the whole
 * Completable. The client is closed through the factory when the query chain completes or errors.
 */
package billing4

import android.app.Application
import billing.verify.PurchaseErrorMapper as VerifyPurchase
import billing5.BillingClient
import billing5.ProductLoader
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import purchase.AppsFlyerPurchaseLogger
import purchase.FacebookPurchaseLogger
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class SubscriptionSync(
        private val application: Application,
        private val verifyPurchase: VerifyPurchase,
        private val billingClientFactory: BillingClient.BillingClientFactory,
        private val facebookEvents: FacebookPurchaseLogger,
        private val appsFlyersEvents: AppsFlyerPurchaseLogger
) : ProductLoader {

    override fun invoke(): Completable {
        return Single
                .fromCallable { connectClient() }
                .flatMapCompletable {
                    querySubscriptions(
                            billingClient = it
                    )
                }
    }

    private fun connectClient(): BillingClient {
        return billingClientFactory.build()
    }

    private fun querySubscriptions(billingClient: BillingClient): Completable {
        return billingClient
                .queryPurchasesByType("subs")
                .flatMapCompletable {
                    filterOwnPurchases(
                            billingClient = billingClient,
                            purchases = it
                    )
                }
                .doOnComplete { closeClient() }
                .doOnError { closeClientOnError(it) }
    }

    private fun filterOwnPurchases(billingClient: BillingClient, purchases: List<Purchase>): Completable {
        return purchases
                .filter { it.packageName == application.packageName }
                .let {
                    verifyPurchases(
                            purchases = it,
                            billingClient = billingClient
                    )
                }
    }

    private fun verifyPurchases(purchases: List<Purchase>, billingClient: BillingClient): Completable {
        return Observable
                .fromArray(*purchases.toTypedArray())
                .flatMapCompletable { verifyAndRecord(billingClient, it) }
    }

    private fun verifyAndRecord(billingClient: BillingClient, purchase: Purchase): Completable {
        // acknowledgePurchase is called here, when verifyAndRecord runs, but the returned
        // Completable is subscribed only after map completes.
        val acknowledge = billingClient.acknowledgePurchase(
                params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
        )
        val skus = loadSkuDetailsFor(purchase, billingClient)

        return verifyPurchase
                .map(purchase)
                .andThen(acknowledge)
                .andThen(skus)
    }

    private fun loadSkuDetailsFor(purchase: Purchase, billingClient: BillingClient): Completable {
        // defer postpones building the params and calling querySkuDetails until acknowledge has
        // completed.
        return Completable.defer { loadSkuDetails(purchase, billingClient) }
    }

    private fun loadSkuDetails(purchase: Purchase, billingClient: BillingClient): Completable {
        return SkuDetailsParams.newBuilder()
                .setType("subs")
                .setSkusList(purchase.skus)
                .build()
                .let {
                    billingClient.querySkuDetails(it)
                }
                .doOnSuccess {
                    notifyTrackers(it)
                }
                .ignoreElement()
    }

    private fun notifyTrackers(skuDetailsList: List<SkuDetails>) {
        // Each SKU is logged to the Facebook logger and then to the AppsFlyer one; an empty list
        // logs nothing.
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
