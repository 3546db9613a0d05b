/*
 * Turns parsed archive image DTOs into kernel model values. toPostImage is the entry point: it
 * calls toImageFromApi for the version map, which calls toImageVersion once per entry, and it
 * recurses into the nested image. A missing id or base URL gives null, and missing optional fields
 * become empty strings, zero or false.
 */
package app.archive

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage

class ArchiveImageMapper {

    fun toImageVersion(dto: ArchiveImageVersionDto): ImageVersion2? {
        // A version without a base URL is skipped
        if (dto.baseUrl.isNullOrBlank()) {
            return null
        }

        // If width or height is missing it becomes 0, and each missing text field becomes an empty
        // string.
        return ImageVersion2(
                dto.baseUrl,
                dto.thumbnailUrl.orEmpty(),
                dto.extension.orEmpty(),
                dto.mimeType.orEmpty(),
                dto.width ?: 0,
                dto.height ?: 0
        )
    }

    fun toImageFromApi(id: Long, dto: ArchiveImageDto): ImageFromApi {
        val versions = dto.versions ?: mapOf()
        // Versions that map to null are dropped and the others keep their keys, so {"small": no
        // base_url, "large": valid} gives a map holding only "large".
        val imageVersions = versions
                .map { kv ->
                    val value = toImageVersion(kv.value) ?: return@map null
                    return@map kv.key to value
                }
                .filterNotNull()
                .toMap()

        // The numeric id becomes its decimal string, so 42 becomes "42".
        return ImageFromApi(id.toString(), ImageVersions2(imageVersions))
    }

    fun toPostImage(dto: ArchiveImageDto?): PostImage? {
        dto ?: return null
        // An image without an id gives null even when it has usable versions.
        val id = dto.id ?: return null

        // The nested image goes through this same method, so the chain ends at the first nested
        // level that is null or has no id.
        return PostImage(id,
                dto.hidePublishedDate ?: false,
                toImageFromApi(id, dto),
                dto.fileUrl,
                dto.duration,
                toPostImage(dto.image),
                dto.title,
                dto.summary,
                dto.publishedAt,
                dto.displayUrl,
                dto.checkForAd ?: false
        )
    }
}
