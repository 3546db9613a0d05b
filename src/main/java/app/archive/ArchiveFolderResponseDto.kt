package app.archive

import com.google.gson.annotations.SerializedName

/**
 * The DTO object returned for an archive folder.
 *
 * @param folder The archive folder object, stored as an archive item.
 */
data class ArchiveFolderResponse(
    @SerializedName("folder")
    val folder: ArchiveItemDto? = null
)
