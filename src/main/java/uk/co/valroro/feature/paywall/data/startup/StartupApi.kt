/*
 * Fetches startup data with a GET request, emitted as an Rx Single.
 */
package uk.co.valroro.feature.paywall.data.startup

import io.reactivex.Single
import retrofit2.http.GET
import startup.StartupDto

interface StartupApi {
    @GET("/api/v1/startup")
    fun getStartup(): Single<StartupDto>
}
