/*
 * Built through four factories, each of which fills only the fields its type uses and leaves the
 * rest null. fileName is the file's own name for a video, the id itself for a GIF or stream, and
 * the given name for an image. hasLazyMedia checks only the type.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

import buffer.MediaBuffer
import java.io.File

/**
 * One attachment to upload with a post, comment or avatar. An image's bytes are made only when the
 * uploader first asks for them (buffer); a video is sent from its file; a GIF or a live stream
 * carries just its id.
 */
class UploadMediaFile(
    val type: UploadMediaFileType,
    val file: File?,
    val fileName: String,
    private val bufferProvider: (() -> MediaBuffer?)?,
    val giphyId: String?,
    val streamId: String?
) {

    /**
     * by lazy runs bufferProvider at most once, on first read, and keeps the result, even a null
     * one; with no provider the buffer is null.
     */
    val buffer: MediaBuffer? by lazy { bufferProvider?.invoke() }

    companion object {
        fun createImage(fileName: String, bufferProvider: () -> MediaBuffer?): UploadMediaFile =
            UploadMediaFile(UploadMediaFileType.IMAGE, null, fileName, bufferProvider, null, null)

        fun createVideo(file: File): UploadMediaFile =
            UploadMediaFile(UploadMediaFileType.VIDEO, file, file.name, null, null, null)

        /**
         * giphyId serves both as fileName and as giphyId.
         */
        fun createGif(giphyId: String): UploadMediaFile =
            UploadMediaFile(UploadMediaFileType.GIF, null, giphyId, null, giphyId, null)

        fun createLiveStream(streamId: String): UploadMediaFile =
            UploadMediaFile(UploadMediaFileType.LIVE_STREAM, null, streamId, null, null, streamId)
    }
}

/**
 * A video is processed by the server after the upload, so what carries one shows up later.
 */
fun List<UploadMediaFile>.hasLazyMedia(): Boolean = any { it.type == UploadMediaFileType.VIDEO }
