/*
 * Four upload kinds, so GIFs and live stream media sit beside images and videos.
 */
package uk.co.valroro.disciple.core.service.posts.dto

/**
 * The kind of file handed to the media uploader.
 */
enum class UploadMediaFileTypeDto {
    IMAGE, VIDEO, GIF, LIVE_STREAM
}
