/*
 * Listener for purchase outcomes: success with sku and token, an error message, or completion with
 * a possibly null purchase.
 */
package billing7

import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase

interface PurchaseListener {
    fun onPurchaseSuccess(sku: String, token: String)
    fun onPurchaseError(message: String)
    fun onPurchaseComplete(purchase: IabPurchase?)
}
