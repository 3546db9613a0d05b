/*
 * Contract that maps a billing Purchase to an RxJava Completable.
 */
package billing.verify

import com.android.billingclient.api.Purchase
import io.reactivex.Completable as Completion

interface PurchaseErrorMapper {

    fun map(purchase: Purchase): Completion
}
