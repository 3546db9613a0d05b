/*
 * Implements SubscriptionApi by forwarding each call to BillingServiceRetrofit inside safeApiCall
 * with the injected dispatcher. Every method returns an Either with a BasicError on the left and
 * the call's result on the right.
 */
package billing6

import kotlinx.coroutines.CoroutineDispatcher as b0_2
import core.either.Either
import core.either.safeApiCall
import subscription.SubscriptionApi
import uk.co.valroro.disciple.backend.service.subscription.BillingServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.subscription.dto.AndroidProductsResponseDto
import uk.co.valroro.disciple.core.service.subscription.dto.OwnedProductsDto
import uk.co.valroro.disciple.core.service.subscription.dto.PurchaseRequestDto

class BillingServiceImpl(
    private val dispatcher: b0_2,
    private val retrofit: BillingServiceRetrofit
) : SubscriptionApi {

    override suspend fun purchase2(purchaseRequest: PurchaseRequestDto): Either<BasicError, Boolean> {
        return safeApiCall(dispatcher) {
            // The response is discarded, and reaching the next line yields true as the success
            // value.
            retrofit.purchase(purchaseRequest)
            true
        }
    }

    override suspend fun queryProducts(productId: String): Either<BasicError, AndroidProductsResponseDto> {
        return safeApiCall(dispatcher) {
            retrofit.getAndroidProducts(productId)
        }
    }

    override suspend fun getOwnedProducts2(): Either<BasicError, OwnedProductsDto> {
        return safeApiCall(dispatcher) {
            // A null body becomes an empty OwnedProductsDto, so a success never carries null.
            retrofit.getOwnedProducts() ?: OwnedProductsDto()
        }
    }
}
