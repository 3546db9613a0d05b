/*
 * Callback interface that receives one IabProduct through onProduct.
 */
package billing7

import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct

interface ProductCallback {
    fun onProduct(product: IabProduct)
}
