/*
 * Holds owned products read through Gson from the JSON key "products" and checks whether a product
 * name is among them.
 */
package uk.co.valroro.disciple.core.service.subscription.dto

import com.google.gson.annotations.SerializedName

data class OwnedProductsDto(
        @SerializedName("products")
        private var products: List<OwnedProductDto>? = null) {

    /**
     * A null list or null entries give false rather than failing; names must match exactly.
     */
    fun contains(productName: String) = products?.filterNotNull()?.any { it.name == productName } ?: false
}
