/*
 * Abstraction for anything that streams sticker packs or a BasicError; StickerPackRepository
 * implements it.
 */
package app.stickers2

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack

interface StickerPackSource {
    fun getStickerPacks(): m_2<Either<BasicError, List<StickerPack>>>
}
