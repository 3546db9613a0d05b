/*
 * Maps sticker DTOs from the stickers service into repository models: each sticker's PNG and WebP
 * images go through ImageMapper, and packs are built from their thumbnail and sticker list.
 */
package app.stickers2

import app.image.ImageMapper
import uk.co.valroro.disciple.core.repository.stickers.model.Sticker
import uk.co.valroro.disciple.core.repository.stickers.model.StickerPack
import uk.co.valroro.disciple.core.service.stickers.dto.StickerDto
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackDto
import uk.co.valroro.disciple.core.service.stickers.dto.StickerPackResponseDto

object StickerMapper {
    fun toSticker(dto: StickerDto) = Sticker(
            stickerId = dto.id,
            pngImage = dto.png?.let(ImageMapper::toImage),
            webpImage = dto.webp?.let(ImageMapper::toImage)
    )

    fun toStickerPack(dto: StickerPackDto) = dto.let {
        StickerPack(
                id = it.id,
                title = it.title,
                description = it.description,
                status = it.status,
                thumbnail = toSticker(it.thumbnail),
                productName = it.productName,
                stickers = it.stickers.map(::toSticker)
        )
    }

    /**
     * Packs keep the order of the response.
     */
    fun toStickerPacks(dto: StickerPackResponseDto) =
            dto.stickerPacks.map(::toStickerPack)
}
