/*
 * Declares the single read the sticker picker draws on, returned as an Rx Observable of Either
 * values so that errors travel as data.
 */
package stickersapi

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

/**
 * The sticker packs as the backend lists them; a failed call arrives as a Left.
 */
interface StickersService {
    fun getStickerPacks(): Observable<Either<BasicError, StickerPackResponseDto>>
}
