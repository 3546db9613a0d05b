/*
 * A sticker id with optional preview and large images.
 */
package app.comments5

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

class Sticker(
    val stickerId: String,
    val previewImage: ImageFromApi?,
    val largeImage: ImageFromApi?
)
