/*
 * Abstract billing repository that joins store queries, which subclasses supply, with a backend
 * subscription API. sendPurchaseDataToServer resolves a purchase to a product, posts it to the
 * backend, and then either reports the error or runs the success steps: consume, finish, notify
 * the tracker and store. refreshProducts fills two in-memory lists; isPurchased reads one of them
 * and falls back to the startup response. Product lookups merge store results with server results.
 * refreshSubscriptions re-posts every owned subscription to the backend.
 */
package billing7

import app.logging2.LogHub
import core.either.Either
import core.either.flatMapSuspend
import core.either.foldSuspend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import startup3.StartupDataSource
import subscription.SubscriptionApi
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase
import uk.co.valroro.disciple.core.service.subscription.dto.PurchaseRequestDto

/**
 * Subclasses supply all store access and purchase side effects through the abstract members below;
 * this class only sequences them.
 */
abstract class BillingRepositoryImpl(
    private val billingService: SubscriptionApi,
    val appRepository: AppRepository,
    val userSessionTracker: ProductCallback,
    val startupRepository: StartupDataSource
) : SubscriptionService {

    /**
     * Caches filled only by refreshProducts; isPurchased reads ownedPurchases, so it stays empty
     * until that runs.
     */
    private val ownedPurchases = mutableListOf<IabPurchase>()
    private val subscriptionPurchases = mutableListOf<IabPurchase>()

    /**
     * Each owned subscription is posted with a fixed "subs" type and the purchase2 results are
     * ignored. A null packageName, productId or token throws and stops the loop for the rest.
     */
    private suspend fun syncWithGoogle() {
        LogHub.instance.logWarning(
            TEST_NEW_LIB_BILLING,
            "Sync with google"
        )
        queryOwnedSubscriptions().forEach {
            val request = PurchaseRequestDto.createRequest(
                packageName = it.packageName!!,
                type = "subs",
                productOrSubscriptionId = it.productId!!,
                token = it.purchaseToken!!
            )

            billingService.purchase2(request)
        }
    }

    override suspend fun refreshSubscriptions() {
        syncWithGoogle()
    }

    suspend fun sendPurchaseDataToServer(
        purchase: IabPurchase
    ) {
        // Store results take precedence over server results; null means neither source knew the
        // id, so nothing is sent to the backend.
        val product = findProduct(purchase)
        if (product == null) {
            LogHub.instance.logError(
                TEST_NEW_LIB_BILLING,
                "Unable to find product for purchase"
            )
            return
        }

        LogHub.instance.logWarning(
            TEST_NEW_LIB_BILLING,
            "Send purchased data " +
                    " ${purchase.packageName}" +
                    " ${purchase.productId}" +
                    " ${product.realPriceValue}" +
                    " ${product.priceCurrencyCode}"
        )
        // The type comes from the resolved product rather than a constant, so both subscriptions
        // and one-time products go through this path.
        val request = PurchaseRequestDto.createRequest(
            packageName = purchase.packageName!!,
            type = product.type!!,
            productOrSubscriptionId = product.productId,
            token = purchase.purchaseToken!!
        )
        val notifyResult = billingService.purchase2(request)
        LogHub.instance.logWarning(
            TEST_NEW_LIB_BILLING,
            "Send purchased data finish, success: ${notifyResult.isRight}"
        )
        // Left reports the failure to the subclass and logs it; Right runs the completion steps in
        // a fixed order.
        notifyResult.foldSuspend(
            leftTransformOp = {
                reportPurchaseError(
                    product.productId,
                    "Error buying product ${it.errorMessage}"
                )

                LogHub.instance.logError(
                    TEST_NEW_LIB_BILLING,
                    "Unable to send purchase data to server ${it.errorMessage}",
                    it.exception
                )
            },
            rightTransformOp = {
                LogHub.instance.logInfo(
                    TEST_NEW_LIB_BILLING,
                    "Backend notify success"
                )
                if (appRepository.iap().isConsumable(product.productId!!)) {
                    // Consumption happens only for ids the app's IAP config marks consumable, and
                    // before finishPurchase, so a consumable is cleared from the store before the
                    // purchase is finished.
                    consumePurchase(purchase.purchaseToken!!)
                }

                finishPurchase(product)

                LogHub.instance.logError(
                    TEST_NEW_LIB_BILLING,
                    "Purchase HTTP success"
                )

                userSessionTracker.onProduct(product)

                withContext(Dispatchers.Main) {
                    // storePurchase is switched to the main dispatcher, so subclass
                    // implementations run on the main thread.
                    storePurchase(purchase)
                }
            }
        )

    }

    /**
     * Checks cached one-time products first; subscriptions are not consulted here.
     */
    override fun isPurchased(sku: String): Boolean {
        LogHub.instance.logInfo(
            TEST_NEW_LIB_BILLING,
            "owned products : " +
                    ownedPurchases.joinToString { it.productId ?: "" }
        )

        val purchased = (ownedPurchases).firstOrNull { it.productId == sku }
        if (purchased != null) {
            return true
        }

        // When a startup response exists, its owned list decides the result outright: e.g. cache
        // empty, response owns ["a"], sku "a" gives true and sku "b" gives false.
        startupRepository.getStartupResponse()?.let { response ->
            val productIds = response.ownedProducts.map { it.product_name }
            return productIds.contains(sku)
        }
        return false
    }

    suspend fun lookupIapsForProduct(arrayProductId: String): Either<BasicError, List<IabProduct>> {
        LogHub.instance.logInfo(
            TEST_NEW_LIB_BILLING,
            "LOOKUP START")
        val response = billingService.queryProducts(arrayProductId)

        // The block runs only on a Right response; a null payload becomes an empty id array, so
        // listAll is still called with no ids.
        val result = response.flatMapSuspend {
            val ids = it?.productsIdsArray() ?: emptyArray()
            Either.Right(this.listAll(ids))
        }

        LogHub.instance.logInfo(
            TEST_NEW_LIB_BILLING,
            "LOOKUP SUCCESS")
        return result
    }

    /**
     * Each list is cleared before refilling, so repeated calls replace rather than accumulate
     * entries.
     */
    fun refreshProducts() {
        subscriptionPurchases.clear()
        subscriptionPurchases.addAll(queryOwnedSubscriptions())

        ownedPurchases.clear()
        ownedPurchases.addAll(queryOwnedProducts())

        LogHub.instance.logWarning(
            TEST_NEW_LIB_BILLING,
            "Current purchased sub: " +
                    subscriptionPurchases.joinToString(", ") { it.productId ?: "" }
        )
        LogHub.instance.logWarning(
            TEST_NEW_LIB_BILLING,
            "Current purchased prod: " +
                    ownedPurchases.joinToString(", ") { it.productId ?: "" }
        )
    }

    suspend fun listAll(
        arrayProductId: Array<String>
    ): List<IabProduct> {
        // Store entries come first, then server entries; the same id from both sources appears
        // twice.
        return (fetchProductsFromStore(arrayProductId) + fetchProductsFromServer(arrayProductId))
    }

    override suspend fun fetchProducts(s: String): Either<BasicError, List<IabProduct>> =
        lookupIapsForProduct(s)

    /**
     * Products precede subscriptions in the result; with both flags false, the list is empty.
     */
    override fun listPurchases(subs: Boolean, prod: Boolean): List<IabPurchase> {
        val queryAll: MutableList<IabPurchase> = mutableListOf()
        if (prod) {
            queryAll.addAll(queryOwnedProducts())
        }
        if (subs) {
            queryAll.addAll(queryOwnedSubscriptions())
        }
        return queryAll
    }

    suspend fun findProduct(
        purchase: IabPurchase
    ): IabProduct? {
        val iapCode = purchase.productId ?: ""
        val defaultProducts = arrayOf(iapCode)
        val bucket = mutableListOf<IabProduct>()
        // Filling store results before server results is what gives the store precedence when
        // firstOrNull picks.
        bucket.addAll(fetchProductsFromStore(defaultProducts))
        bucket.addAll(fetchProductsFromServer(defaultProducts))

        return bucket.firstOrNull()
    }


    abstract suspend fun consumePurchase(purchaseToken: String)

    abstract suspend fun fetchProductsFromStore(response: Array<String>?): List<IabProduct>

    abstract suspend fun finishPurchase(product: IabProduct)

    abstract suspend fun fetchProductsFromServer(response: Array<String>?): List<IabProduct>

    abstract fun storePurchase(purchase: IabPurchase?)

    abstract fun reportPurchaseError(id: String?, message: String)

    abstract fun queryOwnedProducts(): List<IabPurchase>

    abstract fun queryOwnedSubscriptions(): List<IabPurchase>

    companion object {
        // Tag shared by every log line in this class.
        private const val TEST_NEW_LIB_BILLING = "TEST_NEW_LIB_BillingRepository"
    }
}
