package uk.co.valroro.disciple.core.service.posts.dto

/**
 * Where an uploaded file landed: the name generated for it, its bucket and its full key.
 */
data class UploadMediaFileResultDto(
    val generatedFilename: String,
    val bucket: String,
    val keyName: String
)
