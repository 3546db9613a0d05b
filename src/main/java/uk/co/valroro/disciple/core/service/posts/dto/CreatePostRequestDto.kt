package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The body of a new or edited post: its text, options, mentioned user ids, the ids of the
 * uploaded images and videos, the hashtag it was posted under and the ids of its GIFs.
 */
data class CreatePostRequestDto(
        val content: String?,
        val post: PostRequestOptionsDto,
        val mentions: List<Long>?,
        val images: List<String> = emptyList(),
        val videos: List<String> = emptyList(),
        val hashtag: String? = null,
        val gifIds: List<String> = emptyList()
)
