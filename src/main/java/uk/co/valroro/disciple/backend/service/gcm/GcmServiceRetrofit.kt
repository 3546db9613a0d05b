/*
 * Declares the single Retrofit endpoint that registers a device token for push notifications. The
 * result wraps Response, so the caller reads the HTTP status instead of receiving an error for
 * non-2xx replies.
 */
package uk.co.valroro.disciple.backend.service.gcm

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

interface GcmServiceRetrofit {

    @POST("/api/v1/device_tokens")
    fun registerForPush(@Body params: RegisterForPushDto): m_2<Response<e0_2>>

    companion object factory {
        fun create(retrofit: Retrofit): GcmServiceRetrofit = retrofit.create(GcmServiceRetrofit::class.java)
    }
}
