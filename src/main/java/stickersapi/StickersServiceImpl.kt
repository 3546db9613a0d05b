/*
 * Forwards to the Retrofit sticker endpoint and converts its stream with toEither; no caching,
 * retry or thread switching is added here.
 */
package stickersapi

import app.result.toEither
import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.stickers.StickersServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

class StickersServiceImpl(private val retrofit: StickersServiceRetrofit) : StickersService {
    override fun getStickerPacks(): Observable<Either<BasicError, StickerPackResponseDto>> =
        retrofit.getStickerPacks().toEither()
}
