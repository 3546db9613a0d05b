/*
 * Gson-mapped list of archive folder items plus pagination metadata; both fields default to null.
 */
package app.archive

import com.google.gson.annotations.SerializedName

import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

class ArchiveFolderListDto (
    @SerializedName("folders")
    val folders: List<ArchiveItemDto>? = null,
    @SerializedName("meta")
    val meta: MetaPaginationDto? = null
)
