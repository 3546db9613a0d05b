package billing.verify

import com.android.billingclient.api.Purchase
import completion.Completion

/**
 * Turns a purchase into a Completion.
 */
interface PurchaseErrorMapper {

    fun map(purchase: Purchase): Completion
}
