/*
 * Launches a Google Play subscription purchase for a paywall plan and emits its progress as
 * PurchasedItem states. launchPurchase builds one client, looks up the plan's SKU details, and
 * then either reuses an owned purchase of that SKU or opens the billing flow to get a new one.
 * processPurchase handles every purchase by wrapping verifyAndAcknowledgePurchase with the
 * verifyPurchaseJob calls. The analytics loggers fire only once the whole chain completes, and the
 * factory is closed however the stream ends.
 */
package billing2

import android.app.Activity
import billing.verify.PurchaseErrorMapper
import billing.verify.Subscription
import billing5.BillingClient
import billing5.Paywall
import billing5.PaywallException
import billing5.PurchaseLauncher
import billing5.PurchasedItem
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import purchase.AppsFlyerPurchaseLogger
import purchase.FacebookPurchaseLogger

class BillingPurchaseFlow(
    private val verifyPurchase: PurchaseErrorMapper,
    private val verifyPurchaseJob: Subscription,
    private val billingClientFactory: BillingClient.BillingClientFactory,
    private val facebookEvents: FacebookPurchaseLogger,
    private val appsFlyersEvents: AppsFlyerPurchaseLogger,
) : PurchaseLauncher {

    /**
     * Supplies the BillingFlowParams builder used by launchBillingFlow; because it is an internal
     * var, code in the same module can swap in another builder.
     */
    internal var billingFlowParamsFactory: () -> BillingFlowParams.Builder = { BillingFlowParams.newBuilder() }

    override fun launchPurchase(activity: Activity, plan: Paywall.Plan): Observable<PurchasedItem> {
        val productId = plan.subscriptionId
        val skuType = "subs"

        val skuDetailsParams = SkuDetailsParams
            .newBuilder()
            .setType(skuType)
            .setSkusList(listOf(productId))
            .build()

        val billingClient = billingClientFactory.build()

        return querySkuDetails(billingClient, skuDetailsParams, productId)
            .flatMapObservable { skuDetails ->
                val skuType = skuDetailsParams.skuType
                billingClient
                    .queryPurchasesByType(skuType)
                    .flatMapObservable { purchasesList ->
                        val purchase = purchasesList.find { skuDetails.sku in it.skus }

                        when {
                            purchase == null -> launchBillingFlow(billingClient, skuDetails, activity)
                                .flatMapObservable { newPurchase ->
                                    processPurchase(billingClient, plan, skuDetails, newPurchase)
                                }
                            else -> processPurchase(billingClient, plan, skuDetails, purchase)
                        }
                    }
                    .doOnComplete { facebookEvents.logPurchase(skuDetails) }
                    .doOnComplete { appsFlyersEvents.logPurchase(skuDetails) }
            }
            .doOnComplete { billingClientFactory.close() }
            .doOnError { billingClientFactory.close() }
            .doOnDispose(billingClientFactory::close)
    }

    private fun querySkuDetails(
        billingClient: BillingClient,
        skuDetailsParams: SkuDetailsParams,
        productId: String,
    ): Single<SkuDetails> {
        return billingClient
            .querySkuDetails(skuDetailsParams)
            .flatMap { skuDetailsList ->
                when {
                    // Only the first entry is used; an empty result fails the Single with the
                    // missing-product PaywallException for the requested id.
                    skuDetailsList.isEmpty() -> Single.error(PaywallException.forMissingProduct(productId))
                    else -> Single.just(skuDetailsList.first())
                }
            }
    }

    //
    // Purchase
    //
    private fun verifyAndAcknowledgePurchase(
        billingClient: BillingClient,
        plan: Paywall.Plan,
        skuDetails: SkuDetails,
        purchase: Purchase,
    ): Observable<PurchasedItem> {
        val purchaseItem = PurchasedItem(plan, purchase, skuDetails, PurchasedItem.Status.API_VERIFIED)
        val purchaseToken = purchase.purchaseToken
        val acknowledge = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
            .let(billingClient::acknowledgePurchase)

        // The API_VERIFIED item is emitted only after verifyPurchase's step completes; if that
        // step errors, the stream errors here.
        val verify = verifyPurchase.map(purchase).toSingle { purchaseItem.copy(status = PurchasedItem.Status.API_VERIFIED) }.toObservable()
        val acknowledged = acknowledge.toSingle { purchaseItem.copy(status = PurchasedItem.Status.GOOGLE_ACKNOWLEDGED) }.toObservable()
        // GOOGLE_PURCHASED is emitted at once, then the verified and acknowledged states follow in
        // order; concatWith subscribes to the acknowledge step only after verification completes.
        return Observable
            .just(purchaseItem.copy(status = PurchasedItem.Status.GOOGLE_PURCHASED))
            .concatWith(verify)
            .concatWith(acknowledged)
    }

    private fun processPurchase(
        billingClient: BillingClient,
        plan: Paywall.Plan,
        skuDetails: SkuDetails,
        purchase: Purchase,
    ): Observable<PurchasedItem> {
        // verifyPurchaseJob.request runs when this stream is subscribed, and cancel runs when it
        // completes.
        return verifyAndAcknowledgePurchase(billingClient, plan, skuDetails, purchase)
            .doOnSubscribe { verifyPurchaseJob.request() }
            .doOnComplete { verifyPurchaseJob.cancel() }
    }

    private fun launchBillingFlow(
        billingClient: BillingClient,
        skuDetails: SkuDetails,
        activity: Activity,
    ): Single<Purchase> {
        val flowParams = billingFlowParamsFactory()
            .setSkuDetails(skuDetails)
            .build()

        // First purchase update that contains the launched SKU
        val existingPurchase = billingClient
            .queryPurchases()
            .flatMapMaybe { purchases ->
                val purchase = purchases.find { skuDetails.sku in it.skus }
                // Purchases without the launched SKU are dropped, and take(1) keeps the first
                // match; if the stream ends with no match, singleOrError fails with
                // NoSuchElementException.
                if (purchase == null) Maybe.empty() else Maybe.just(purchase)
            }
            .take(1L)
            .singleOrError()

        // andThen subscribes to the purchase lookup only after the launch Completable completes;
        // if the launch errors, the lookup is skipped.
        return billingClient
            .launchBillingFlow(activity, flowParams)
            .andThen(existingPurchase)
    }
}
