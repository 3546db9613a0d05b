package app.archive

import com.google.gson.annotations.SerializedName
import uk.co.valroro.disciple.core.service.common.MetaPaginationDto

/**
 * The DTO object holding a page of archive files.
 *
 * @param files The archive files found as DTO.
 * @param meta The pagination meta info tied to this list.
 */
class ArchiveFilesResponse(
    @SerializedName("files")
    val files: List<ArchiveItemDto>? = null,
    @SerializedName("meta")
    val meta: MetaPaginationDto? = null
)
