/*
 * Fetches the paywall definition from the server as an Rx Single.
 */
package uk.co.valroro.feature.paywall.data

import billing2.PaywallDto
import io.reactivex.Single
import retrofit2.http.GET

interface PaywallApi {
    @GET("/api/v2/paywall")
    fun getPaywall(): Single<PaywallDto>
}
