/*
 * Supplies sticker packs as a stream of Either values, fetching from StickersService and mapping
 * each successful response into StickerPack models.
 */
package app.stickers2

import io.reactivex.Observable as m_2
import core.either.Either
import core.either.map
import core.either.toEitherBasicError
import stickersapi.StickersService
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack

class StickerPackRepository(private val stickersService: StickersService) : StickerPackSource {
    override fun getStickerPacks(): m_2<Either<BasicError, List<StickerPack>>> {
        // Values are delivered on the io scheduler, not the main thread. Because of onErrorReturn,
        // the stream emits an error value and completes rather than signalling onError.
        return stickersService.getStickerPacks()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map<Either<BasicError, List<StickerPack>>> {
                    // A Left from the service passes on as it is; a thrown error becomes an error value.
                    it.map { response -> StickerMapper.toStickerPacks(response) }
                }
                .onErrorReturn { it.toEitherBasicError() }
    }
}
