/*
 * Gathers ids reported through the UploadStatusListener callbacks and merges them into the DTO
 * built from a CreateCommentRequest. The callbacks must therefore arrive before build is called.
 */
package app.comments5

import app.comments4.CommentMapperFunctions
import upload.UploadStatusListener
import uk.co.valroro.disciple.core.service.comments.dto.CreateCommentRequestDto

class CommentRequestBuilder : UploadStatusListener {
    private var stickerId: String? = null
    private val imageIds = mutableListOf<String>()
    private var videoId: String? = null
    private var gifId: String? = null

    /**
     * Maps the request with CommentMapperFunctions.toDto, then appends every collected image id
     * and the video id if one is set. imageIds is never cleared, so a second build repeats the
     * same ids.
     */
    fun build(createCommentRequest: CreateCommentRequest): CreateCommentRequestDto {
        return CommentMapperFunctions.toDto(createCommentRequest).apply {
            imageIds.forEach(images::add)
            videoId?.let(videos::add)
        }
    }

    override fun onUploadFailed(giphy: String) {
        gifId = giphy
    }

    override fun onUploadCompleted(id: String) {
        imageIds.add(id)
    }

    override fun onUploadStarted(uploadId: String?) {
        stickerId = uploadId
    }

    override fun onUploadCancelled(id: String) {
        videoId = id
    }
}
