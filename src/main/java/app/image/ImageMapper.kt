/*
 * Converts API image DTOs into domain image values. The numeric id becomes a string, and each
 * named version is copied with missing text fields set to empty strings and missing sizes set to
 * 0.
 */
package app.image

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.service.common.CommonImageVersionDto
import uk.co.valroro.disciple.core.service.common.CommonImageVersionsDto

object ImageMapper {

    fun toImage(dto: CommonImageVersionsDto): ImageFromApi {
        return ImageFromApi(
                id = dto.id.toString(),
                versions = ImageVersions2(toImageVersions(dto.versions))
        )
    }

    fun toImageVersions(dtos: Map<String, CommonImageVersionDto>?): Map<String, ImageVersion2> {
        // A null map gives an empty result instead of failing.
        val safeMap = dtos.orEmpty()

        // Entries with a null key or a null value are dropped. For example, {"small": v, "large":
        // null} produces only "small".
        return safeMap.entries.mapNotNull { pair ->
            if(pair.key != null && pair.value != null) {
                pair.key!! to toImageVersion(pair.value!!)
            } else {
                null
            }
        }.toMap()
    }

    private fun toImageVersion(dto: CommonImageVersionDto): ImageVersion2 {
        // A version with no width or height gets 0 rather than failing, so 0 can mean "unknown".
        return ImageVersion2(
                baseUrl = dto.baseUrl.orEmpty(),
                thumbnailUrl = dto.thumbnailUrl.orEmpty(),
                extension = dto.extension.orEmpty(),
                mimeType = dto.mimeType.orEmpty(),
                width = dto.width ?: 0,
                height = dto.height ?: 0
        )
    }
}
