package uk.co.valroro.disciple.backend.service.gcm

import be.m_2
import gg.e0_2
import hh.Response
import hh.Retrofit
import kh.Body
import kh.POST
import uk.co.valroro.disciple.core.service.gcm.dto.RegisterForPushDto

interface GcmServiceRetrofit {

    /**
     * The Response wrapper keeps status and headers available alongside the empty body type.
     */
    @POST("/api/v1/device_tokens")
    fun registerForPush(@Body params: RegisterForPushDto): m_2<Response<e0_2>>

    companion object {
        fun create(retrofit: Retrofit): GcmServiceRetrofit = retrofit.create(GcmServiceRetrofit::class.java)
    }
}
