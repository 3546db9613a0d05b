/*
 * Declares one Retrofit endpoint that fetches sticker packs as an Observable, with factory.create
 * building the proxy from a supplied Retrofit instance.
 */
package uk.co.valroro.disciple.backend.service.stickers

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

interface StickersServiceRetrofit {

    @GET("/api/v1/sticker_packs")
    fun getStickerPacks(): m_2<StickerPackResponseDto>

    companion object factory {

        fun create(retrofit: Retrofit): StickersServiceRetrofit {
            return retrofit.create(StickersServiceRetrofit::class.java)
        }
    }
}
