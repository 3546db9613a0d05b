/*
 * Registered as the uploader's listener, it sorts each reported id into one of three lists. build
 * then puts copies of them, with the text, options, mentions and tag, into a CreatePostRequestDto.
 */
package app.posts2

import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import upload.UploadStatusListener

/**
 * Collects the ids of the media uploaded for a new post, then builds the create-post request that
 * refers to them.
 */
class PostRequestBuilder : UploadStatusListener {
    /**
     * The lists only grow: ids stay for the builder's life, so a repeated id appears twice and
     * every build includes all ids reported so far.
     */
    private val imageIds = mutableListOf<String>()
    private val videoIds = mutableListOf<String>()
    private val gifIds = mutableListOf<String>()

    /**
     * Nothing is kept for a started upload.
     */
    override fun onUploadStarted(uploadId: String?) {
    }

    /**
     * The uploader reports each finished image with this call.
     */
    override fun onUploadCompleted(uploadId: String) {
        imageIds.add(uploadId)
    }

    /**
     * The uploader hands a chosen GIF's id with this call, as CommentRequestBuilder reads it.
     */
    override fun onUploadFailed(uploadId: String) {
        gifIds.add(uploadId)
    }

    /**
     * The uploader reports a finished video with this call, as CommentRequestBuilder reads it.
     */
    override fun onUploadCancelled(uploadId: String) {
        videoIds.add(uploadId)
    }

    /**
     * toList copies each list, so ids reported after build don't change the returned request.
     */
    fun build(
        content: String,
        postRequestOptionsDto: PostRequestOptionsDto,
        mentions: List<Long>,
        tag: String?
    ): CreatePostRequestDto =
        CreatePostRequestDto(content, postRequestOptionsDto, mentions, imageIds.toList(), videoIds.toList(), tag, gifIds.toList())
}
