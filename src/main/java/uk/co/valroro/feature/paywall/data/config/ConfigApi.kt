/*
 * Fetches the app configuration with a GET request, emitted as an Rx Single.
 */
package uk.co.valroro.feature.paywall.data.config

import app.config.ConfigDto
import io.reactivex.Single
import retrofit2.http.GET

interface ConfigApi {
    @GET("/api/v1/configuration")
    fun configuration(): Single<ConfigDto>
}
