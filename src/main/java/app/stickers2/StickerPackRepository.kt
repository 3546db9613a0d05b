package app.stickers2

import io.reactivex.Observable as m_2
import core.either.Either
import core.either.rightOrNull
import core.either.toEitherBasicError
import stickersapi.StickersService
import io.reactivex.schedulers.Schedulers
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack

class StickerPackRepository(private val stickersService: StickersService) : StickerPackSource {
    override fun getStickerPacks(): m_2<Either<BasicError, List<StickerPack>>> {
        return stickersService.getStickerPacks()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map<Either<BasicError, List<StickerPack>>> {
                    // Assumes the service result is a Right here; a Left makes the non-null
                    // assertion throw, and i0 turns that throwable into an error value.
                    Either.Right(StickerMapper.toStickerPacks(it.rightOrNull()!!))
                }
                .onErrorReturn { it.toEitherBasicError() }
    }
}
