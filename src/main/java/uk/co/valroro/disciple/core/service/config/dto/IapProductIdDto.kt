package uk.co.valroro.disciple.core.service.config.dto

/**
 * One Google Play product id, and whether buying it is consumed.
 */
data class IapProductIdDto(
        val productId: String? = null,
        val consumable: Boolean = false
)
