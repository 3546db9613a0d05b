/*
 * Result of a purchase lookup: pending, unavailable, or owned with the owned products.
 */
package app.comments6

import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto

sealed class PurchaseState {
  object Pending: PurchaseState()
  object Unavailable: PurchaseState()
  class Owned(val products: OwnedProductsDto): PurchaseState()
}
