/*
 * Converts music archive DTOs into repository and kernel model objects. toAlbum is the only public
 * entry point: it builds a MusicAlbum and delegates its file and metadata to toPostImage and
 * toMetadata. toMetadata in turn converts the cover, secondary and thumbnail images. toPostImage
 * calls itself for a nested image and uses toImageFromApi to turn the versions map into
 * ImageVersions2 entries under the same keys.
 */
package music2

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersion2
import uk.co.valroro.disciple.core.kernel.model.value.ImageVersions2
import uk.co.valroro.disciple.core.kernel.model.value.Metadata2
import uk.co.valroro.disciple.core.kernel.model.value.PostImage
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveImageDto
import uk.co.valroro.disciple.core.service.music.dto.MusicArchiveItemDto
import uk.co.valroro.disciple.core.service.music.dto.MusicImageVersionDto
import uk.co.valroro.disciple.core.service.music.dto.MusicMetadataDto

class MusicMappers {
    companion object MusicMapper {

        fun toAlbum(dto: MusicArchiveItemDto?): MusicAlbum? {
            return if (dto == null) {
                null
            } else {
                // A null item maps to a null album; otherwise its id is stored as a string.
                MusicAlbum(dto.id.toString(),
                    dto.name,
                    dto.fileType,
                    toPostImage(dto.file),
                    toMetadata(dto.meta),
                    dto.premiumOnly
                )
            }
        }

        private fun toImageEntry(entry: Map.Entry<String, MusicImageVersionDto>): Pair<String, ImageVersion2> {
            return Pair(entry.key, toImageVersion(entry.value))
        }

        private fun toImageVersion(value: MusicImageVersionDto): ImageVersion2 {
            // Missing version fields become empty strings and 0 sizes, so a partial DTO still
            // yields a complete ImageVersion2.
            return ImageVersion2(value.baseUrl ?: "",
                value.thumbnailUrl ?: "",
                value.extension ?: "",
                value.mimeType ?: "",
                value.width ?: 0,
                value.height ?: 0
            )
        }

        /**
         * Keys are kept as they are and each value is converted, so a map of two versions yields a
         * map of two ImageVersion2 entries under the same keys.
         */
        private fun toImageFromApi(dto: MusicArchiveImageDto): ImageFromApi? {
            return ImageFromApi(dto.id.toString(),
                ImageVersions2(dto.versions.map {
                    toImageEntry(it)
                }.toMap())
            )
        }

        private fun toMetadata(dto: MusicMetadataDto?): Metadata2? {
            // A null metadata DTO gives null, and each of the three image fields may separately be
            // null through toPostImage.
            return if (dto == null) {
                null
            } else {
                Metadata2(dto.title,
                    dto.description,
                    dto.releaseDate,
                    dto.copyright,
                    dto.type,
                    dto.credits,
                    toPostImage(dto.coverImage),
                    toPostImage(dto.secondaryImage),
                    toPostImage(dto.thumbnail),
                    dto.duration,
                    dto.androidSpotifyUrl,
                    dto.androidAppleMusicUrl,
                    dto.androidLinkUrl,
                    dto.linksAppearNative,
                    dto.linksShareable
                )
            }
        }

        private fun toPostImage(dto: MusicArchiveImageDto?): PostImage? {
            return if (dto == null) {
                null
            } else {
                // This recurses into dto.image, so a chain of nested images is converted until an
                // image field is null. The same DTO also feeds toImageFromApi for its versions.
                PostImage(dto.id,
                    dto.hidePublishedDate,
                    toImageFromApi(dto),
                    dto.fileUrl,
                    dto.duration,
                    toPostImage(dto.image),
                    dto.title,
                    dto.summary,
                    dto.publishedAt,
                    dto.displayUrl,
                    dto.checkForAd
                )
            }

        }
    }
}
