package uk.co.valroro.disciple.core.service.posts.dto

import buffer.MediaBuffer
import java.io.File

/**
 * A file for the media uploader: a video is read from file, an image from the bytes in baos.
 */
data class UploadMediaFileDto(
    val type: UploadMediaFileTypeDto,
    val file: File?,
    val fileName: String,
    val baos: MediaBuffer?
)
