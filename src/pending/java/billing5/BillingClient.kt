package billing5

import android.app.Activity
import be.b_2
import be.m_2
import be.t_2
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.d_2
import java.io.Closeable
import billing3.a_2
import billing3.e_2

/**
 * Closeable, so callers should close the client when done with it.
 */
interface BillingClient : Closeable {

    /**
     * The factory is also Closeable and builds a new BillingClient on each build call.
     */
    interface BillingClientFactory : Closeable {

        fun build(): BillingClient
    }

    fun queryPurchases(): m_2<List<Purchase>>

    fun querySkuDetails(params: d_2): t_2<List<SkuDetails>>

    fun launchBillingFlow(activity: Activity, params: e_2): b_2

    fun acknowledgePurchase(params: a_2): b_2

    /**
     * Answers whether the given product id is purchased, as a single asynchronous result.
     */
    fun isProductPurchased(productId: String): t_2<Boolean>

    fun queryPurchasesByType(type: String): t_2<List<Purchase>>
}
