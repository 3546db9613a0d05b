/*
 * ids lists each entry's productId in order, keeping nulls, and is recomputed on every read.
 */
package uk.co.valroro.disciple.core.service.config.dto

/**
 * An in-app product by name, with its Google Play product ids.
 */
data class IapProductDto(
        val name: String? = null,
        val androidProducts: List<IapProductIdDto> = emptyList()
) {
    val ids: List<String?>
        get() = androidProducts.map { it.productId }
}
