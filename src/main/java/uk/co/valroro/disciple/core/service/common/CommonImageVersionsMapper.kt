/*
 * map keeps no state and forwards to ImageMapper.toImage, so every instance gives the same result.
 */
package uk.co.valroro.disciple.core.service.common

import app.image.ImageMapper
import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/**
 * Injectable form of ImageMapper.toImage for the mappers that take it as a dependency.
 */
class CommonImageVersionsMapper {
    fun map(dto: CommonImageVersionsDto): ImageFromApi = ImageMapper.toImage(dto)
}
