package uk.co.valroro.disciple.core.repository.stickers.model

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/**
 * A sticker with its png and webp images; either may be missing.
 */
data class Sticker(
        val stickerId: String,
        val pngImage: ImageFromApi?,
        val webpImage: ImageFromApi?
)
