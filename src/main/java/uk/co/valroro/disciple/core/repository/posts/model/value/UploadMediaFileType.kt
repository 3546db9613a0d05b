/*
 * Each constant is set by one UploadMediaFile factory; hasLazyMedia looks only for VIDEO.
 */
package uk.co.valroro.disciple.core.repository.posts.model.value

/**
 * What an attachment is: images and videos are uploaded, a GIF and a live stream are only
 * referred to by their id.
 */
enum class UploadMediaFileType {
    IMAGE, VIDEO, GIF, LIVE_STREAM
}
