/*
 * Holds an optional list of products and exposes their ids as a list or an array, in list order.
 */
package uk.co.valroro.disciple.core.service.subscription.dto

data class AndroidProductsResponseDto(
        val android_products: List<AndroidProduct>? = null
) {
    /**
     * When the product list is null the result is an empty list, so callers never receive null.
     */
    fun productIds() = android_products?.map { it.productId } ?: emptyList()
    fun productsIdsArray() = productIds().toTypedArray()
}
