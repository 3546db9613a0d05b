/*
 * Declares suspend calls that look up products by SKU, list owned products and submit a purchase.
 * Each call returns an Either with a BasicError as the first type and the result DTO or a boolean
 * as the second.
 */
package subscription

import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.subscription.dto.AndroidProductsResponseDto
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import uk.co.valroro.disciple.core.service.subscription.dto.PurchaseRequestDto

interface SubscriptionApi {

  /**
   * All SKUs travel in one String, so callers join them before the call.
   */
  suspend fun queryProducts(skus: String): Either<BasicError, AndroidProductsResponseDto>

  suspend fun getOwnedProducts2(): Either<BasicError, OwnedProductsDto>

  suspend fun purchase2(purchase: PurchaseRequestDto): Either<BasicError, Boolean>

}
