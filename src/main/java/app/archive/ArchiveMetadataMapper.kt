/*
 * Builds a Metadata2 from an ArchiveMetadataDto. It copies the text and duration fields as they
 * are and passes the cover, secondary and thumbnail images to the injected ArchiveImageMapper.
 */
package app.archive

import uk.co.valroro.disciple.core.kernel.model.value.Metadata2

class ArchiveMetadataMapper(val archiveImageMapper: ArchiveImageMapper) {
    /**
     * Each image is null when its DTO or its id is missing. The links flags turn null into false,
     * so Metadata2 always gets a definite boolean for both.
     */
    fun toMetadata(meta: ArchiveMetadataDto) =
            Metadata2(
                    title = meta.title,
                    description = meta.description,
                    releaseDate = meta.releaseDate,
                    copyright = meta.copyright,
                    type = meta.type,
                    credits = meta.credits,
                    coverImage = archiveImageMapper.toPostImage(meta.coverImage),
                    secondaryImage = archiveImageMapper.toPostImage(meta.secondaryImage),
                    thumbnail = archiveImageMapper.toPostImage(meta.thumbnail),
                    duration = meta.duration,
                    androidSpotifyUrl = meta.androidSpotifyUrl,
                    androidAppleMusicUrl = meta.androidAppleMusicUrl,
                    androidLinkUrl = meta.androidLinkUrl,
                    linksAppearNative = meta.linksAppearNative ?: false,
                    linksShareable = meta.linksShareable ?: false
            )
}
