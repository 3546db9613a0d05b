/*
 * Lists camera and gallery sources, each for photos or for videos.
 */
package app.dialogs

/**
 * A source of media a media picker offers.
 */
enum class MediaChoice {
    TAKE_PHOTO,
    TAKE_VIDEO,
    GALLERY_PHOTOS,
    GALLERY_VIDEOS
}
