/*
 * Posts a purchase body to the Android purchases endpoint; the Completable signals only completion
 * or error.
 */
package uk.co.valroro.feature.paywall.data.verify

import billing4.VerifyPurchaseBody
import io.reactivex.Completable
import retrofit2.http.Body
import retrofit2.http.POST

interface PurchasesApi {
    @POST("/api/v1/purchases/android")
    fun verify(@Body body: VerifyPurchaseBody): Completable
}
