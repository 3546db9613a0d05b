/*
 * Verifies a purchase against the backend with an HTTP call subscribed on the io scheduler, and
 * rewrites its failures. Only a 400 response with an error body is handed to PurchaseErrorMapper.
 * Every other failure, or a body that matches nothing, is re-emitted as the original throwable.
 */
package billing4

import billing.verify.PurchaseErrorMapper as VerifyPurchase
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import retrofit2.Retrofit
import com.android.billingclient.api.Purchase
import uk.co.valroro.feature.paywall.data.verify.PurchasesApi
import java.io.Reader

class PurchaseVerifier(
        private val retrofit: Retrofit,
        private val requestBodyFactory: VerifyPurchaseBody.VerifyPurchaseBodyFactory,
        private val verifyPurchaseErrorFactory: PurchaseErrorMapper,
) : VerifyPurchase {

    override fun map(purchase: Purchase): Completable {
        // Retrofit builds a new API implementation on each call.
        val purchaseApi = retrofit.create(PurchasesApi::class.java)

        return purchaseApi
                .verify(body = requestBodyFactory.create(purchase))
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext { mapVerifyError(it, purchase) }
    }

    private fun mapVerifyError(throwable: Throwable, purchase: Purchase): Completable {
        var error = throwable
        if (throwable is HttpException && 400 == throwable.code()) {
            error = parseError(throwable, purchase)
        }

        return Completable.error(error)
    }

    private fun parseError(exception: HttpException, purchase: Purchase): Throwable {
        // If there is no response or no error body, the original exception is kept.
        val responseBodyReader: Reader = exception.response()?.errorBody()?.charStream()
            ?: return exception

        return verifyPurchaseErrorFactory.mapError(purchase, responseBodyReader, exception) ?: exception
    }
}
