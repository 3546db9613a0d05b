/*
 * Wraps the Play Billing client to connect, load product details, run purchase flows and route
 * their outcomes to per-product listeners. A purchase starts in launchPurchaseFlow, which files
 * the caller's listener under the product id. The client then calls onPurchasesUpdated, which
 * handles each purchase in a background coroutine: acknowledge it and send it to the backend, or
 * report an error, then refresh products. The listener map is shared by the notify methods, and
 * the success and error paths empty a product's list after calling it. Queries need the connection
 * started by disconnect(); connect() ends that connection.
 */
package di

import android.app.Activity
import android.app.Application
import app.logging2.LogHub
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import billing3.awaitAcknowledgePurchase as acknowledgePurchase
import billing3.awaitConsume as consumePurchase
import billing3.awaitSkuDetails as querySkuDetails
import billing7.BillingRepositoryImpl
import billing7.PurchaseListener
import billing7.SubscriptionRepository
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsParams
import app.billing2.PurchaseWrapper as PurchaseIabPurchase
import app.billing2.toPurchaseAction
import app.billing2.SkuDetailsProduct as SkuDetailsIabProduct
import invite2.AppsFlyerPurchaseListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import purchase.FacebookPurchaseLogger
import startup3.StartupDataSource
import subscription.SubscriptionApi
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.repository.startup.model.SubscriptionDetails
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase
import uk.co.valroro.odins.R

/**
 * Joins the shared billing logic of BillingRepositoryImpl with the client's purchase callback.
 * Passing this to setListener means every purchase result reaches onPurchasesUpdated here.
 */
