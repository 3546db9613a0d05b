package billing7

import android.app.Activity
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.startup.model.SubscriptionDetails
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase

/**
 * Contract for a billing client; callers connect before use and release when done.
 */
interface SubscriptionService {

    fun connect()
    fun disconnect()
    fun release()
    /**
     * Runs f once the client is ready to take requests.
     */
    fun runWhenReady(f: () -> Unit)
    fun launchPurchaseFlow(activity: Activity, product: IabProduct, purchaseListener: PurchaseListener)
    fun getSubscriptionDetails(): SubscriptionDetails?
    fun isPurchased(productId: String): Boolean
    /**
     * Suspends until the cached subscription and purchase state is reloaded.
     */
    suspend fun refreshSubscriptions()

    /**
     * Fetches product details matching the product Id.
     *
     * @param productId         the product id to request.
     */
    suspend fun fetchProducts(productId: String): Either<BasicError, List<IabProduct>>

    /**
     * List all purchases including subscriptions and/or in-app items bought by the user.
     *
     * @param includeSubscriptions true if you want the call to include subscription purchases.
     * @param includeProducts      true if you want the call to include in-app purchases.
     * @return list of IabPurchase purchases.
     */
    fun listPurchases(
        includeSubscriptions: Boolean = true,
        includeProducts: Boolean = true
    ): List<IabPurchase>
}
