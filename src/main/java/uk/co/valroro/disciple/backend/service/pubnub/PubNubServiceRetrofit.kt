/*
 * Declares one call that fetches a PubNub publish key from the backend, plus a factory that binds
 * it to a supplied Retrofit.
 */
package uk.co.valroro.disciple.backend.service.pubnub

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

interface PubNubServiceRetrofit {
    @GET("/api/v2/pubnub_publish_key")
    fun getPubNubPublishKey(): m_2<PubnubKeyResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): PubNubServiceRetrofit {
            return retrofit.create(PubNubServiceRetrofit::class.java)
        }
    }
}