class AndroidBillingRepository(

    private val application: Application,
    billingService: SubscriptionApi,
    appRepository: AppRepository,
    userSessionTracker: AppsFlyerPurchaseListener,
    private val facebookEvents: FacebookPurchaseLogger,
    startupRepository: StartupDataSource,
    private val subscriptionRepository: SubscriptionRepository

) : BillingRepositoryImpl(billingService, appRepository, userSessionTracker, startupRepository), PurchasesUpdatedListener {

    companion object {
        /**
         * Log tag; the query methods append a suffix such as _INAPP, _SUBS or the product type to
         * it.
         */
        val TAG = "TEST_NEW_LIB_AndroidBillingRep"
    }

    /**
     * Maps a product id to the listeners waiting on that product's purchase. addListener creates a
     * list on first use, and a cleared list stays in the map, empty.
     */
    private val listeners: LinkedHashMap<String, MutableList<PurchaseListener>> = LinkedHashMap()

    private lateinit var productType: String

    /**
     * Built once per repository with pending purchases enabled and this object as the receiver of
     * purchase updates.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(application)
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Set true when setup finishes and false on service disconnect or in connect(); release() and
     * runWhenReady both check it.
     */
    var connected: Boolean = false
    /**
     * Holds a single callback: each runWhenReady call replaces it, and it runs again on every
     * later finished setup.
     */
    private var connectedListener: () -> Unit = {}

    /**
     * Ends the client connection and clears the flag only when the flag says connected; otherwise
     * it does nothing.
     */
    override fun connect() = when {
        connected -> {
            LogHub.logInfo(TAG, "BillingClient::connection stop")
            billingClient.endConnection()
            connected = false
        }
        else -> Unit
    }

    /**
     * Starts a client connection unless the client already reports ready. The setup callback does
     * not inspect the response code, so any finished setup counts as connected.
     */
    override fun disconnect() = when {
        billingClient.isReady -> LogHub.logInfo(TAG, "BillingClient::already connected")
        else -> {
            LogHub.logInfo(TAG, "BillingClient::connecting")
            billingClient.startConnection(
                object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {
                        LogHub.logInfo(TAG, "BillingClient::disconnected")
                        connected = false
                    }

                    // Products are refreshed and the stored callback runs before the flag turns
                    // true, so code inside the callback still sees connected as false.
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        LogHub.logInfo(TAG, "BillingClient::connected, was connected: $connected")
                        refreshProducts()
                        connectedListener()
                        connected = true
                    }
                }
            )
        }
    }

    /**
     * When already connected, the callback runs at once as well as being stored, so it can run
     * again after a reconnect.
     */
    override fun runWhenReady(connectedListener: () -> Unit) {
        LogHub.logInfo(TAG, "Set connection listener $connected")
        this.connectedListener = connectedListener
        if (connected) connectedListener()
    }

    /**
     * Handles one purchase passed from onPurchasesUpdated. Only the PURCHASED state goes on; other
     * states are just logged. An already acknowledged purchase returns early, so it is neither
     * reported as in progress nor sent to the backend again.
     */
    private suspend fun handlePurchase(purchase: Purchase) {
        val orderId = purchase.skus
        val state = purchase.purchaseToken
        val purchaseState = purchase.purchaseState
        val orderId1 = purchase.orderId
        val ack = purchase.isAcknowledged
        LogHub.logInfo(TAG, "Purchased handle : $orderId | $state | $purchaseState | $orderId1 | $ack")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            LogHub.logInfo(TAG, "Purchased successfully, isAck : ${purchase.isAcknowledged}")

            if (purchase.isAcknowledged) return

            // The first SKU keys the listener map. A purchase with no SKUs throws
            // IllegalArgumentException, which ends the coroutine started in onPurchasesUpdated.
            val productId = requireNotNull(purchase.skus.firstOrNull()) { "There should be at least one purchase product" }

            // Listener calls are moved to the main thread because this code runs inside a
            // background coroutine.
            withContext(Dispatchers.Main) {
                LogHub.logInfo(TAG, "Notify work in progress ${Thread.currentThread().name}")
                notifyPurchaseInProgress(productId)
                LogHub.logInfo(TAG, "Notify work in progress done")
            }

            LogHub.logInfo(TAG, "Try acknowledge ${purchase.skus}")

            // Suspends until the client answers; the purchase goes to the backend only after an OK
            // acknowledgement.
            val ackPurchaseResult = billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            )

            LogHub.logInfo(TAG, "Acknowledge result ${ackPurchaseResult.responseCode}")

            when {
                ackPurchaseResult.responseCode == BillingResponseCode.OK -> {
                    LogHub.logInfo(TAG, "Send purchase to backend ")
                    sendPurchaseDataToServer(PurchaseIabPurchase(purchase))
                }
                else -> {
                    LogHub.logInfo(TAG, "Failed to notify google billing")
                    // A failed acknowledgement sends its description to the product's listeners,
                    // and that call also empties their list.
                    withContext(Dispatchers.Main) { reportPurchaseError(productId, describeResponseCode(ackPurchaseResult.responseCode)) }
                }
            }

        } else {
            LogHub.logInfo(TAG, "Purchased failed")
        }
    }

    /**
     * Maps a response code to a localized message. For example, USER_CANCELED gives the
     * user_canceled string, and any code not listed falls back to error_generic.
     */
    private fun describeResponseCode(code: Int) = when (code) {
        BillingResponseCode.BILLING_UNAVAILABLE -> application.getString(R.string.billing_unavailable)
        BillingResponseCode.DEVELOPER_ERROR -> application.getString(R.string.developer_error)
        BillingResponseCode.ERROR -> application.getString(R.string.billing_error)
        BillingResponseCode.FEATURE_NOT_SUPPORTED -> application.getString(R.string.feature_not_supported)
        BillingResponseCode.ITEM_ALREADY_OWNED -> application.getString(R.string.item_alread_owned)
        BillingResponseCode.ITEM_NOT_OWNED -> application.getString(R.string.item_not_owned)
        BillingResponseCode.ITEM_UNAVAILABLE -> application.getString(R.string.item_unavaiable)
        BillingResponseCode.SERVICE_DISCONNECTED -> application.getString(R.string.service_disconnected)
        BillingResponseCode.SERVICE_UNAVAILABLE -> application.getString(R.string.service_unavaiable)
        BillingResponseCode.USER_CANCELED -> application.getString(R.string.user_canceled)
        BillingResponseCode.OK -> application.getString(R.string.success)
        else -> application.getString(R.string.error_generic)
    }

    /**
     * Calls onPurchaseError on each listener of the product but leaves the list in place, so a
     * later success or error call still reaches them. A null id notifies nobody.
     */
    fun notifyPurchaseInProgress(productId: String?) {
        LogHub.logInfo(TAG, "Notify purchase inprogress")
        productId?.let {
            val listeners = listeners[productId] ?: ArrayList()
            LogHub.logInfo(TAG, "Listeners count ${listeners.size}")
            listeners.forEach { it.onPurchaseError(productId) }
        }
    }

    /**
     * Returns an empty list without contacting the client when skuList is null, and also when the
     * client returns no details list. Each returned detail is wrapped as an IabProduct in the
     * order received.
     */
    private suspend fun querySkuDetails(skuList: Array<String>?, productType: String): List<IabProduct> {
        val skuString = skuList?.joinToString { it }
        LogHub.logInfo(TAG, "SKUS LOAD: $productType $skuString")
        return when {
            skuList == null -> ArrayList()
            else -> {
                // The client takes a List of ids, so the array is copied into one.
                val skuArrayList = ArrayList<String>().apply { addAll(listOf(*skuList)) }
                val params = SkuDetailsParams.newBuilder().apply {
                    setSkusList(skuArrayList)
                    setType(productType)
                }
                LogHub.logInfo(TAG, "BEFORE COR: ${Thread.currentThread().name} isReady: ${billingClient.isReady} connected: ${connected}")
                // Suspends on the client query; the result's response code is only logged, never
                // checked.
                val result = billingClient.querySkuDetails(params.build())
                LogHub.logInfo(TAG, "AFTER COR: ${Thread.currentThread().name}")

                val iabSkuDetails = ArrayList<IabProduct>()

                LogHub.logInfo("${TAG}_$productType", "RESULT: ${result.billingResult.debugMessage} ${result.billingResult.responseCode} size: ${result.skuDetailsList?.size.toString()}")

                result.skuDetailsList?.forEach {
                    LogHub.logInfo("${TAG}_$productType", "${it.sku} : ${it.title} - ${it.description} ${it.type} ${it.introductoryPrice}")
                    LogHub.logInfo("${TAG}_$productType", "${it.freeTrialPeriod}|${it.subscriptionPeriod}|${it.originalJson}")
                    LogHub.logInfo("${TAG}_$productType", "${it.originalPriceAmountMicros}|${it.price}|${it.priceAmountMicros}|${it.priceCurrencyCode}|")
                    LogHub.logInfo("${TAG}_$productType", "${it.introductoryPriceAmountMicros}|${it.originalJson}|${it.introductoryPricePeriod}|${it.introductoryPriceCycles}")
                    LogHub.logInfo("${TAG}_$productType", "NEXT")

                    iabSkuDetails.add(SkuDetailsIabProduct(it))
                }
                iabSkuDetails
            }
        }
    }

    /**
     * Several listeners can wait on one product id, and the same listener added twice is stored
     * twice.
     */
    private fun addListener(productId: String, listener: PurchaseListener) {
        if (listeners[productId] == null) listeners[productId] = ArrayList()
        listeners[productId]?.add(listener)
    }

    /**
     * Files the listener before launching, so it stays filed even when the launch fails or the
     * product is rejected. The product type must be non-null or the !! throws.
     */
    override fun launchPurchaseFlow(activity: Activity, product: IabProduct, purchaseCompleteListener: PurchaseListener) {
        LogHub.logInfo(TAG, "Buying: ${product.productId}")
        productType = product.type!!
        product.productId?.let {
            addListener(it, purchaseCompleteListener)
        }

        when {
            // Only store-backed products carry the SkuDetails needed to build the flow; any other
            // IabProduct throws.
            product is SkuDetailsIabProduct -> {
                val reponseCode: BillingResult = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(product.skuDetails).build())
                when (reponseCode.responseCode) {
                    BillingResponseCode.OK -> {
                        LogHub.logInfo(TAG, "launch billing flow successfully")
                    }
                    else -> {
                        LogHub.logInfo(TAG, "unable to launch billing flow")
                        // A launch failure is reported at once, which notifies and empties this
                        // product's listeners.
                        reportPurchaseError(product.productId, describeResponseCode(reponseCode.responseCode))
                    }
                }
            }
            else -> throw RuntimeException("Expected android iab product")
        }
    }

    /**
     * Called by the client after a purchase flow. On OK, the purchases are handled one after
     * another in a GlobalScope coroutine and then release() reloads products; a null list goes
     * straight to release(). Any other code, including a user cancel, is only logged, so waiting
     * listeners get no callback from here.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        LogHub.logInfo(TAG, "Purchase update status : ${result.responseCode} skus ${purchases?.joinToString(" ") ?: ""}")
        when {
            result.responseCode == BillingResponseCode.OK -> {
                GlobalScope.launch {
                    if (purchases != null) for (purchase in purchases) handlePurchase(purchase)
                    release()
                }
            }
            else -> LogHub.logInfo(TAG, "purchase error: ${describeResponseCode(result.responseCode)}")
        }
    }

    override fun getSubscriptionDetails(): SubscriptionDetails? = startupRepository.getSubscriptionDetails()

    /**
     * Does nothing while disconnected; otherwise it refreshes products and has the subscription
     * repository emit its initial state.
     */
    override fun release() {
        LogHub.logInfo(TAG, "Reload products: $connected")
        if (connected) {
            refreshProducts()
            subscriptionRepository.emitInitialState()
        }
    }

    /**
     * Queries the client's in-app purchases without suspending; a null list gives an empty result.
     */
    override fun queryOwnedProducts(): List<IabPurchase> {
        LogHub.logInfo("${TAG}_INAPP", "START")
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP).purchasesList?.map {
            LogHub.logInfo("${TAG}_INAPP", "${it.skus}|${it.orderId}|${it.purchaseToken}|${it.packageName} ${it.isAcknowledged}")
            LogHub.logInfo("${TAG}_INAPP", "${it.purchaseTime} ${it.purchaseState} ${it.developerPayload}")
            LogHub.logInfo("${TAG}_INAPP", "NEXT")
            PurchaseIabPurchase(it)
        } ?: ArrayList()
    }

    /**
     * Same as queryOwnedProducts, but for the SUBS type.
     */
    override fun queryOwnedSubscriptions(): List<IabPurchase> {
        LogHub.logInfo("${TAG}_SUBS", "START")
        return billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList?.map {
            LogHub.logInfo("${TAG}_SUBS", "${it.skus}|${it.orderId}|${it.purchaseToken}|${it.packageName} ${it.isAcknowledged}")
            LogHub.logInfo("${TAG}_SUBS", "${it.purchaseTime} ${it.purchaseState} ${it.developerPayload}")
            LogHub.logInfo("${TAG}_SUBS", "NEXT")
            PurchaseIabPurchase(it)
        } ?: ArrayList()
    }

    /**
     * Suspends until consumption finishes; the result is neither checked nor returned.
     */
    override suspend fun consumePurchase(purchaseToken: String) {
        LogHub.logInfo(TAG, "Consume $purchaseToken")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        billingClient.consumePurchase(consumeParams)
    }

    /**
     * Calls onPurchaseComplete on each listener filed under the purchase's product id, then
     * empties that list so each listener is called once. A null purchase does nothing.
     */
    override fun storePurchase(purchase: IabPurchase?) {
        LogHub.logInfo(TAG, "Notify completed purchase")
        purchase?.let { nonNullPurchase ->
            val listeners = listeners[nonNullPurchase.productId] ?: ArrayList()
            LogHub.logInfo(TAG, "Listeners count ${listeners.size}")
            listeners.forEach { it.onPurchaseComplete(nonNullPurchase) }
            listeners.clear()
        }
    }

    /**
     * Listeners receive the message through onPurchaseSuccess, and then their list is emptied. A
     * null id matches no entry, since addListener only stores non-null ids, so nobody is notified.
     */
    override fun reportPurchaseError(productId: String?, errorMessage: String) {
        LogHub.logInfo(TAG, "Notify error purchase")
        val listeners = listeners[productId] ?: ArrayList()
        LogHub.logInfo(TAG, "Listeners count ${listeners.size}")
        listeners.forEach { listener -> listener.onPurchaseSuccess(productId ?: "", errorMessage) }
        listeners.clear()
    }

    /**
     * Queries the client with the INAPP type.
     */
    override suspend fun fetchProductsFromStore(products: Array<String>?): List<IabProduct> {
        return querySkuDetails(products, BillingClient.SkuType.INAPP)
    }

    /**
     * Queries the client with the SUBS type.
     */
    override suspend fun fetchProductsFromServer(products: Array<String>?): List<IabProduct> {
        return querySkuDetails(products, BillingClient.SkuType.SUBS)
    }

    /**
     * Turns the product into a purchase action and runs it with the Facebook purchase logger.
     */
    override suspend fun finishPurchase(product: IabProduct) {
        product.toPurchaseAction().invoke(facebookEvents)
    }

}
