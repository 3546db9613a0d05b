/*
 * Gson-mapped pair of optional thumbnail and cover images for an archive item.
 */
package app.archive

import com.google.gson.annotations.SerializedName

data class ArchiveMetaImagesDto (
    @SerializedName("thumbnail")
    val thumbnail: ArchiveImageDto? = null,
    @SerializedName("cover")
    val cover: ArchiveImageDto? = null
)
