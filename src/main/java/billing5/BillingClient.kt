/*
 * Declares a reactive wrapper over the Play Billing client. Purchase queries come back as an
 * Observable stream, while detail lookups and type-filtered queries come back as Singles.
 * Launching a flow and acknowledging a purchase come back as Completables. The client is
 * Closeable, and its factory, which builds instances, is Closeable too.
 */
package billing5

import android.app.Activity
import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams as d_2
import java.io.Closeable
import com.android.billingclient.api.AcknowledgePurchaseParams as a_2
import com.android.billingclient.api.BillingFlowParams as e_2

interface BillingClient : Closeable {

    interface BillingClientFactory : Closeable {

        fun build(): BillingClient
    }

    /**
     * Declared as an Observable, so it can emit more than one list, unlike queryPurchasesByType.
     */
    fun queryPurchases(): m_2<List<Purchase>>

    fun querySkuDetails(params: d_2): t_2<List<SkuDetails>>

    fun launchBillingFlow(activity: Activity, params: e_2): b_2

    fun acknowledgePurchase(params: a_2): b_2

    /**
     * Answers whether the billing client supports the given feature, as a single asynchronous result.
     */
    fun isFeatureSupported(feature: String): t_2<Boolean>

    fun queryPurchasesByType(type: String): t_2<List<Purchase>>
}
