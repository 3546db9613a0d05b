/*
 * Declares the startup information and PubNub publish key endpoints as Retrofit calls returning
 * Observables, and factory.create turns a configured Retrofit into a proxy that implements them.
 */
package uk.co.valroro.disciple.backend.service.startup

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto
import uk.co.valroro.disciple.core.service.startup.dto.StartupResponseDto

interface StartupServiceRetrofit {

    @GET("/api/v1/startup")
    fun retrieveStartupInformation(): m_2<StartupResponseDto>

    @GET("/api/v2/pubnub_publish_key")
    fun getPubNubPublishKey(): m_2<PubnubKeyResponseDto>

    companion object factory {

        fun create(retrofit: Retrofit): StartupServiceRetrofit {
            return retrofit.create(StartupServiceRetrofit::class.java)
        }
    }
}
