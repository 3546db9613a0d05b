package billing4

import billing.verify.VerifyPurchase
import com.android.billingclient.api.Purchase
import uk.co.valroro.feature.paywall.data.verify.PurchasesApi
import java.io.Reader

class PurchaseVerifier(
        private val retrofit: hh.u_2,
        private val requestBodyFactory: VerifyPurchaseBody.VerifyPurchaseBodyFactory,
        private val verifyPurchaseErrorFactory: PurchaseErrorMapper,
) : VerifyPurchase {

    /**
     * Posts the purchase to the verification API; failures are turned into typed errors where
     * possible.
     */
    override fun map(purchase: Purchase): be.b_2 {
        val purchaseApi = retrofit.b(PurchasesApi::class.java)

        return purchaseApi
                .verify(requestBody = requestBodyFactory.create(purchase))
                .w(bf.a_2.c())
                .r { mapVerifyError(it, purchase) }
    }

    private fun mapVerifyError(throwable: Throwable, purchase: Purchase): be.b_2 {
        var error = throwable
        // Only an HTTP 400 carries a parseable error body; any other failure is passed on
        // unchanged.
        if (throwable is hh.j_2 && 400 == throwable.a()) {
            error = parseError(throwable, purchase)
        }

        return be.b_2.m(error)
    }

    private fun parseError(exception: hh.j_2, purchase: Purchase): Throwable {
        // With no response body there is nothing to parse, so the original exception is kept.
        val responseBodyReader: Reader = exception.d()?.d()?.charStream()
            ?: return exception

        // When the mapper recognises none of the fields, the HTTP exception is returned instead.
        return verifyPurchaseErrorFactory.mapError(purchase, responseBodyReader, exception) ?: exception
    }
}
