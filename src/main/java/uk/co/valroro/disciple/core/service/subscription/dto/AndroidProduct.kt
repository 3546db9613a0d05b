/*
 * Carries one product id, with a default so the object can be made without arguments.
 */
package uk.co.valroro.disciple.core.service.subscription.dto

data class AndroidProduct(
        val productId: String = ""
)
